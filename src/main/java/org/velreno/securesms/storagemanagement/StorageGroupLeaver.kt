/*
 * Leaves a group conversation and reports the outcome as a GroupLeaveResult. V2 groups take a
 * single GroupManagerV2 leave update and complete at once. Other groups may first update the
 * membership, naming the first member, when a message is requested. They then leave through the
 * group manager, are marked inactive locally and get a QUIT group message queued on the thread.
 * The result is AwaitingSendJob once that message is handed to MessageSender. Any exception along
 * the way is logged, captured and turned into Failed.
 */
package org.velreno.securesms.storagemanagement

import android.content.Context

import com.google.protobuf.ByteString

import org.velreno.securesms.database.DatabaseFactory
import org.velreno.securesms.groups.GroupManager
import org.velreno.securesms.groupsv2.GroupActionTypes
import org.velreno.securesms.groupsv2.GroupManagerV2
import org.velreno.securesms.logging.Log
import org.velreno.securesms.mms.OutgoingGroupMediaMessage
import org.velreno.securesms.push.GroupManagerFactory
import org.velreno.securesms.recipients.Recipient
import org.velreno.securesms.sms.MessageSender
import org.velreno.securesms.util.BitmapUtil
import org.velreno.securesms.util.ExceptionHandlerUtil
import org.velreno.securesms.util.GroupUtil
import org.whispersystems.signalservice.internal.push.SignalServiceProtos

object StorageGroupLeaver {
  fun leave(context: Context, recipient: Recipient, threadId: Long, sendMessage: Boolean): GroupLeaveResult {
    try {
      val groupId = recipient.address.toGroupString()
      val group = DatabaseFactory.getGroupDatabase(context).getGroup(groupId)

      // Only a group that is found in the database and flagged V2 takes this path; a missing group
      // falls through to the other path.
      if (group.isPresent && group.get().isV2) {
        GroupManagerV2.processOutgoingUpdateMessageBase(
          context,
          groupId,
          null,
          GroupActionTypes.LEAVE_GROUP,
          group.get().isRestricted
        )
        return GroupLeaveResult.Completed
      }

      // Stays empty unless a message is wanted and the group has members; otherwise it holds the
      // first member's serialized address, which is passed on to leaveGroup.
      var selected = ""

      if (sendMessage) {
        val members = DatabaseFactory.getGroupDatabase(context).getGroupMembers(groupId, false)
        if (members.isNotEmpty()) {
          selected = members[0].address.serialize()
          GroupManager.updateGroup(
            context,
            groupId,
            HashSet(members),
            BitmapUtil.fromByteArray(group.get().avatar),
            group.get().title,
            hashSetOf(members[0]),
            true
          )
        }
      }

      GroupManagerFactory.createManager(context).leaveGroup(groupId, selected)
      // The group is marked inactive only after leaveGroup returns, so a throw there leaves it
      // active and the call returns Failed.
      DatabaseFactory.getGroupDatabase(context).setActive(groupId, false)

      val groupContext = SignalServiceProtos.GroupContext.newBuilder()
        .setId(ByteString.copyFrom(GroupUtil.getDecodedId(groupId)))
        .setType(SignalServiceProtos.GroupContext.Type.QUIT)
        .build()

      MessageSender.send(
        context,
        OutgoingGroupMediaMessage(
          recipient,
          groupContext,
          null,
          System.currentTimeMillis(),
          0,
          null,
          null
        ),
        threadId,
        null
      )
    } catch (ex: Exception) {
      Log.w("StorageGroupLeaver", ex)
      ExceptionHandlerUtil.captureException(ex)
      return GroupLeaveResult.Failed
    }

    return GroupLeaveResult.AwaitingSendJob
  }
}
