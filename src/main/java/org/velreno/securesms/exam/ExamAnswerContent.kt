package org.velreno.securesms.exam

import com.fasterxml.jackson.annotation.JsonProperty

/**
 * Represents the full set of answers to an exam.
 *
 * @property answers A list of ExamAnswer objects, each corresponding to a question.
 */
data class ExamAnswerContent(
    @JsonProperty("answers") val answers: List<ExamAnswer> = emptyList()
)
