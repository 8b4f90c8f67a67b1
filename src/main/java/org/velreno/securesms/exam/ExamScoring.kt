package org.velreno.securesms.exam

import android.content.Context
import org.velreno.securesms.database.Address
import org.velreno.securesms.recipients.Recipient

object ExamScoring {
  /** The score as a whole percent, 0 for no score or an exam without questions; used to rank finishers. */
  fun examScoreInt(score: ExamScore?): Int =
    if (score == null || score.totalCount == 0) 0 else score.correctCount * 100 / score.totalCount

  fun score(content: ExamContent, answers: ExamAnswerContent): ExamScore {
    // If the answers repeat a question index, the last one wins.
    val answersMap = answers.answers.associateBy { it.questionIndex }
    val results = content.questions.map { question ->
      val answer = answersMap[question.index]
      val selected = answer?.selectedOptionIndices ?: emptyList()
      val isBlank = selected.isEmpty()
      // Order and repeats don't matter, and an empty selection is never correct, even for a
      // question with no correct options.
      val isCorrect = !isBlank && selected.toSet() == question.correctOptionIndices.toSet()
      QuestionResult(
        questionIndex = question.index,
        selectedOptionIndices = selected,
        correctOptionIndices = question.correctOptionIndices,
        isCorrect = isCorrect,
        isBlank = isBlank
      )
    }
    return ExamScore(
      correctCount = results.count { it.isCorrect },
      totalCount = content.questions.size,
      perQuestion = results
    )
  }
}

/**
 * Who of the group's members, the creator left out, has submitted: a submission counts only while
 * its sender is still a member.
 */
fun calculateExamParticipation(context: Context, recipient: Recipient, submissions: List<ExamSubmissionModel>): ExamParticipation {
  val self = Recipient.self()
  val invitees = recipient.participants.filter { it != self }.map { it.address.serialize() }.toSet()
  val submitted = submissions.filter { Address.fromExternal(context, it.submitterAddress).serialize() in invitees }
  return ExamParticipation(submitted, invitees.size)
}
