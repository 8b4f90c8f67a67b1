/*
 * Turns call setup checks into typed exceptions. validateResponse sorts the create-call response
 * by participant status. The other methods reject a null request, an already active call, and an
 * incoming message that lacks any of its three connection fields. Each method returns normally
 * only when its checks pass.
 */
package org.prisanex.call.network.model

import org.prisanex.call.ActiveCallRoom

object CallErrorHandler {

    @Throws(CallException::class)
    fun validateResponse(response: CallCreateResponseDTO?) {
        // Runs before the null test; because of the safe call, a null response skips this and
        // reaches CallParameterError.
        if (response?.isSyncActiveCall == true) {
            throw CallSyncActiveCallError()
        }

        if (response == null) {
            throw CallParameterError("CallCreateResponseDTO is null")
        }

        // Rejects an empty map, but a null map passes this test.
        if (response.participants?.isEmpty() == true) {
            throw CallParameterError("No participants provided for the call")
        }

        val unavailableParticipants = mutableListOf<String>()
        val busyParticipants = mutableListOf<String>()
        val availableParticipants = mutableListOf<String>()

        // A status matching none of the four codes goes into no list, yet it still counts in
        // participants.size.
        response.participants?.forEach { (email, status) ->
            when (status) {
                ParticipantStatus.AVAILABLE.statusCode -> availableParticipants.add(email)
                ParticipantStatus.BUSY.statusCode -> busyParticipants.add(email)
                ParticipantStatus.SUSPENDED.statusCode,
                ParticipantStatus.UNREGISTERED.statusCode -> unavailableParticipants.add(email)
            }
        }

        // For example, one busy and one suspended participant are neither all unavailable nor all
        // busy, so the result is "Busy: 1, Unavailable: 1". A null map also ends here, with both
        // counts at 0.
        if (availableParticipants.isEmpty()) {
            if (unavailableParticipants.size == response.participants?.size) {
                throw CallParticipantsUnavailableError("All participants are suspended or unregistered")
            }
            if (busyParticipants.size == response.participants?.size) {
                // A lone busy participant gets the singular error; two or more participants who
                // are all busy get CallParticipantsBusyError.
                if (busyParticipants.size == 1) {
                    throw CallParticipantBusyError("Participant is busy")
                } else {
                    throw CallParticipantsBusyError("All participants are busy")
                }
            }
            throw CallNoAvailableParticipantsError("No participants are available to join the call. Busy: ${busyParticipants.size}, Unavailable: ${unavailableParticipants.size}")
        }
    }

    @Throws(CallParameterError::class)
    fun validateCallRequest(request: CallCipherDTO?) {
        if (request == null) {
            throw CallParameterError("Call request cannot be null")
        }
    }


    /**
     * Reads the shared ActiveCallRoom state, so the result depends on whether another call was
     * registered there first.
     */
    @Throws(CallActiveCallError::class)
    fun checkActiveCall() {
        if (ActiveCallRoom.hasActiveCall()) {
            throw CallActiveCallError("Cannot create new call while another call is in progress")
        }
    }

    /**
     * Requires only roomId, token and callServerUrl; a blank string fails the same way as null.
     */
    @Throws(CallParameterError::class)
    fun validateIncomingCallMessage(message: CreateMessageDTO) {
        if (message.roomId.isNullOrBlank()) {
            throw CallParameterError("Room ID cannot be empty in incoming call")
        }
        if (message.token.isNullOrBlank()) {
            throw CallParameterError("Token cannot be empty in incoming call")
        }
        if (message.callServerUrl.isNullOrBlank()) {
            throw CallParameterError("Call server URL cannot be empty in incoming call")
        }
    }
}
