package org.velreno.securesms.exam

/**
 * The operation an exam message carries; its ordinal is the contentType on the wire.
 */
enum class ExamContentTypes {
  CREATE,
  SUBMIT,
  ENDED,
  DELETE
}
