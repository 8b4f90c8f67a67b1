/*
 * One person's stored answers string for one exam, with its submit time.
 */
package org.velreno.securesms.exam

data class ExamSubmissionModel(
  val examUuid: String,
  val submitterAddress: String,
  val answers: String,
  val submitTimestamp: Long
)
