package org.velreno.securesms.exam

/**
 * An exam's state; stored and sent as its ordinal.
 */
enum class ExamStatus {
  ACTIVE,
  ENDED
}
