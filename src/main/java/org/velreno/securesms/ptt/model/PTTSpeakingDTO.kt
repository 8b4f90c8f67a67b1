/*
 * Tells a PTT channel's members that the sender started (speaking) or stopped talking.
 */
package org.velreno.securesms.ptt.model

import com.fasterxml.jackson.annotation.JsonIgnoreProperties
import com.fasterxml.jackson.annotation.JsonProperty

@JsonIgnoreProperties(ignoreUnknown = true)
data class PTTSpeakingDTO(
    @JsonProperty("channelId")
    var channelId: String? = null,

    @JsonProperty("speaking")
    var speaking: Boolean = false
)
