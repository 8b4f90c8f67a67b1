/*
 * Holds one exam row for the list, with an optional sender address.
 */
package org.velreno.securesms.exam

data class ExamListItem(
    val exam: ExamModel,
    val title: String,
    val questionCount: Int,
    val senderAddress: String?
)
