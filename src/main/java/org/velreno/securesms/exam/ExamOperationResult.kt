package org.velreno.securesms.exam

/** Result of an exam operation. */
sealed class ExamOperationResult {
  object Success : ExamOperationResult()
  /**
   * errorType is an integer code. NetworkError carries no code.
   */
  data class BusinessError(val errorType: Int) : ExamOperationResult()
  object NetworkError : ExamOperationResult()
}
