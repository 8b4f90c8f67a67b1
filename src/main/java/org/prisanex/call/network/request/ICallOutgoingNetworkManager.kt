package org.prisanex.call.network.request

import org.prisanex.call.network.model.CallCipherDTO
import org.prisanex.call.network.model.CallCreateResponseDTO

/**
 * Sends the call module's requests to the server.
 */
interface ICallOutgoingNetworkManager {
    fun createCall(request: CallCipherDTO): CallCreateResponseDTO?

    fun inviteParticipants(request: CallCipherDTO)

    fun sendAccept(request: CallCipherDTO)
}
