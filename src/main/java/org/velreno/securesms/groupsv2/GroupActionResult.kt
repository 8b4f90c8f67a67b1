/*
 * What a group operation sent from here gives back: the message it stored (-1 when it failed)
 * and the group it acted on.
 */
package org.velreno.securesms.groupsv2

import android.content.Context
import org.velreno.securesms.database.Address
import org.velreno.securesms.recipients.Recipient

class GroupActionResult(context: Context, val threadId: Long, val groupId: String) {
    val groupRecipient: Recipient by lazy { Recipient.from(context, Address.fromSerialized(groupId), false) }
}
