/*
 * Shows one member's avatar, name and role, and passes the admin's chosen action to the caller's
 * listener. Of make-admin and remove-admin, only the one that fits the current role is shown. Each
 * action button calls its listener method and then dismisses the dialog, while cancel only
 * dismisses. onStart then widens the window to full screen width on a transparent background.
 */
package org.velreno.securesms.ptt.presentation.settings

import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.DialogFragment
import org.msb.vatan.R
import org.velreno.securesms.databinding.DialogSettingsEditMemberBinding
import org.velreno.securesms.mms.GlideRequests
import org.velreno.securesms.recipients.Recipient

/**
 * isAdmin is the member's current role. It picks the role label and which single admin action is
 * offered. The defaults give the no-argument constructor that the system uses to recreate the
 * dialog; recreated without the caller's values, it closes.
 */
class PTTUserEditDialog(
    private val isAdmin: Boolean = false,
    private val recipient: Recipient? = null,
    private val glideRequests: GlideRequests? = null,
    private val listener: PTTUserEditDialogListener? = null
) : DialogFragment() {

    /**
     * Created in onCreateView and read only afterwards, in onViewCreated's setup and click
     * handlers.
     */
    private lateinit var binding: DialogSettingsEditMemberBinding

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        binding = DialogSettingsEditMemberBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // This check smart-casts listener to non-null for the click handlers below. recipient is
        // not checked and is passed on as it is.
        if (glideRequests == null || listener == null) return dismiss()

        binding.ivMemberAvatar.setAvatar(
            glideRequests,
            recipient,
            false
        )
        binding.tvMemberName.text = recipient?.getPTTRecipientName(context)
        binding.tvMemberLevel.setText(
            if (isAdmin) R.string.PTT__Settings_channel_role_admin
            else R.string.PTT__Settings_channel_role_member
        )
        // GONE rather than INVISIBLE, so the hidden admin button takes no space.
        binding.btnMakeAdmin.visibility = if (isAdmin) View.GONE else View.VISIBLE
        binding.btnRemoveAdmin.visibility = if (isAdmin) View.VISIBLE else View.GONE

        binding.btnMakeAdmin.setOnClickListener {
            listener.onMakeAdmin()
            dismiss()
        }
        binding.btnRemoveAdmin.setOnClickListener {
            listener.onRemoveAdmin()
            dismiss()
        }
        binding.btnRemoveFromChannel.setOnClickListener {
            listener.onRemoveFromChannel()
            dismiss()
        }
        binding.btnCancel.setOnClickListener {
            dismiss()
        }
    }

    override fun onStart() {
        super.onStart()
        // Window changes go here because the dialog's window exists by onStart.
        dialog?.window?.apply {
            setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT)) // Remove default dialog background
            setLayout(
                ViewGroup.LayoutParams.MATCH_PARENT, // Set width to match parent (fullscreen width)
                ViewGroup.LayoutParams.WRAP_CONTENT  // Wrap content height
            )
        }
    }


    /**
     * The methods carry no member, so the caller must keep track of which member the dialog was
     * opened for.
     */
    interface PTTUserEditDialogListener {
        fun onMakeAdmin()
        fun onRemoveAdmin()
        fun onRemoveFromChannel()
    }
}
