/*
 * Carries the fields of a call-finished sync message, bound by Jackson to the JSON keys named in
 * each @JsonProperty; getters expose four of the six fields, and toString prints all six for
 * logging.
 */
package org.prisanex.call.network.model

import com.fasterxml.jackson.annotation.JsonProperty

class SyncCallFinishedMessageDTO {
    /**
     * Every field defaults to null, so a key missing from the JSON stays null and callers of the
     * getters must handle that.
     */
    @JsonProperty("roomId")
    private var roomId: String? = null

    @JsonProperty("allParticipants")
    private var allParticipants: Map<String, Int>? = null

    @JsonProperty("disconnectReason")
    private var disconnectReason: Int? = null

    @JsonProperty("joinedAt")
    private var joinedAt: Long? = null

    @JsonProperty("endAt")
    private var endAt: Long? = null

    @JsonProperty("groupId")
    private var groupId: String? = null

    fun getRoomId(): String? {
        return roomId
    }

    fun getAllParticipants(): Map<String, Int>? {
        return allParticipants
    }

    fun getJoinedAt(): Long? {
        return joinedAt
    }

    fun getEndAt(): Long? {
        return endAt
    }

    /**
     * trimIndent strips the shared leading spaces from each line, and any null field prints as the
     * text null.
     */
    override fun toString(): String {
        return """
          [CALL] ********* SyncCallFinishedMessageDTO *********
          [CALL] roomId: $roomId
          [CALL] allParticipants: $allParticipants
          [CALL] disconnectReason: $disconnectReason
          [CALL] joinedAt: $joinedAt
          [CALL] endAt: $endAt
          [CALL] groupId: $groupId
          [CALL] **********************************************
      """.trimIndent()
    }
}
