/*
 * Grading outcome for one question: selected and correct options, with flags.
 */
package org.velreno.securesms.exam

data class QuestionResult(
  val questionIndex: Int,
  val selectedOptionIndices: List<Int>,
  val correctOptionIndices: List<Int>,
  val isCorrect: Boolean,
  val isBlank: Boolean
)
