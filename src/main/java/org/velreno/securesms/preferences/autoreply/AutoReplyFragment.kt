/*
 * The automatic reply screen: the reply stored on the server and whether it is on, as
 * AutoReplyViewModel reads them. The switch turns the reply on and off, and a tap on the reply
 * opens the edit dialog, whose save stores the new text.
 */
package org.velreno.securesms.preferences.autoreply

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.Fragment
import androidx.fragment.app.viewModels
import com.google.android.material.switchmaterial.SwitchMaterial
import org.msb.vatan.R
import org.velreno.securesms.databinding.DialogAutoReplyBinding
import org.velreno.securesms.databinding.FragmentAutoReplyBinding
import org.velreno.securesms.v2.scenes.main.presentation.MainActivity

class AutoReplyFragment : Fragment() {

    /**
     * Scoped to this fragment, so the loaded reply survives view recreation.
     */
    val viewModel: AutoReplyViewModel by viewModels()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Loading in onCreate, not onCreateView, fetches once per fragment instead of once per
        // view.
        viewModel.getAutoReplyMessage()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        // The cast lets the switch and text view be added in code below.
        val root = FragmentAutoReplyBinding.inflate(inflater, container, false).root as ViewGroup
        val active = SwitchMaterial(requireContext()).apply { setText(R.string.AutoReply__title) }
        val message = TextView(requireContext()).apply { setHint(R.string.dialog_auto_reply__message_hint) }
        root.addView(active)
        root.addView(message)
        // Converts 16 dp to pixels: at density 2.0 this gives 32 px on each side.
        val padding = (16 * resources.displayMetrics.density).toInt()
        root.setPadding(padding, padding, padding, padding)

        // Observing with the view lifecycle removes these observers when the view is destroyed, so
        // a recreated view does not get duplicates.
        viewModel.isActivatedLiveData.observe(viewLifecycleOwner) { active.isChecked = it }
        viewModel.messageLiveData.observe(viewLifecycleOwner) { message.text = it }
        // A click (not a checked change) sends, so the polled state shown here sends nothing back.
        active.setOnClickListener { viewModel.sendAutoReplyMessage(AutoReplyActionType.UPDATE, null, active.isChecked) }
        message.setOnClickListener { showEditDialog() }
        return root
    }

    /**
     * The cast throws ClassCastException if the fragment is shown outside MainActivity.
     */
    override fun onResume() {
        super.onResume()
        (requireActivity() as MainActivity).setToolbarTitleForFragment(getString(R.string.AutoReply__title), true)
    }

    /**
     * Clears the title it set, so the next screen starts without it.
     */
    override fun onPause() {
        super.onPause()
        (requireActivity() as MainActivity).setToolbarTitleForFragment(null, false)
    }

    private fun showEditDialog() {
        val dialogBinding = DialogAutoReplyBinding.inflate(layoutInflater, null, false)
        // Prefills the current reply; a null value leaves the field empty.
        dialogBinding.autoReplyMessage.setText(viewModel.messageLiveData.value)
        val dialog = AlertDialog.Builder(requireContext()).setView(dialogBinding.root).create()
        // Runs on every dismissal, whether by cancel, by save or from outside, so the flag always
        // resets.
        dialog.setOnDismissListener { viewModel.isDialogShown = false }
        dialogBinding.cancelButton.setOnClickListener { dialog.dismiss() }
        dialogBinding.saveButton.setOnClickListener {
            // Sends the current on/off state with the new text, so saving does not change the
            // switch.
            viewModel.sendAutoReplyMessage(AutoReplyActionType.UPDATE, dialogBinding.autoReplyMessage.text?.toString(),
                viewModel.isActivatedLiveData.value ?: false)
            dialog.dismiss()
        }
        viewModel.isDialogShown = true
        dialog.show()
    }
}
