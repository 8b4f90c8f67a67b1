/*
 * Receives a notice that a call finished, read by Jackson. Only roomId and allParticipants can be
 * read from outside, while timestamp and groupId appear only in toString.
 */
package org.prisanex.call.network.model

import com.fasterxml.jackson.annotation.JsonProperty

class CallFinishedMessageDTO {

    @JsonProperty("roomId")
    var roomId: String? = null
        private set

    @JsonProperty("timestamp")
    private var timestamp: Long? = null

    /**
     * Integer codes keyed by participant; nothing in this class interprets them.
     */
    @JsonProperty("allParticipants")
    var allParticipants: Map<String, Int>? = null
        private set

    @JsonProperty("groupId")
    private var groupId: String? = null

    override fun toString(): String {
        return """
          [CALL] *********** CallFinishedMessageDTO ***********
          [CALL] roomId: $roomId
          [CALL] timestamp: $timestamp
          [CALL] allParticipants: $allParticipants
          [CALL] groupId: $groupId
          [CALL] **********************************************
      """.trimIndent()
    }
}
