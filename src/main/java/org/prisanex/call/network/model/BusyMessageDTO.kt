/*
 * Holds a busy notification for a call, which Jackson reads into properties with private setters.
 * buildCallerName assembles the caller's display text from three private fields. After parsing,
 * code can replace only the participant map, through setParticipantList.
 */
package org.prisanex.call.network.model

import com.fasterxml.jackson.annotation.JsonProperty

class BusyMessageDTO {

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

    /**
     * Maps each participant key to an integer code; this class never interprets the codes.
     */
    @JsonProperty("allParticipants")
    var allParticipants: Map<String, Int>? = null
        private set

    @JsonProperty("token")
    var token: String? = null
        private set

    @JsonProperty("callServerUrl")
    var callServerUrl: String? = null
        private set

    @JsonProperty("e2eeKey")
    var e2eeKey: String? = null
        private set

    @JsonProperty("groupId")
    var groupId: String? = null
        private set

    /**
     * callerName, callerTitle and callerDepartment have no getters; only buildCallerName and
     * toString read them.
     */
    @JsonProperty("callerName")
    private var callerName: String? = null

    @JsonProperty("callerTitle")
    private var callerTitle: String? = null

    @JsonProperty("callerDepartment")
    private var callerDepartment: String? = null

    /**
     * Replaces the parsed map; passing null clears it.
     */
    fun setParticipantList(allParticipants: Map<String, Int>?) {
        this.allParticipants = allParticipants
    }

    /**
     * Keeps the non-blank parts in name, title, department order, joined by newlines; for example,
     * name "A", a blank title and department "B" give "A\nB".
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
          [CALL] ************** BusyMessageDTO ****************
          [CALL] roomId: $roomId
          [CALL] isConference: $isConference
          [CALL] isVideo: $isVideo
          [CALL] timestamp: $timestamp
          [CALL] allParticipants: $allParticipants
          [CALL] token: $token
          [CALL] callServerUrl: $callServerUrl
          [CALL] e2eeKey: $e2eeKey
          [CALL] groupId: $groupId
          [CALL] callerName: $callerName
          [CALL] callerTitle: $callerTitle
          [CALL] callerDepartment: $callerDepartment
          [CALL] **********************************************
      """.trimIndent()
    }
}
