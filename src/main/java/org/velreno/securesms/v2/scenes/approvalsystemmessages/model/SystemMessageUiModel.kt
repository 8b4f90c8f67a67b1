/*
 * Holds one system message ready for display, with null recipient fields where there is no value.
 * createdAtEpochMillis converts createdAt back to epoch milliseconds on each read.
 */
package org.velreno.securesms.v2.scenes.approvalsystemmessages.model

import java.time.Instant

data class SystemMessageUiModel(
    val id: Long,
    val title: String,
    val systemMessage: String,
    val createdAt: Instant,
    val sender: String,
    val approver: String,
    val recipientType: SystemMessageRecipientType,
    val recipientName: String?,
    val recipients: List<RecipientDetail>?,
    val status: SystemMessageStatus
) {
    val createdAtEpochMillis: Long
        get() = createdAt.toEpochMilli()
}
