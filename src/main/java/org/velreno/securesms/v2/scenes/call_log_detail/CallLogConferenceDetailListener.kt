package org.velreno.securesms.v2.scenes.call_log_detail

import org.velreno.securesms.recipients.Recipient

/**
 * Calls one participant of a conference shown in the call log detail.
 */
interface CallLogConferenceDetailListener {
    fun onCallUserClick(recipient: Recipient, video: Boolean)
}
