/*
 * Receives the server's reply to a call creation request, read by Jackson. Only participants,
 * token, callServerUrl and isSyncActiveCall can be read from outside.
 * CallErrorHandler.validateResponse checks isSyncActiveCall and the participant status codes
 * before the call goes on.
 */
package org.prisanex.call.network.model

import com.fasterxml.jackson.annotation.JsonProperty

class CallCreateResponseDTO {

    @JsonProperty("roomId")
    private var roomId: String? = null

    @JsonProperty("isConference")
    private var isConference: Boolean? = null

    @JsonProperty("isVideo")
    private var isVideo: Boolean? = null

    @JsonProperty("timestamp")
    private var timestamp: Long? = null

    /**
     * Maps each participant key to a status code, which validateResponse compares with the
     * ParticipantStatus codes.
     */
    @JsonProperty("participants")
    var participants: Map<String, Int>? = null
        private set

    @JsonProperty("token")
    var token: String? = null
        private set

    @JsonProperty("callServerUrl")
    var callServerUrl: String? = null
        private set

    /**
     * When true, validateResponse throws CallSyncActiveCallError before any other check, even if
     * participants is empty.
     */
    @JsonProperty("isSyncActiveCall")
    var isSyncActiveCall: Boolean? = null
        private set

    @JsonProperty("groupId")
    private var groupId: String? = null

    /**
     * Replaces the parsed map; setting it to null makes validateResponse end with
     * CallNoAvailableParticipantsError.
     */
    fun setParticipantsList(participants: Map<String, Int>?) {
        this.participants = participants
    }

    override fun toString(): String {
        return """
          [CALL] ********** CallCreateResponseDTO **************
          [CALL] roomId: $roomId
          [CALL] isConference: $isConference
          [CALL] isVideo: $isVideo
          [CALL] timestamp: $timestamp
          [CALL] participants: $participants
          [CALL] token: $token
          [CALL] callServerUrl: $callServerUrl
          [CALL] isSyncActiveCall: $isSyncActiveCall
          [CALL] groupId: $groupId
          [CALL] **********************************************
      """.trimIndent()
    }
}
