/*
 * A received message handed to a group, channel or PTT processor: who sent it and the decoded
 * message (an IncomingDataMessage) it carries.
 */
package org.velreno.securesms.IncomingMessageComponets

import org.velreno.securesms.recipients.Recipient
import org.whispersystems.libsignal.util.guava.Optional

class IncomingMessage(val source: Recipient, val dataMessage: Optional<IncomingDataMessage>)
