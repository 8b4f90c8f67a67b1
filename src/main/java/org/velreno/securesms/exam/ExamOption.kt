package org.velreno.securesms.exam

import com.fasterxml.jackson.annotation.JsonProperty

/**
 * One answer option of an exam question; index is its position in the question's options.
 */
data class ExamOption(
  @JsonProperty("index") val index: Int = 0,
  @JsonProperty("text") val text: String = ""
)
