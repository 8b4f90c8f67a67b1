/*
 * Builds the outgoing request that creates a call from its constructor arguments and turns it into
 * JSON with Gson. All fields are private and set once in init, so only toJson and toString can
 * read them.
 */
package org.prisanex.call.network.model

import com.fasterxml.jackson.annotation.JsonProperty
import com.google.gson.Gson

class CallCreateRequestDTO(
    roomId: String,
    isConference: Boolean,
    isVideo: Boolean,
    timestamp: Long,
    participantsCandidates: Map<String, String>,
    groupId: String?
) {
    @JsonProperty("roomId")
    private var roomId: String

    @JsonProperty("isConference")
    private var isConference: Boolean

    @JsonProperty("isVideo")
    private var isVideo: Boolean

    /**
     * Declared nullable, but the constructor takes a non-null Long, so it is always set.
     */
    @JsonProperty("timestamp")
    private var timestamp: Long?

    @JsonProperty("participantsCandidates")
    private var participantsCandidates: Map<String, String>

    @JsonProperty("groupId")
    private var groupId: String?

    init {
        this.roomId = roomId
        this.isConference = isConference
        this.isVideo = isVideo
        this.timestamp = timestamp
        this.participantsCandidates = participantsCandidates
        // groupId stays null for calls without a group, and Gson by default leaves null fields
        // out, so the key is then missing from the JSON.
        this.groupId = groupId
    }

    /**
     * Gson reads the private fields directly and ignores the Jackson annotations, so the keys come
     * from the Kotlin field names.
     */
    fun toJson(): String {
        return Gson().toJson(this)
    }

    override fun toString(): String {
        return """
          [CALL] ************ CallCreateRequestDTO ************
          [CALL] roomId: $roomId
          [CALL] isConference: $isConference
          [CALL] isVideo: $isVideo
          [CALL] timestamp: $timestamp
          [CALL] participantsCandidates: $participantsCandidates
          [CALL] groupId: $groupId
          [CALL] **********************************************
      """.trimIndent()
    }
}
