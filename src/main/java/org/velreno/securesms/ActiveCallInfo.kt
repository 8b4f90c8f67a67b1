package org.velreno.securesms

import org.velreno.securesms.recipients.Recipient

/**
 * The call the return-to-call bar shows: whether one is running, with whom, and whether it is a
 * conference.
 */
data class ActiveCallInfo(
    val isActive: Boolean,
    val recipient: Recipient?,
    val isConference: Boolean
)
