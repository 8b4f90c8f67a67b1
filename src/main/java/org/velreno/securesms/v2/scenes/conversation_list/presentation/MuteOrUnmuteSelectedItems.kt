/*
 * Routes a mute or unmute request to the matching view model call, passing the recipient, until
 * and notification values through unchanged.
 */
package org.velreno.securesms.v2.scenes.conversation_list.presentation

import org.velreno.securesms.recipients.Recipient

internal suspend fun muteOrUnmuteSelectedItems(
    mute: Boolean,
    viewModel: ConversationListViewModel,
    recipient: Recipient,
    until: Long,
    notification: Int
) {
    if (mute) {
        viewModel.muteSelectedItems(recipient, until, notification)
    } else {
        viewModel.unMuteSelectedItems(recipient, until, notification)
    }
}
