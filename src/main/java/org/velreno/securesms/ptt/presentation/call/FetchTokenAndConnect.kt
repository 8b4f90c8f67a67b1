package org.velreno.securesms.ptt.presentation.call

import org.velreno.securesms.dependencies.ApplicationDependencies
import org.velreno.securesms.logging.Log
import org.velreno.securesms.ptt.model.PTTTokenDTO
import org.velreno.securesms.ptt.network.PTTOutgoingMessageProcessor

/**
 * Asks the server for this device's token to the channel's room, then joins the room at the call
 * server it names. A refusal (the channel is gone, or we are no longer in it) leaves no room.
 */
suspend fun fetchTokenAndConnect(channelId: String) {
    try {
        val request = PTTOutgoingMessageProcessor().getCipherTokenMessage(channelId)
        val response: PTTTokenDTO = ApplicationDependencies.getSignalServiceAccountManager().getPTTChannelToken(request)
        PTTCurrentRoom.callServerUrl = response.url
        PTTCurrentRoom.connectToRoom(response.token ?: "", channelId)
        PTTCurrentRoom.updateLastActiveTimestamp(channelId)
    } catch (e: Exception) {
        Log.e("PTTCurrentRoom", "No token for $channelId: ${e.message}")
    }
}
