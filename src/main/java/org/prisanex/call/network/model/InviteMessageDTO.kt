/*
 * Builds an outgoing invite for a room from its constructor arguments and turns it into JSON with
 * Gson through toJson. The fields are private and set once in init.
 */
package org.prisanex.call.network.model

import com.fasterxml.jackson.annotation.JsonProperty
import com.google.gson.Gson

class InviteMessageDTO(
    roomId: String,
    inviteesCandidates: Map<String, String>,
    isVideo: Boolean,
    timestamp: Long
) {
    @JsonProperty("roomId")
    private var roomId: String

    @JsonProperty("inviteesCandidates")
    private var inviteesCandidates: Map<String, String>

    /**
     * Declared nullable, but the constructor takes non-null values, so isVideo and timestamp are
     * always set.
     */
    @JsonProperty("isVideo")
    private var isVideo: Boolean?

    @JsonProperty("timestamp")
    private var timestamp: Long?

    init {
        this.roomId = roomId
        this.inviteesCandidates = inviteesCandidates
        this.isVideo = isVideo
        this.timestamp = timestamp
    }

    /**
     * Creates a new Gson on every call. Gson uses the private field names as keys and ignores the
     * Jackson annotations.
     */
    fun toJson(): String {
        return Gson().toJson(this)
    }

    override fun toString(): String {
        return """
          [CALL] ************* InviteMessageDTO ***************
          [CALL] roomId: $roomId
          [CALL] inviteesCandidates: $inviteesCandidates
          [CALL] isVideo: $isVideo
          [CALL] timestamp: $timestamp
          [CALL] **********************************************
      """.trimIndent()
    }
}
