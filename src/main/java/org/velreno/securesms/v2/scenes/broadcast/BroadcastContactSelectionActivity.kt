/*
 * Lets the user pick contacts for a broadcast list. It adds multi-select and broadcast extras to
 * the incoming intent, then passes the chosen contacts to NewBroadcastActivity. Values read from
 * the intent, namely the broadcast id, create/update flags, origin flag and old title, are carried
 * into that next screen. Both the floating button and back navigation can go through
 * handleSelectedContacts, which checks the selection size before leaving.
 */
package org.velreno.securesms.v2.scenes.broadcast

import android.content.Intent
import android.os.Bundle
import android.widget.Toast
import org.msb.vatan.R
import org.velreno.securesms.contacts.ContactSelectionActivity
import org.velreno.securesms.database.Address
import org.velreno.securesms.util.TransitionAnimationsManager

class BroadcastContactSelectionActivity : ContactSelectionActivity() {
    private var isBroadcastUpdate = false
    private var isBroadcastCreate = false
    private var isFromSelectedContacts = false
    private var broadcastId = ""
    private var oldBroadcastTitle: String? = null

    override fun onCreate(savedInstanceState: Bundle?, isActivityRecreated: Boolean) {
        // handleIntent runs before super.onCreate, so the extras it adds are already on the intent
        // when the base onCreate runs.
        handleIntent()
        super.onCreate(savedInstanceState, isActivityRecreated)
        fab.show()
        fab.setOnClickListener { handleSelectedContacts(false) }
    }

    private fun handleIntent() {
        intent.putExtra("multi_select", true)
        intent.putExtra("show_selected", true)
        intent.putExtra("broadcast", true)
        // A missing id becomes an empty string and is forwarded as is.
        broadcastId = intent.getStringExtra("broadcast_id").orEmpty()

        isBroadcastUpdate = intent.getBooleanExtra("is_broadcast_update", false)
        isBroadcastCreate = intent.getBooleanExtra("is_broadcast_create", false)
        isFromSelectedContacts = intent.getBooleanExtra("is_from_selected_contacts", false)
        oldBroadcastTitle = intent.getStringExtra("broadcast_title")

        // The reversed slide is used only when the previous screen asked for a back-style
        // transition.
        if (intent.getBooleanExtra("is_back_animation", false)) {
            TransitionAnimationsManager.changeEnterTransition(
                this,
                R.anim.slide_from_left,
                R.anim.slide_to_right,
            )
        }
    }

    fun handleSelectedContacts(isBackAnimation: Boolean) {
        val selectedContacts = contactsFragment.getSelectedContacts()
        when {
            // Only 2 to 199 contacts are accepted. Selecting 1 or 200 shows the toast and keeps
            // the user on this screen.
            selectedContacts.size < 2 || selectedContacts.size >= 200 -> {
                Toast.makeText(
                    this,
                    getString(R.string.Broadcast_list_least_2_and_more_than_200_people),
                    Toast.LENGTH_LONG,
                ).show()
            }
            else -> {
                val intent = Intent(this, NewBroadcastActivity::class.java)
                intent.putExtra("broadcast_id", broadcastId)
                intent.putExtra("is_from_selected_contacts", isFromSelectedContacts)
                intent.putExtra("is_broadcast_update", isBroadcastUpdate)
                // The selected contacts are passed as one comma-separated string of serialized
                // addresses.
                intent.putExtra(
                    "broadcast_contact_list",
                    Address.toSerializedList(
                        selectedContacts.map { Address.fromSerialized(it) },
                        ',',
                    ),
                )
                intent.putExtra("broadcast_title", oldBroadcastTitle)
                if (isBackAnimation) {
                    intent.putExtra("is_back_animation", true)
                }
                startActivity(intent)
                // finish removes this picker, so going back from the next screen does not return
                // here.
                finish()
            }
        }
    }

    fun handleBackDetails() {
        val intent = Intent(this, BroadcastDetailsActivity::class.java)
        // This screen uses the key "broadcast_id_extra", not "broadcast_id" as in the forward
        // path.
        intent.putExtra("broadcast_id_extra", broadcastId)
        intent.putExtra("is_back_animation", true)
        startActivity(intent)
        finish()
    }

    override fun onBackPressed() {
        when {
            // When the screen was opened neither from selected contacts nor for creation, back
            // acts like submitting the selection with the back animation. An invalid count then
            // shows the toast and the screen stays open. Otherwise update mode returns to the
            // details screen, and any other case uses the default back behavior.
            !isFromSelectedContacts && !isBroadcastCreate -> handleSelectedContacts(true)
            isBroadcastUpdate -> handleBackDetails()
            else -> super.onBackPressed()
        }
    }
}
