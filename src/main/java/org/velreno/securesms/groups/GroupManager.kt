/*
 * Updates a (v1) group here and tells its members: the group's members, admins, title and avatar
 * are stored, then a group UPDATE message naming them goes out to the group. The result holds the
 * group and the thread the update went to (-1 when nothing was sent).
 */
package org.velreno.securesms.groups

import android.content.Context
import android.graphics.Bitmap
import com.google.protobuf.ByteString
import org.velreno.securesms.database.Address
import org.velreno.securesms.database.DatabaseFactory
import org.velreno.securesms.mms.OutgoingGroupMediaMessage
import org.velreno.securesms.recipients.Recipient
import org.velreno.securesms.sms.MessageSender
import org.velreno.securesms.util.BitmapUtil
import org.velreno.securesms.util.GroupUtil
import org.whispersystems.signalservice.internal.push.SignalServiceProtos
import java.io.IOException

object GroupManager {

  class GroupActionResult(val groupRecipient: Recipient, val threadId: Long)

  @JvmStatic
  @Throws(IOException::class)
  fun updateGroup(context: Context, groupId: String, members: Set<Recipient>, avatar: Bitmap?, name: String?,
                  admins: Set<Recipient>, sendUpdate: Boolean): GroupActionResult {
    val groups = DatabaseFactory.getGroupDatabase(context)
    val memberAddresses = members.map { it.address }
    val adminAddresses = admins.map { it.address }
    val avatarBytes = BitmapUtil.toByteArray(avatar)
    groups.updateAdminAndMembers(null, groupId, adminAddresses, memberAddresses)
    groups.updateTitle(null, groupId, name)
    groups.updateAvatar(groupId, avatarBytes)

    val groupRecipient = Recipient.from(context, Address.fromSerialized(groupId), false)
    if (!sendUpdate) return GroupActionResult(groupRecipient, -1)

    val groupContext = SignalServiceProtos.GroupContext.newBuilder()
      .setId(ByteString.copyFrom(GroupUtil.getDecodedId(groupId)))
      .setType(SignalServiceProtos.GroupContext.Type.UPDATE)
      .addAllMembers(memberAddresses.map { it.serialize() })
      .addAllAdmins(adminAddresses.map { it.serialize() })
      .setIsAvatarUpdate(avatarBytes != null)
      .apply { if (name != null) setName(name) }
      .build()
    val threadId = MessageSender.send(context, OutgoingGroupMediaMessage(groupRecipient, groupContext, null, System.currentTimeMillis(), 0, null, null), -1, null)
    return GroupActionResult(groupRecipient, threadId)
  }
}
