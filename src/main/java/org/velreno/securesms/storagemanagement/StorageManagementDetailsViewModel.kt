/*
 * Leaves a group chat from the storage-management screen. leavePushGroup launches
 * leavePushGroupIO, which runs on the IO dispatcher and takes one of two paths depending on the
 * stored group record. V2 groups hand the whole leave to GroupManagerV2. Other groups may first
 * pass admin rights, then leave through the group manager, mark the group inactive, send a QUIT
 * group update into the thread and remove the thread from the caller's conversation list. A false
 * result comes only from an IOException and is turned into a failure key posted on
 * returnMessageToView for the view to observe.
 */
package org.velreno.securesms.storagemanagement

import android.app.Application
import android.graphics.Bitmap

import androidx.lifecycle.MutableLiveData

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

import java.io.IOException

import org.velreno.securesms.database.DatabaseFactory
import org.velreno.securesms.database.GroupDatabase
import org.velreno.securesms.groups.GroupManager
import org.velreno.securesms.groupsv2.GroupActionTypes
import org.velreno.securesms.groupsv2.GroupManagerV2
import org.velreno.securesms.mms.OutgoingGroupMediaMessage
import org.velreno.securesms.push.GroupManagerFactory
import org.velreno.securesms.recipients.Recipient
import org.velreno.securesms.sms.MessageSender
import org.velreno.securesms.util.BitmapUtil
import org.velreno.securesms.util.GroupUtil
import org.velreno.securesms.v2.base.BaseViewModel

import com.google.protobuf.ByteString

import org.whispersystems.libsignal.util.guava.Optional
import org.whispersystems.signalservice.internal.push.SignalServiceProtos.GroupContext

class StorageManagementDetailsViewModel(
    application: Application
) : BaseViewModel(application) {
    /**
     * Carries a message key to the view and is written only when leaving fails.
     */
    val returnMessageToView: MutableLiveData<String> = MutableLiveData()
    /**
     * The caller's StorageManagementViewModel is passed through so that the thread can be removed
     * from its conversation list once the legacy leave completes.
     */
    fun leavePushGroup(
        recipient: Recipient,
        threadId: Long,
        isLastGroupAdmin: Boolean,
        storageManagementViewModel: StorageManagementViewModel
    ) {
        launch {
            val leftPushGroupOrFailed =
                leavePushGroupIO(recipient, threadId, isLastGroupAdmin, storageManagementViewModel)
            // Nothing is posted on success, so the view hears only about failures.
            if (!leftPushGroupOrFailed) {
                returnMessageToView.value = "LEAVE_PUSH_FAILED_MESSAGE"
            }
        }
    }

    /**
     * Returns true after either leave path finishes and false only when an IOException is thrown;
     * any other exception propagates out of the coroutine.
     */
    @Suppress("UNUSED_VALUE")
    suspend fun leavePushGroupIO(
        recipient: Recipient,
        threadId: Long,
        isLastGroupAdmin: Boolean,
        storageManagementViewModel: StorageManagementViewModel
    ): Boolean = withContext(Dispatchers.IO) {
        try {
            // The group is looked up by the recipient's address in group-string form, and the same
            // key is used for every later database and manager call.
            val recipientId: String = recipient.address.toGroupString()
            val group: Optional<GroupDatabase.GroupRecord> =
                DatabaseFactory.getGroupDatabase(getApplication()).getGroup(recipientId)
            var newAdminId: String = ""
            // V2 groups return right after the update message is processed, so none of the legacy
            // steps below run for them.
            if (group.isPresent && group.get().isV2) {
                GroupManagerV2.processOutgoingUpdateMessageBase(
                    getApplication(),
                    recipientId,
                    null,
                    GroupActionTypes.LEAVE_GROUP,
                    group.get().isRestricted
                )
                return@withContext true
            } else {
                // When the leaving user is the last admin, the first member returned by
                // getGroupMembers becomes the new admin. For members [A, B, C], newAdminId is A's
                // serialized address, the member set passed to updateGroup holds A, B and C, and
                // the admin set holds only A. With no members, newAdminId keeps its initial value.
                if (isLastGroupAdmin) {
                    val groupMembers: MutableList<Recipient> =
                        DatabaseFactory.getGroupDatabase(getApplication())
                            .getGroupMembers(recipientId, false);
                    if (!groupMembers.isEmpty()) {
                        newAdminId = groupMembers.get(0).getAddress().serialize()
                        val groupAvatar: Bitmap? = BitmapUtil.fromByteArray(group.get().avatar)
                        val groupName: String? = group.get().title
                        val groupAdmin: MutableSet<Recipient> = HashSet(groupMembers.size)
                        val mutableSet: MutableSet<Recipient> = mutableSetOf()
                        groupAdmin.addAll(groupMembers)
                        mutableSet.add(groupMembers.get(0))
                        GroupManager.updateGroup(
                            getApplication(),
                            recipientId,
                            groupAdmin,
                            groupAvatar,
                            groupName,
                            mutableSet,
                            true
                        )
                    }
                }

                // The order matters here: the leave call carries newAdminId, then the group is
                // marked inactive locally before the QUIT notice is sent.
                val groupManager = GroupManagerFactory.createManager(
                    getApplication()
                )
                groupManager.leaveGroup(recipientId, newAdminId)
                DatabaseFactory.getGroupDatabase(getApplication())
                    .setActive(recipientId, false)
                val groupId: ByteArray = GroupUtil.getDecodedId(recipientId)
                // The QUIT context carries only the decoded group id, and the message has no body
                // and is timestamped with the current time.
                val groupContextChatGroupUpdate = GroupContext.newBuilder().setId(
                    ByteString.copyFrom(
                        groupId
                    )
                ).setType(GroupContext.Type.QUIT).build()
                val outgoingGroupMediaMessage: OutgoingGroupMediaMessage =
                    OutgoingGroupMediaMessage(
                        recipient, groupContextChatGroupUpdate,
                        null,
                        System.currentTimeMillis(),
                        0,
                        null,
                        null
                    )
                MessageSender.send(
                    getApplication(),
                    outgoingGroupMediaMessage,
                    threadId,
                    null
                )
                // Removing the thread comes last, so a failure in any earlier step leaves the
                // conversation listed.
                storageManagementViewModel.deleteFromConversationList(threadId)
            }
        } catch (e: IOException) {
            return@withContext false
        }
        return@withContext true
    }

    companion object
}
