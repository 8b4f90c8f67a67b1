/*
 * Opens the avatar dialog of a recipient.
 */
package org.velreno.securesms.components

import android.content.Context
import android.content.Intent
import org.velreno.securesms.recipients.Recipient

object AvatarDialog {

    /** Shows the recipient's avatar with its message, call and info buttons. */
    @JvmStatic
    fun avatarDialog(recipient: Recipient, context: Context) {
        val intent = Intent().setClassName(context, "org.velreno.securesms.components.AvatarDialogActivity")
        intent.putExtra("recipientId", recipient.address.serialize())
        context.startActivity(intent)
    }
}
