package org.velreno.securesms.exam

object ExamScoring {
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
