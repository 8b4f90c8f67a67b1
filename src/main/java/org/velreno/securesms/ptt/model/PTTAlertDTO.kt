/*
 * An alert sent to every member of a PTT channel.
 */
package org.velreno.securesms.ptt.model

import com.fasterxml.jackson.annotation.JsonIgnoreProperties
import com.fasterxml.jackson.annotation.JsonProperty

@JsonIgnoreProperties(ignoreUnknown = true)
data class PTTAlertDTO(
    @JsonProperty("channelId")
    var channelId: String? = null
)
