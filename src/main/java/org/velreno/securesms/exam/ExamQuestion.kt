/*
 * One exam question with its options and correct option indices, read from JSON; every field
 * defaults empty.
 */
package org.velreno.securesms.exam

import com.fasterxml.jackson.annotation.JsonProperty

data class ExamQuestion(
  @JsonProperty("index") val index: Int = 0,
  @JsonProperty("text") val text: String = "",
  @JsonProperty("options") val options: List<ExamOption> = emptyList(),
  @JsonProperty("correctOptionIndices") val correctOptionIndices: List<Int> = emptyList()
)
