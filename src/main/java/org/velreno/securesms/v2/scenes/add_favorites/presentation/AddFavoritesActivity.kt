/*
 * Runs the base contact picker in multi-select favorites mode and hands the picked contacts back
 * to the caller. onCreate writes the mode flags into the launch intent, lets the base activity
 * build the screen, then wires the toolbar back arrow and the floating button. The button finishes
 * with RESULT_OK and the selected contacts. Back navigation finishes with RESULT_CANCELED.
 */
package org.velreno.securesms.v2.scenes.add_favorites.presentation

import android.annotation.SuppressLint
import android.os.Bundle
import org.msb.vatan.R
import org.velreno.securesms.contacts.ContactSelectionActivity

class AddFavoritesActivity : ContactSelectionActivity() {

    companion object {
        const val EXTRA_SELECT_MODE = "multi_select"
        const val FAVORITES_MODE = "contact_selection_favorites"
        const val SHOW_TOOLBAR = "show_selected"
        const val EXTRA_SELECTED_CONTACTS = "selected_contacts"
    }

    public override fun onCreate(savedInstanceState: Bundle?, fromState: Boolean) {
        // The extras must be in place before the base activity reads them
        handleIntent()
        super.onCreate(savedInstanceState, fromState)
        setToolbar()
        setFloatingActionButton()
    }

    /**
     * putExtra replaces any value the caller sent under these three keys, so the mode is always
     * forced on.
     */
    fun handleIntent(){
        intent.putExtra(EXTRA_SELECT_MODE, true)
        intent.putExtra(SHOW_TOOLBAR, true)
        intent.putExtra(FAVORITES_MODE, true)
    }

    fun setToolbar(){
        with(toolbar){
            setNavigationIcon(R.drawable.ic_arrow_back_white_24dp)
            setNavigationOnClickListener {
                onBackPressed()
            }
        }
    }

    fun setFloatingActionButton(){
        fab.apply {
            this.show()
            setOnClickListener {
                handleSelectedContacts()
            }
        }
    }

    private fun handleSelectedContacts() {
        // apply changes and returns the launch intent itself, so the result also carries the mode
        // flags and any extras the caller sent.
        val resultIntent = intent.apply {
            putStringArrayListExtra(EXTRA_SELECTED_CONTACTS, ArrayList(contactsFragment.selectedContacts))
        }
        setResult(RESULT_OK, resultIntent)
        finish()
    }

    @SuppressLint("GestureBackNavigation")
    override fun onBackPressed() {
        setResult(RESULT_CANCELED, intent)
        finish()
    }
}
