/*
 * Describes one poll option in a form Jackson can map, with its vote progress, its selection state
 * and the recipients behind it.
 */
package org.velreno.securesms.poll

import com.fasterxml.jackson.annotation.JsonProperty
import org.whispersystems.signalservice.internal.push.PollOptionDetailDTO

/**
 * Index and text are fixed once built, while progress, selection and recipients are mutable so
 * they can change in place.
 */
data class PollOption(
    @JsonProperty val index: String = "",
    @JsonProperty val text: String = "",
    @JsonProperty var oldProgress: Int = 0,
    @JsonProperty var progress: Int = 0,
    @JsonProperty var selected: Boolean = false,
    @JsonProperty var recipients: List<PollOptionDetailDTO> = listOf()
)
