/*
 * Pairs a recipient with the flag shown as a desktop suffix.
 */
package org.velreno.securesms.ptt.presentation.call

import org.velreno.securesms.recipients.Recipient

data class ActiveParticipant(
    val recipient: Recipient,
    val isSync: Boolean
)
