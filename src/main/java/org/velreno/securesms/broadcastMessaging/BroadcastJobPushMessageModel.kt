/*
 * Holds a recipient address with two data messages, the second under a sync name, giving value
 * equality and copy.
 */
package org.velreno.securesms.broadcastMessaging

import org.whispersystems.signalservice.api.messages.SignalServiceDataMessage
import org.whispersystems.signalservice.api.push.SignalServiceAddress

data class BroadcastJobPushMessageModel(
    val signalServiceAddress: SignalServiceAddress,
    val signalServiceDataMessage: SignalServiceDataMessage,
    val signalServiceSyncDataMessage: SignalServiceDataMessage
)
