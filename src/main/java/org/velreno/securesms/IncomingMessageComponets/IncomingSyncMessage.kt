/*
 * The transcript of a message this account sent: the row its text is stored as in the sender's
 * thread, for storing it on this device too.
 */
package org.velreno.securesms.IncomingMessageComponets

import org.whispersystems.libsignal.util.guava.Optional

class IncomingSyncMessage(val textMessage: Optional<IncomingDataMessage.TextMessage>)
