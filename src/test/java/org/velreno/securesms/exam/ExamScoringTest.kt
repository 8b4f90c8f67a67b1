/*
 * Checks the exam score arithmetic: a question counts as correct only when the set of answers
 * matches exactly, blank answers are counted, and participation is a percentage.
 */
package org.velreno.securesms.exam

import org.junit.Assert.assertEquals
import org.junit.Test

class ExamScoringTest {

  /**
   * Each question gets the same three options, 0 to 2, and `correct` lists the right indices.
   */
  private fun question(index: Int, vararg correct: Int) =
    ExamQuestion(index, "Q$index", listOf(ExamOption(0, "a"), ExamOption(1, "b"), ExamOption(2, "c")), correct.toList())

  @Test
  fun aQuestionIsRightOnlyWhenTheSelectedSetIsItsCorrectSetAndBlanksCountOnlyInTheTotal() {
    val content = ExamContent("t", listOf(question(0, 1, 2), question(1, 0), question(2), question(3, 2)))
    val answers = ExamAnswerContent(listOf(
      ExamAnswer(0, listOf(2, 1, 2)),   // order and repeats don't matter
      ExamAnswer(1, listOf(0)),
      ExamAnswer(1, listOf(2)),         // the last answer to a question wins
      ExamAnswer(2, emptyList())        // blank, even where no option is correct
    ))

    val score = ExamScoring.score(content, answers)

    assertEquals(listOf(true, false, false, false), score.perQuestion.map { it.isCorrect })
    assertEquals(listOf(false, false, true, true), score.perQuestion.map { it.isBlank })
    assertEquals(1, score.correctCount)
    assertEquals(4, score.totalCount)
    // One correct out of four is 25 as a whole percent, and a null score gives 0.
    assertEquals(25, ExamScoring.examScoreInt(score))
    assertEquals(0, ExamScoring.examScoreInt(null))
  }

  @Test
  fun participationIsATruncatedPercentWithinZeroAndAHundred() {
    val submission = ExamSubmissionModel("u", "+1", "", 0)
    // Two submissions out of 3 give 66.67, truncated to 66. Zero expected gives 0 rather than a
    // division error, and 2 of 1 is capped at 100.
    assertEquals(66, ExamParticipation(listOf(submission, submission), 3).percentage)
    assertEquals(0, ExamParticipation(listOf(submission), 0).percentage)
    assertEquals(100, ExamParticipation(listOf(submission, submission), 1).percentage)
  }
}
