/*
 * A PTT message on the wire: its content, sealed with the signaling key of the account that sends
 * or receives it.
 */
package org.velreno.securesms.ptt.model

import com.fasterxml.jackson.annotation.JsonIgnoreProperties
import com.fasterxml.jackson.annotation.JsonProperty

@JsonIgnoreProperties(ignoreUnknown = true)
class PTTCipherDTO(
    @JsonProperty("content")
    var content: ByteArray = ByteArray(0)
)
