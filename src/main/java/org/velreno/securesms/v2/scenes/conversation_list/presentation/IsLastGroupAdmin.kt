/*
 * Reports whether the local user is the only admin of a group recipient. A recipient that is not a
 * group always gives false.
 */
package org.velreno.securesms.v2.scenes.conversation_list.presentation

import org.velreno.securesms.database.Address
import org.velreno.securesms.recipients.Recipient
import org.velreno.securesms.util.TextSecurePreferences

suspend fun isLastGroupAdmin(recipient: Recipient, model: ConversationListViewModel): Boolean {
    return if (!recipient.isGroupRecipient) false
    else {
        val admins = recipient.admins
        // True needs the recipient built from the stored local number to be in the admin list,
        // with exactly one admin.
        admins.contains(
            Recipient.from(
                model.application,
                Address.fromSerialized(TextSecurePreferences.getLocalNumber(model.application)),
                true
            )
        ) && admins.size == 1
    }
}
