/*
 * Activates a new PTT channel: every member with the channel key sealed for it.
 */
package org.velreno.securesms.ptt.model

import com.fasterxml.jackson.annotation.JsonProperty

class PTTActivationDTO(
    @JsonProperty("id")
    var id: String? = null,

    @JsonProperty("participants")
    var participants: Map<String, PTTMember?>? = null
)
