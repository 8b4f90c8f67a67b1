/*
 * Holds an incoming call invitation, read by Jackson, with the room, media flags, caller identity
 * and connection details. CallErrorHandler.validateIncomingCallMessage requires roomId, token and
 * callServerUrl to be non-blank. buildCallerName builds the caller's display text, and
 * participants is the only property code can replace after parsing.
 */
package org.prisanex.call.network.model

import com.fasterxml.jackson.annotation.JsonIgnoreProperties
import com.fasterxml.jackson.annotation.JsonProperty

/**
 * Skips unknown JSON keys instead of failing, so the sender can add fields without breaking
 * parsing.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
class CreateMessageDTO {

    @JsonProperty("roomId")
    var roomId: String? = null
        private set

    @JsonProperty("isConference")
    var isConference: Boolean? = null
        private set

    @JsonProperty("isVideo")
    var isVideo: Boolean? = null
        private set

    @JsonProperty("timestamp")
    var timestamp: Long? = null
        private set

    @JsonProperty("caller")
    var caller: String? = null
        private set

    @JsonProperty("callerName")
    private var callerName: String? = null

    @JsonProperty("token")
    var token: String? = null
        private set

    @JsonProperty("callServerUrl")
    var callServerUrl: String? = null
        private set

    @JsonProperty("e2eeKey")
    var e2eeKey: String? = null
        private set

    /**
     * Has no getter, unlike isSyncActiveCall in CallCreateResponseDTO; only toString reads it
     * here.
     */
    @JsonProperty("isSyncActiveCall")
    private var isSyncActiveCall: Boolean? = null

    /**
     * A plain list of participant strings, unlike the status-code maps in the busy and response
     * messages.
     */
    @JsonProperty("participants")
    var participants: List<String>? = null
        private set

    @JsonProperty("groupId")
    var groupId: String? = null
        private set

    @JsonProperty("callerTitle")
    private var callerTitle: String? = null

    @JsonProperty("callerDepartment")
    private var callerDepartment: String? = null

    /**
     * Replaces the parsed list; passing null clears it.
     */
    fun setParticipantsList(participants: List<String>?) {
        this.participants = participants
    }

    /**
     * Keeps the non-blank parts of name, title and department in that order and joins them with
     * newlines; for example, a message with only a title yields just that title.
     */
    fun buildCallerName(): String? {
        val fullName = listOf(callerName, callerTitle, callerDepartment)
            .filter { !it.isNullOrBlank() }
            .joinToString("\n")
        // Returns null instead of an empty string when all three parts are null or blank.
        return fullName.ifBlank { null }
    }

    override fun toString(): String {
        return """
              [CALL] ************* CreateMessageDTO ***************
              [CALL] roomId: $roomId
              [CALL] isConference: $isConference
              [CALL] isVideo: $isVideo
              [CALL] timestamp: $timestamp
              [CALL] caller: $caller
              [CALL] callerName: $callerName
              [CALL] token: $token
              [CALL] callServerUrl: $callServerUrl
              [CALL] e2eeKey: $e2eeKey
              [CALL] isSyncActiveCall: $isSyncActiveCall
              [CALL] participants: $participants
              [CALL] groupId: $groupId
              [CALL] callerTitle: $callerTitle
              [CALL] callerDepartment: $callerDepartment
              [CALL] **********************************************
          """.trimIndent()
    }
}
