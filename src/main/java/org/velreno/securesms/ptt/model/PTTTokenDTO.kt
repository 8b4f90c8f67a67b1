/*
 * Asks for the token that lets this device join a PTT channel's room; the answer carries the token
 * and the address of the call server.
 */
package org.velreno.securesms.ptt.model

import com.fasterxml.jackson.annotation.JsonIgnoreProperties
import com.fasterxml.jackson.annotation.JsonProperty

@JsonIgnoreProperties(ignoreUnknown = true)
class PTTTokenDTO(
    @JsonProperty("channelId")
    var channelId: String? = null,

    @JsonProperty("token")
    var token: String? = null,

    @JsonProperty("url")
    var url: String? = null
)
