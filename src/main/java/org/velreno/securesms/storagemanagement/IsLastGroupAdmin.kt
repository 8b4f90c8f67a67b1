/*
 * Reports whether the local user is the only admin of a group conversation, by loading the group
 * record and checking its admin list against the local number's address.
 */
package org.velreno.securesms.storagemanagement

import org.velreno.securesms.database.Address
import org.velreno.securesms.database.DatabaseFactory
import org.velreno.securesms.recipients.Recipient
import org.velreno.securesms.util.TextSecurePreferences

internal fun StorageDetailsRepository.isLastGroupAdmin(isGroupConversation: Boolean, recipient: Recipient?): Boolean {
    if (isGroupConversation && recipient != null) {
        val groupId = recipient.address.toGroupString()
        val groupDatabase = DatabaseFactory.getGroupDatabase(context)
        val groupRecord = groupDatabase.getGroup(groupId)
        // A group with no stored record counts as not having a last admin.
        if (!groupRecord.isPresent) { return false }
        val admins = groupRecord.get().admins
        val localAddress = Address.fromSerialized(TextSecurePreferences.getLocalNumber(context))
        // Both checks are needed: [local] gives true, while [local, other] and [other] both give
        // false.
        return admins.contains(localAddress) && admins.size == 1
    }

    return false
}
