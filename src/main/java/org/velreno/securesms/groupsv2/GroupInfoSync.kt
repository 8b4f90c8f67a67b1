/*
 * Fetches a group's or channel's full state and change history from the server and replays it
 * locally as stored update messages. syncRequest sends an encrypted SYNC_GROUP request carrying
 * the locally known history count, decrypts the reply and hands it to groupUpdate. groupUpdate
 * first applies the current snapshot of members, admins, title and permissions through the
 * caller's updateGroupInfo callback. It then walks the history entries in order, turning each into
 * change sets or flags, applying pin changes directly. Each entry goes to createStoreMessage,
 * which inserts it into the inbox as an incoming group update and returns its thread id.
 */
package org.velreno.securesms.groupsv2

import android.content.Context

import com.google.protobuf.ByteString

import java.io.IOException
import java.security.InvalidAlgorithmParameterException
import java.security.InvalidKeyException
import java.security.NoSuchAlgorithmException

import javax.crypto.BadPaddingException
import javax.crypto.IllegalBlockSizeException
import javax.crypto.NoSuchPaddingException

import net.sqlcipher.database.SQLiteDatabase

import org.velreno.securesms.database.Address
import org.velreno.securesms.database.DatabaseFactory
import org.velreno.securesms.database.GroupDatabase
import org.velreno.securesms.groups.GroupMap
import org.velreno.securesms.pinnedmessage.PinnedMessageManager
import org.velreno.securesms.push.GroupManagerFactory
import org.velreno.securesms.sms.IncomingGroupMessage
import org.velreno.securesms.sms.IncomingTextMessage
import org.velreno.securesms.util.GroupUtil
import org.whispersystems.libsignal.util.guava.Optional
import org.whispersystems.signalservice.api.messages.SignalServiceGroup
import org.whispersystems.signalservice.internal.push.GroupCipherDTO
import org.whispersystems.signalservice.internal.push.GroupOperationDTO
import org.whispersystems.signalservice.internal.push.GroupV2SyncInfo
import org.whispersystems.signalservice.internal.push.SignalServiceProtos
import org.whispersystems.signalservice.internal.util.Base64
import org.whispersystems.signalservice.internal.util.JsonUtil

class GroupInfoSync: GroupIncomingMessageProcessor() {

    @Throws(IOException::class, InvalidAlgorithmParameterException::class, InvalidKeyException::class,
            NoSuchAlgorithmException::class, BadPaddingException::class, IllegalBlockSizeException::class,
            NoSuchPaddingException::class)
    /**
     * The history count read here is sent in the request and also passed to groupUpdate as the
     * local count, so the reply can be compared with it; the declared exceptions come from
     * encrypting the request and decrypting the reply.
     */
    internal fun syncRequest(context: Context, groupId: String, updateGroupInfo: (Context, String, GroupOperationDTO, String?, ByteArray?, SQLiteDatabase?) -> Unit,
                             isVersion2: Boolean = false) {
        val groupManagerV2 = GroupManagerFactory.createManager(context)
        var groupHistory = GroupCache.getGroupHistory(groupId)
        // On a cache miss the count comes from the stored group record and is cached, so later
        // syncs for this id skip the database read.
        if (groupHistory == null) {
            groupHistory = (DatabaseFactory.getGroupDatabase(context).getGroup(groupId).get() as GroupDatabase.GroupRecord).historyCount
            GroupCache.setGroupHistory(groupId, groupHistory)
        }
        // The request uses the reduced form of the id, and its only payload besides the action
        // type is the history count.
        val dto = GroupOperationDTO.Builder(GroupUtil.getReducedGroupOrChannelId(groupId), GroupActionTypes.SYNC_GROUP.value)
                .withHistoryCount(groupHistory)
                .build()
        // The DTO is encrypted with GroupEncryption and wrapped in a GroupCipherDTO, which is the
        // form both sync endpoints are given here.
        val cipherDto = GroupEncryption.getCipherUpdateMessage(dto)
        val data = GroupCipherDTO(cipherDto)

        // Channels are synced through their own endpoint
        val groupInfo = (if (isVersion2) groupManagerV2.syncChannel(data) else groupManagerV2.syncGroupV2(data)).content
        // The reply content is decrypted into a GroupV2SyncInfo and replayed against the same
        // count that was sent.
        groupUpdate(context, GroupEncryption.decryptContentWithSignalingKeyForSync(groupInfo), groupHistory, updateGroupInfo, isVersion2)
    }

    /**
     * Replays a sync reply: the snapshot is applied first, then one stored message is created per
     * history entry, in the order the entries arrive.
     */
    @Throws(IOException::class)
    fun groupUpdate(context: Context, groupHistory: GroupV2SyncInfo, currSyncGroupHistoryCount: Int,
                    updateGroupInfo: (Context, String, GroupOperationDTO, String?, ByteArray?, SQLiteDatabase?) -> Unit,
                    isVersion2: Boolean) {

        // Nothing is applied when the server's count equals the local one (for example local 12
        // and reply 12), when the reply count is 0, or when members, admins or history are empty.
        if (currSyncGroupHistoryCount == groupHistory.currentHistoryCount || groupHistory.currentHistoryCount == 0 || groupHistory.allMembers.isEmpty() ||
                groupHistory.admins.isEmpty() || groupHistory.groupHistory.isEmpty()) {
            return
        }

        val allMembers: List<Address> = groupHistory.allMembers.keys.map { Address.fromSerialized(it) }
        val allMembersStore = allMembers.toList()
        // Admin strings are parsed into Address and serialized again at the builder, so the DTO
        // carries Address's serialized form rather than the raw strings.
        val adminList: List<Address> = groupHistory.admins.map { Address.fromSerialized(it) }.toList()
        val title = groupHistory.title
        val avatar = groupHistory.avatar
        val groupId = groupHistory.groupId
        // The snapshot DTO uses the UNKNOWN action type and takes the server's current history
        // count, so the stored count moves to the reply's value.
        val dto = GroupOperationDTO.Builder(groupId, GroupActionTypes.UNKNOWN.value)
                .withAdmins(adminList.map { it.serialize() })
                .withAllMembers(groupHistory.allMembers)
                .withHistoryCount(groupHistory.currentHistoryCount)
                .withPermission(groupHistory.permission)
                .build()
        // The snapshot is passed with the title but no avatar bytes and no database handle, before
        // any history message is stored.
        updateGroupInfo(context, dto.extendedGroupId, dto, title, null, null)

        for (currentHistory in groupHistory.groupHistory) {
            val destinationMembers = currentHistory.destinations
            val givenText = HashMap<String, Set<String>>()
            var isTitleChange = false
            var isAvatarChange = false
            var isSelfLeft = false
            var newTitle: String? = null
            val permissionChange = PermissionChange()

            val addedMembers = HashSet<String>()
            val deletedMembers = HashSet<String>()
            val addedAdmins = HashSet<String>()
            val deletedAdmins = HashSet<String>()

            // All four keys are always present so the GroupMap built from this map sees every
            // category; a matching branch below replaces exactly one of them with the entry's
            // destinations.
            givenText["addedMembers"] = addedMembers
            givenText["deletedMembers"] = deletedMembers
            givenText["addedAdmins"] = addedAdmins
            givenText["deletedAdmins"] = deletedAdmins

            val sender = currentHistory.source
            // Each entry's destinations mean different things by action type: member or admin ids
            // for the four membership actions, and the new title for TITLE_UPDATE.
            if (currentHistory.actionType == GroupActionTypes.ADD.value) {
                givenText["addedMembers"] = destinationMembers.toSet()
            } else if (currentHistory.actionType == GroupActionTypes.REMOVE.value) {
                givenText["deletedMembers"] = destinationMembers.toSet()
            } else if (currentHistory.actionType == GroupActionTypes.ADDED_ADMIN.value) {
                givenText["addedAdmins"] = destinationMembers.toSet()
            } else if (currentHistory.actionType == GroupActionTypes.REMOVED_ADMIN.value) {
                givenText["deletedAdmins"] = destinationMembers.toSet()
            } else if (currentHistory.actionType == GroupActionTypes.TITLE_UPDATE.value) {
                isTitleChange = true
                // The new title is the first destination; with no destinations it stays null, and
                // createStoreMessage then sets no name.
                newTitle = if (destinationMembers.isNotEmpty()) destinationMembers[0] else null
            } else if (currentHistory.actionType == GroupActionTypes.AVATAR_UPDATE.value) {
                isAvatarChange = true;
            } else if (currentHistory.actionType == GroupActionTypes.LEAVE_GROUP.value) {
                isSelfLeft = true
            } else if (currentHistory.actionType == GroupActionTypes.CREATE_PIN.value) {
                // Pin entries are applied to the group's thread right away, found through the
                // extended id of this group.
                val threadId = DatabaseFactory.getThreadDatabase(context).getThreadIdForAddress(Address.fromSerialized(GroupUtil.getExtendedId(groupId, isVersion2)))
                val pinnedMessageManager = PinnedMessageManager()
                // The timestamp comes from the top-level sync info, not from the entry, so every
                // pin entry in one reply uses the same timestamp.
                pinnedMessageManager.handleGroupPinnedMessage(threadId, groupHistory.pinMessageTimestamp,
                    true, groupId, isVersion2, context)
            } else if (currentHistory.actionType == GroupActionTypes.DELETE_PIN.value) {
                val threadId = DatabaseFactory.getThreadDatabase(context).getThreadIdForAddress(Address.fromSerialized(GroupUtil.getExtendedId(groupId, isVersion2)))
                val pinnedMessageManager = PinnedMessageManager()
                pinnedMessageManager.handleGroupPinnedMessage(threadId, groupHistory.pinMessageTimestamp,
                    false, groupId, isVersion2, context)
            } else if (currentHistory.actionType == GroupActionTypes.PERMISSION_UPDATE.value) {
                // Each permission is copied as a pair: whether it changed and its value.
                permissionChange.sendMessageChange = currentHistory.permission.isChangeSendMessage
                permissionChange.sendMessageValue = currentHistory.permission.isSendMessage
                permissionChange.addMemberChange = currentHistory.permission.isChangeAddMember
                permissionChange.addMemberValue = currentHistory.permission.isAddMember
                permissionChange.editSettingsChange = currentHistory.permission.isChangeEditSettings
                permissionChange.editSettingsValue = currentHistory.permission.isEditSettings
            } else if (currentHistory.actionType == GroupActionTypes.UPDATE_ADMIN_PERMISSION.value) {
                // Same pairs as PERMISSION_UPDATE, plus the manage-admins pair.
                permissionChange.sendMessageChange = currentHistory.permission.isChangeSendMessage
                permissionChange.sendMessageValue = currentHistory.permission.isSendMessage
                permissionChange.addMemberChange = currentHistory.permission.isChangeAddMember
                permissionChange.addMemberValue = currentHistory.permission.isAddMember
                permissionChange.editSettingsChange = currentHistory.permission.isChangeEditSettings
                permissionChange.editSettingsValue = currentHistory.permission.isEditSettings
                permissionChange.canManageAdminsChange = currentHistory.permission.isChangeManageAdmins
                permissionChange.canManageAdminsValue = currentHistory.permission.isManageAdmins
            }

            // A message is stored for every entry, including action types no branch matches, which
            // carry four empty sets and all flags false.
            createStoreMessage(context, groupHistory, sender, givenText, false, isTitleChange,
                newTitle, isSelfLeft, isAvatarChange, permissionChange, isVersion2, currentHistory.actionType)
        }
    }

    /**
     * Turns one change into an incoming group message from sender, inserts it into the SMS inbox
     * and returns the thread id it was stored under.
     */
    @Throws(IOException::class)
    fun createStoreMessage(context: Context, syncInfo: GroupV2SyncInfo, sender: String, map: HashMap<String, Set<String>>, updateOpenGroup: Boolean, isTitleChange: Boolean, newTitle: String?, isSelfLeft: Boolean, isAvatarChanged: Boolean, permissionChange: PermissionChange =  PermissionChange(), isSenderMessage: Boolean, actionType: Int, permissionChangeAdmins: HashMap<String, PermissionChange> = HashMap()):Long {
        // With isSenderMessage set, ADD and REMOVE are not stored and -1 is returned instead of a
        // thread id.
        if (isSenderMessage &&
            (actionType == GroupActionTypes.ADD.value ||
            actionType == GroupActionTypes.REMOVE.value)){
            return -1
        }
        val groupId = GroupUtil.getExtendedGroupId(syncInfo.groupId)
        val messageTimestamp = System.currentTimeMillis()
        // The name is carried only for a title change or an open-group update; otherwise it is
        // null even if newTitle was given.
        val groupName = if (isTitleChange || updateOpenGroup) newTitle else null
        val groupMap = JsonUtil.toJson(GroupMap(map, groupName, isAvatarChanged, updateOpenGroup, false, permissionChange, isSenderMessage, permissionChangeAdmins))
        // The group context lists the full current members and admins from the sync info, and its
        // type is QUIT for a self-leave and UPDATE otherwise.
        val group = SignalServiceProtos.GroupContext.newBuilder()
                .setId(ByteString.copyFrom(GroupUtil.getDecodedId(groupId)))
                .setType(if (isSelfLeft) SignalServiceProtos.GroupContext.Type.QUIT else SignalServiceProtos.GroupContext.Type.UPDATE)
                .addAllMembers(syncInfo.allMembers.keys)
                .addAllAdmins(syncInfo.admins)
                .setIsAvatarUpdate(false)

        // The name is set only when present, since protobuf builders reject a null value.
        if (groupName != null) group.setName(groupName)

        val pushGroup = SignalServiceGroup(SignalServiceGroup.Type.UPDATE,GroupUtil.getDecodedId(groupId),groupName, syncInfo.admins.toList(), syncInfo.allMembers.keys.toList(),null, false, null, isSenderMessage)
        // The serialized context, Base64-encoded, serves as the message body, and the same string
        // goes into IncomingGroupMessage.
        val groupData= Base64.encodeBytes(group.build().toByteArray())
        // The current time is used for both timestamps, so the stored message is ordered by when
        // it was synced, not by when the change happened.
        val incoming = IncomingTextMessage(
            Address.fromExternal(context, sender), 0, messageTimestamp, groupData,
            Optional.of(pushGroup), 0, "", messageTimestamp, false, false, false
        )
        val incomingMessage = IncomingGroupMessage(incoming, group.build(), groupData, groupMap)
        // The two booleans mark the message as a pin creation or a pin deletion, based on the
        // action type.
        val insertResult =
            DatabaseFactory.getSmsDatabase(context).insertGroupMessageInbox(null, incomingMessage, 20L, -1, actionType == GroupActionTypes.CREATE_PIN.value,  actionType == GroupActionTypes.DELETE_PIN.value)
        // Conversation listeners are notified for the thread that received the insert, so open
        // views refresh.
        DatabaseFactory.getThreadDatabase(context).notifyConversationListeners(insertResult.get().threadId)
        return insertResult.get().threadId
    }
}
