/*
 * Carries a call acceptance holding a room id and a timestamp. Jackson can fill it through the
 * no-arg constructor, or code can build it from both values and send it with toJson.
 */
package org.prisanex.call.network.model

import com.fasterxml.jackson.annotation.JsonProperty
import com.google.gson.Gson

class AcceptedMessageDTO {

    @JsonProperty("roomId")
    var roomId: String? = null
        private set

    @JsonProperty("timestamp")
    var timestamp: Long? = null
        private set

    constructor() {}

    /**
     * Sets both values, so a message built here never has a null field.
     */
    constructor(roomId: String, timestamp: Long) {
        this.roomId = roomId
        this.timestamp = timestamp
    }

    /**
     * Gson ignores the Jackson annotations and reads the field names, which match the annotated
     * keys, so renaming a property changes the JSON key.
     */
    fun toJson(): String {
        return Gson().toJson(this)
    }

    override fun toString(): String {
        return """
          [CALL] *********** AcceptedMessageDTO ***************
          [CALL] roomId: $roomId
          [CALL] timestamp: $timestamp
          [CALL] **********************************************
      """.trimIndent()
    }
}
