package org.prisanex.call.network.repository

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

import org.prisanex.call.logging.Log
import org.prisanex.call.network.model.CallCipherDTO
import org.prisanex.call.network.model.CallCreateResponseDTO
import org.prisanex.call.network.model.CallErrorHandler
import org.prisanex.call.network.model.CallException
import org.prisanex.call.network.request.CallOutgoingNetworkManager
import org.prisanex.call.network.request.ICallOutgoingNetworkManager

class CallNetworkRepositoryImpl(
    private val networkManager: ICallOutgoingNetworkManager = CallOutgoingNetworkManager()
) : CallNetworkRepository {

    companion object {
        // Singleton instance of the repository.
        @Volatile
        private var INSTANCE: CallNetworkRepositoryImpl? = null

        /**
         * Provides access to the singleton instance of the CallNetworkRepositoryImpl.
         * Creates the instance with the default network manager if it hasn't already been created.
         *
         * @return The singleton instance of CallNetworkRepositoryImpl.
         */
        fun getInstance(): CallNetworkRepositoryImpl = INSTANCE ?: synchronized(this) {
            // Checked again under the lock so that two threads that both saw null on the first
            // read still create only one instance.
            INSTANCE ?: CallNetworkRepositoryImpl().also { INSTANCE = it }
        }
    }

    /**
     * Creates a new call from the given request.
     * Validates the request and checks for an active call, then sends the request through the network manager.
     * The own number is removed from the participants of the response.
     *
     * @param request The call request.
     * @param selfNumber The number of the local user.
     * @return The call create response.
     */
    @Throws(CallException::class)
    override suspend fun createCall(request: CallCipherDTO, selfNumber: String): CallCreateResponseDTO = withContext(Dispatchers.IO) {
        // Both checks run before the network call, so a rejected request or an already active call
        // never sends anything.
        CallErrorHandler.validateCallRequest(request)
        CallErrorHandler.checkActiveCall()
        val response = networkManager.createCall(request)
        Log.i("CallManager", "[CALL] Call create response: $response")
        // Drops the local user from the participant map, e.g. {selfNumber: 1, other: 2} becomes
        // {other: 2}. When response is null the assignment is skipped.
        response?.setParticipantsList(response.participants?.filterKeys { it != selfNumber })
        CallErrorHandler.validateResponse(response)
        // Throws NullPointerException if response is still null here.
        response!!
    }

    @Throws(CallException::class)
    override suspend fun inviteParticipants(request: CallCipherDTO): Unit = withContext(Dispatchers.IO) {
        networkManager.inviteParticipants(request)
    }

    override suspend fun sendAccept(request: CallCipherDTO): Unit = withContext(Dispatchers.IO) {
        networkManager.sendAccept(request)
    }
}
