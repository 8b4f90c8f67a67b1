/*
 * Sends the call module's three server requests through the account manager taken from
 * ApplicationDependencies at each call. Only createCall returns anything: a JSON tree, which is
 * mapped to a response object.
 */
package org.prisanex.call.network.request

import org.prisanex.call.network.model.CallCipherDTO
import org.prisanex.call.network.model.CallCreateResponseDTO
import org.velreno.securesms.dependencies.ApplicationDependencies
import org.whispersystems.signalservice.internal.util.JsonUtil

/**
 * Sends the call requests through the app's service connection, as the signed-in account.
 */
class CallOutgoingNetworkManager : ICallOutgoingNetworkManager {

    /**
     * A null answer from the account manager gives null. Otherwise Jackson's treeToValue maps the
     * JSON tree onto CallCreateResponseDTO.
     */
    override fun createCall(request: CallCipherDTO): CallCreateResponseDTO? =
        ApplicationDependencies.getSignalServiceAccountManager().createCall(request)
            ?.let { JsonUtil.mapper.treeToValue(it, CallCreateResponseDTO::class.java) }

    /**
     * Fire and forget: no result is read back.
     */
    override fun inviteParticipants(request: CallCipherDTO) {
        ApplicationDependencies.getSignalServiceAccountManager().inviteCallParticipants(request)
    }

    /**
     * Fire and forget: no result is read back.
     */
    override fun sendAccept(request: CallCipherDTO) {
        ApplicationDependencies.getSignalServiceAccountManager().sendCallAccept(request)
    }
}
