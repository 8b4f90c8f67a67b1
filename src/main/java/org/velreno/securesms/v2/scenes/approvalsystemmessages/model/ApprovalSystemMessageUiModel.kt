/*
 * Converts an approval response DTO into the UI model, using defaults for missing fields instead
 * of failing.
 */
package org.velreno.securesms.v2.scenes.approvalsystemmessages.model

import java.time.Instant
import org.whispersystems.signalservice.internal.push.http.SystemMessageApprovalResponseDTO

fun SystemMessageApprovalResponseDTO.toUiModel(): SystemMessageUiModel {
    // A null id gives 0, and so does any exception thrown while converting it.
    val idValue = runCatching { id?.toLong() ?: 0L }.getOrDefault(0L)
    val timestamp = createdAt ?: 0L
    // Recipients without a name are dropped. Blank title or department become null. An empty
    // result becomes null, so an absent list and an all-unnamed list look the same.
    val recipientsValue = recipients?.mapNotNull { recipient ->
        val name = recipient.getName() ?: return@mapNotNull null
        RecipientDetail(
            name = name,
            lastname = recipient.getLastname().orEmpty(),
            title = recipient.getTitle()?.takeIf { it.isNotBlank() },
            department = recipient.getDepartment()?.takeIf { it.isNotBlank() }
        )
    }?.takeIf { it.isNotEmpty() }

    return SystemMessageUiModel(
            id = idValue,
            title = title ?: "",
            systemMessage = message ?: "",
            createdAt = Instant.ofEpochMilli(timestamp),
            sender = sender ?: "",
            approver = approver ?: "",
            recipientType = SystemMessageRecipientType.fromCode(recipientType),
            recipientName = recipientName?.takeIf { it.isNotBlank() },
            recipients = recipientsValue,
            status = SystemMessageStatus.fromCode(status)
    )
}
