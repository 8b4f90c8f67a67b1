package org.velreno.securesms.exam

import com.fasterxml.jackson.annotation.JsonProperty

/**
 * Represents a single answer to a given question in an exam.
 *
 * @property questionIndex The index of the question being answered.
 * @property selectedOptionIndices The indices of the selected options.
 */
data class ExamAnswer(
    @JsonProperty("questionIndex") val questionIndex: Int = 0,
    @JsonProperty("selectedOptionIndices") val selectedOptionIndices: List<Int> = emptyList()
)
