package org.prisanex.call.network.repository

import org.prisanex.call.network.model.CallCipherDTO
import org.prisanex.call.network.model.CallCreateResponseDTO

/**
 * The call server's requests: create a call, invite more people to it, accept it.
 */
interface CallNetworkRepository {
    suspend fun createCall(request: CallCipherDTO, selfNumber: String): CallCreateResponseDTO

    suspend fun inviteParticipants(request: CallCipherDTO)

    suspend fun sendAccept(request: CallCipherDTO)
}
