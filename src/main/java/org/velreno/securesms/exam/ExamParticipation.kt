package org.velreno.securesms.exam

/** Participation summary: submitted students and total audience. */
data class ExamParticipation(val submitted: List<ExamSubmissionModel>, val total: Int) {
  val submittedCount: Int get() = submitted.size

  /**
   * Integer division truncates, so 2 of 3 gives 66. A zero total gives 0, and the result is capped
   * at 100.
   */
  val percentage: Int
    get() = if (total == 0) 0 else (submittedCount * 100 / total).coerceIn(0, 100)
}
