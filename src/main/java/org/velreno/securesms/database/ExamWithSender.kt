/*
 * Pairs an exam with the address of its sender, which may be null.
 */
package org.velreno.securesms.database

import org.velreno.securesms.exam.ExamModel

data class ExamWithSender(
    val exam: ExamModel,
    val senderAddress: String?
)
