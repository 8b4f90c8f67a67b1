/*
 * Asks the server for the channels with these ids, as it keeps them.
 */
package org.velreno.securesms.ptt.model

import com.fasterxml.jackson.annotation.JsonProperty

class PTTRequestInfoDTO(
    @JsonProperty("pttIds")
    var pttIds: List<String>? = null
)
