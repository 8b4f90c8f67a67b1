/*
 * The avatars the list rows bind: a tap on a conversation's or a call's avatar opens the avatar
 * dialog; in the pickers (new chat, new broadcast) the row handles the tap.
 */
package org.velreno.securesms.v2.extensions

import org.velreno.securesms.components.AvatarImageView
import org.velreno.securesms.mms.GlideApp
import org.velreno.securesms.recipients.Recipient

fun setRecipientAvatarInConversationList(view: AvatarImageView, recipient: Recipient?) {
    view.setAvatar(GlideApp.with(view), recipient, true)
}

fun setRecipientAvatarInCallLogDetail(view: AvatarImageView, recipient: Recipient?) {
    view.setAvatar(GlideApp.with(view), recipient, true)
}

fun setRecipientAvatarInNewChatItem(view: AvatarImageView, recipient: Recipient?) {
    view.setAvatar(GlideApp.with(view), recipient, false)
}

fun setAvatarInNewBroadcastItem(view: AvatarImageView, recipient: Recipient?) {
    view.setAvatar(GlideApp.with(view), recipient, false)
}

fun setIsClickableInConversationList(view: AvatarImageView, isClickable: Boolean) {
    view.isClickable = isClickable
}

/** Only a one-to-one call's avatar opens the avatar dialog; a group call's has no one to show. */
fun setIsClickableInCallLog(view: AvatarImageView, groupRecipients: List<Recipient>?) {
    view.isClickable = groupRecipients == null
}
