/*
 * Result of scoring one submission against all its questions.
 */
package org.velreno.securesms.exam

data class ExamScore(
  val correctCount: Int,
  val totalCount: Int,
  val perQuestion: List<QuestionResult>
)
