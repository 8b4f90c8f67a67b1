/*
 * Lists emergency contacts in a RecyclerView, with one row per contact showing name, optional
 * department and avatar, plus a call button and an options button. Both callbacks receive only the
 * contact's address string, not the contact object. Removal goes through a confirmation dialog,
 * and onDeleteClick runs only if the user confirms. As a ListAdapter, it compares each newly
 * submitted list with the current one through DIFF, using the address as a row's identity, so only
 * rows that changed are updated.
 */
package org.velreno.securesms.emergency

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageButton
import android.widget.TextView

import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView

import org.msb.vatan.R
import org.velreno.securesms.components.AvatarImageView
import org.velreno.securesms.components.emoji.EmojiTextView
import org.velreno.securesms.database.Address
import org.velreno.securesms.recipients.Recipient

class EmergencyContactAdapter(
    private val onCallClick: (String) -> Unit,
    private val onDeleteClick: (String) -> Unit
) : ListAdapter<EmergencyContact, EmergencyContactAdapter.ViewHolder>(DIFF) {

    /**
     * Looks up the row's views once at creation, so later binds don't repeat the findViewById
     * calls.
     */
    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        private val avatar: AvatarImageView = itemView.findViewById(R.id.contact_photo_image)
        private val name: EmojiTextView = itemView.findViewById(R.id.name)
        private val department: TextView = itemView.findViewById(R.id.ldap_department)
        private val callBtn: ImageButton = itemView.findViewById(R.id.emergency_contact_call)
        private val optionsBtn: ImageButton = itemView.findViewById(R.id.emergency_contact_options)

        fun bind(
            contact: EmergencyContact,
            onCallClick: (String) -> Unit,
            onDeleteClick: (String) -> Unit
        ) {
            name.text = contact.name

            // Both branches set visibility because rows are recycled. Without the VISIBLE branch,
            // a row hidden for one contact would stay hidden for the next contact that has a
            // department.
            if (contact.department.isNotEmpty()) {
                department.text = contact.department
                department.visibility = View.VISIBLE
            } else {
                department.visibility = View.GONE
            }

            // The avatar comes from a Recipient built from the contact's address string, rather
            // than from any image data held in the contact.
            val recipient = Recipient.from(
                itemView.context,
                Address.fromExternal(itemView.context, contact.address),
                false
            )
            avatar.setRecipient(recipient)

            callBtn.setOnClickListener { onCallClick(contact.address) }

            // A new dialog is built on each tap, with the contact's name formatted into the
            // message. The negative button is given a null listener, so it only dismisses the
            // dialog.
            optionsBtn.setOnClickListener {
                AlertDialog.Builder(itemView.context, R.style.AppCompatAlertDialogStyleDark)
                    .setTitle(R.string.emergency_remove_confirm_title)
                    .setMessage(
                        itemView.context.getString(R.string.emergency_remove_confirm_message, contact.name)
                    )
                    .setPositiveButton(R.string.emergency_remove_from_list) { _, _ ->
                        onDeleteClick(contact.address)
                    }
                    .setNegativeButton(R.string.emergency_remove_cancel, null)
                    .show()
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.item_emergency_contact, parent, false)
        return ViewHolder(view)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        // getItem reads from the list that ListAdapter currently holds, which changes only when a
        // new list is submitted.
        holder.bind(getItem(position), onCallClick, onDeleteClick)
    }

    companion object {
        /**
         * Two entries with the same address count as the same row. Their contents are then
         * compared with equals to decide whether the row needs rebinding.
         */
        private val DIFF = object : DiffUtil.ItemCallback<EmergencyContact>() {
            override fun areItemsTheSame(oldItem: EmergencyContact, newItem: EmergencyContact) =
                oldItem.address == newItem.address

            override fun areContentsTheSame(oldItem: EmergencyContact, newItem: EmergencyContact) =
                oldItem == newItem
        }
    }
}
