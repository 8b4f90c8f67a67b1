package org.velreno.securesms.exam

import com.fasterxml.jackson.annotation.JsonProperty

/**
 * Represents the content of an exam in a JSON format.
 *
 * @property title The title of the exam.
 * @property questions The list of questions of the exam.
 *
 */
data class ExamContent(
    @JsonProperty("title") val title: String = "",
    @JsonProperty("questions") val questions: List<ExamQuestion> = emptyList()
)
