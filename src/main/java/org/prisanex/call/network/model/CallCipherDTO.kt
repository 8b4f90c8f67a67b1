package org.prisanex.call.network.model

import com.fasterxml.jackson.annotation.JsonIgnoreProperties
import com.fasterxml.jackson.annotation.JsonProperty

/**
 * A call message on the wire: its CallMessageType and its content, sealed with the signaling key
 * of the account that sends or receives it.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
class CallCipherDTO(
    @JsonProperty("messageType")
    var messageType: Int? = null,

    @JsonProperty("content")
    var content: ByteArray? = null
)
