package org.velreno.securesms

import org.velreno.securesms.recipients.Recipient

/**
 * Whether a call is connected now, with whom (the first participant, when known) and whether it
 * is a conference; the main screen's return-to-call bar shows it.
 */
data class ActiveCallInfo(
    val isActiveCall: Boolean,
    val recipient: Recipient?,
    val isConference: Boolean
)
