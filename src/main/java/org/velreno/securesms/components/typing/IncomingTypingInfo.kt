/*
 * Who is typing in one conversation: the thread and the recipients typing there.
 */
package org.velreno.securesms.components.typing

import org.velreno.securesms.recipients.Recipient

data class IncomingTypingInfo(val threadId: Long, val recipients: List<Recipient>)
