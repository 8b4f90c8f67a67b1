/*
 * Sends group and channel operations to the server and prepares group-encrypted payloads for
 * delivery. processUpdateMessage receives an action type and passes the request to one per-action
 * method. Most of those methods follow the same steps: build a GroupOperationDTO keyed by the
 * reduced id, send it encrypted through sendUpdateMessage, pass the decrypted server result to the
 * caller's updateGroupInfo callback, store a message with createStoreMessage, and return a
 * GroupActionResult carrying that message id. Creating a group also writes the local group record
 * and, for groups only, sends an activation step with member keys. Leaving sends a leave request
 * and then deletes local chat data. Whether an id names a channel is read from its serialized
 * address, and that choice selects the channel or group server calls.
 */
package org.velreno.securesms.groupsv2

import android.content.Context
import android.graphics.Bitmap
import android.widget.Toast

import java.io.IOException
import java.util.HashMap
import java.util.HashSet
import java.util.LinkedList

import net.sqlcipher.database.SQLiteDatabase

import org.ApplicationContext
import org.msb.vatan.R
import org.velreno.securesms.database.Address
import org.velreno.securesms.database.GroupDatabase
import org.velreno.securesms.dependencies.ApplicationDependencies
import org.velreno.securesms.jobs.DeleteChatJob
import org.velreno.securesms.jobs.RetrieveProfileJob
import org.velreno.securesms.logging.Log
import org.velreno.securesms.push.GroupManagerFactory
import org.velreno.securesms.recipients.Recipient
import org.velreno.securesms.util.BitmapUtil
import org.velreno.securesms.util.GroupUtil
import org.velreno.securesms.util.TextSecurePreferences
import org.velreno.securesms.util.Util
import org.whispersystems.libsignal.util.guava.Optional
import org.whispersystems.signalservice.api.push.SignalServiceAddress
import org.whispersystems.signalservice.internal.push.GroupCipherDTO
import org.whispersystems.signalservice.internal.push.GroupMember
import org.whispersystems.signalservice.internal.push.GroupMemberKeys
import org.whispersystems.signalservice.internal.push.GroupOperationDTO
import org.whispersystems.signalservice.internal.push.GroupPermission
import org.whispersystems.signalservice.internal.push.OutgoingPushMessage
import org.whispersystems.signalservice.internal.push.OutgoingPushMessageList
import org.whispersystems.signalservice.internal.push.exceptions.GroupMessageFailureException
import org.whispersystems.signalservice.internal.util.Base64

/**
 * The methods share groupDatabase and threadDatabase, and results are recorded through
 * createStoreMessage and getChangedMembers. None of these are declared in this class, and the
 * companion object is empty.
 */
open class GroupOutgoingMessageProcessor : GroupMessageProcessor() {

    /**
     * Builds exactly one OutgoingPushMessageList holding one OutgoingPushMessage, so the returned
     * list always has a single element.
     */
    @Throws(IOException::class)
    fun processMessage(
        context: Context,
        recipient: SignalServiceAddress,
        timestamp: Long,
        plaintext: ByteArray,
        urgent: Boolean,
        deviceId: Int,
        sendToSelf: Boolean,
        noEncrypt: Boolean
    ): List<OutgoingPushMessageList> {
        val result: MutableList<OutgoingPushMessageList> = LinkedList()
        val messages: MutableList<OutgoingPushMessage> = LinkedList()
        // The destination defaults to the recipient's number. When sendToSelf is set, it becomes
        // the local number and the authorization type changes from 1 to 2.
        var finalRelay = recipient.number
        var envelopeType = getEnvelopeType(context, sendToSelf, noEncrypt, false)
        var authorizationType = 1
        if (sendToSelf) {
            envelopeType = getEnvelopeType(context, true, noEncrypt, false)
            finalRelay = TextSecurePreferences.getLocalNumber(context)
            authorizationType = 2
        }
        // The group-key encryption is always keyed by recipient.number, even when sendToSelf
        // redirects delivery to the local number. With noEncrypt the plaintext bytes are sent
        // unchanged. Either way the content is Base64-encoded on the next line.
        val encryptedMessageContent :ByteArray = if (noEncrypt) plaintext else GroupEncryption.encryptContentWithGroupKey(context,plaintext,recipient.number)
        messages.add(OutgoingPushMessage(envelopeType,authorizationType,0, Base64.encodeBytes(encryptedMessageContent), urgent))
        // The relay is taken from the recipient address and may be null when that optional is
        // absent.
        result.add(OutgoingPushMessageList(finalRelay,timestamp, recipient.relay.orNull(),messages ,deviceId,0))
        return result
    }

    /**
     * Callers must fill in the nullable arguments that the chosen action needs, because each
     * branch asserts them with !!. For example, CREATE requires initiateMembers and groupName, and
     * every other action requires groupID.
     */
    @Throws(IOException::class)
    fun processUpdateMessage(context: Context,
                             groupID: String?,
                             addOrRemove : List<String>?,
                             initiateMembers :Set<Recipient>?,
                             groupName :String?,
                             groupImage: ByteArray?,
                             actionTypes: GroupActionTypes,
                             updateGroupInfo: (Context, String, GroupOperationDTO, String?, ByteArray?, SQLiteDatabase) -> Unit,
                             isAdd: Boolean,
                             db: SQLiteDatabase,
                             oldGroupId: String,
                             groupPermission: GroupPermission,
                             isChannel :Boolean=false,
                             isRestricted:Boolean =false,
                             adminPermissions :HashMap<String, GroupPermission>? = null,
                             pinTimestamp: List<Long>? =null): GroupActionResult {
        // The match is on the numeric value of the action type, not on the enum instance itself.
        when (actionTypes.value) {
            GroupActionTypes.CREATE.value -> {
                val members = initiateMembers!!
                // Turns the raw image bytes into a Bitmap before creation. BitmapUtil handles a
                // null groupImage.
                val image = BitmapUtil.fromByteArray(groupImage)
                return create(context,members,image,groupName!!,db,oldGroupId,isChannel,isRestricted)
            }
            // The direction comes from isAdd, not from which of ADD or REMOVE was passed. REMOVE
            // combined with isAdd=true adds the members.
            GroupActionTypes.ADD.value, GroupActionTypes.REMOVE.value -> {
                return addOrRemoveMember(context, groupID!!, addOrRemove!!, isAdd, updateGroupInfo, db,isRestricted)
            }
            // As with members, isAdd alone decides whether the listed users are promoted or
            // demoted.
            GroupActionTypes.ADDED_ADMIN.value, GroupActionTypes.REMOVED_ADMIN.value -> {
                return addOrRemoveAdmins(context, groupID!!, addOrRemove!!, isAdd, updateGroupInfo, db,isRestricted)
            }
            GroupActionTypes.TITLE_UPDATE.value-> {
                return titleUpdate(context,groupID!!,groupName!!,updateGroupInfo,db)
            }
            GroupActionTypes.AVATAR_UPDATE.value-> {
                return avatarUpdate(context,groupID!!,groupImage,updateGroupInfo,db)
            }
            GroupActionTypes.PERMISSION_UPDATE.value-> {
                return permissionUpdate(context,groupID!!,groupPermission,updateGroupInfo,db)
            }
            GroupActionTypes.UPDATE_ADMIN_PERMISSION.value-> {
                return adminPermissionUpdate(context,groupID!!,adminPermissions,updateGroupInfo,db)
            }
            // This branch returns nothing itself, so it falls through to the final return, whose
            // message id is -1. A non-empty addOrRemove is treated as a list of group ids to leave
            // in bulk. Otherwise groupID is left with server notification enabled.
            GroupActionTypes.LEAVE_GROUP.value-> {
                if (!addOrRemove.isNullOrEmpty()) multipleLeave(context, addOrRemove)
                else leave(context, groupID!!, false)
            }
            GroupActionTypes.CREATE_PIN.value-> {
                return createPin(context,groupID!!,pinTimestamp!!,updateGroupInfo,db)
            }
            GroupActionTypes.DELETE_PIN.value-> {
                return deletePin(context,groupID!!,pinTimestamp!!,updateGroupInfo,db)
            }
        }
        // Action types with no branch, and leave requests, end here with message id -1.
        return GroupActionResult(context, -1, groupID!!)
    }

    /**
     * The payload arrives already encrypted. Only the server's reply is decrypted here, with the
     * signaling key, into the operation the group now reflects.
     */
    @Throws(IOException::class, GroupMessageFailureException::class)
    fun sendCreateMessage(context: Context, createPayload: GroupCipherDTO,isChannel: Boolean) :GroupOperationDTO {
        val groupManager = GroupManagerFactory.createManager(context)
        // Channels and groups use separate create calls. A null server response fails the !!
        // assertion instead of being returned.
        val response : GroupCipherDTO = when(isChannel) {
            false -> groupManager.createGroupV2(createPayload)!!
            true -> groupManager.createChannel(createPayload)!!
        }
         return GroupEncryption.decryptContentWithSignalingKey(response.content)
    }

    /**
     * The plain operation is encrypted into a GroupCipherDTO, sent to the group or channel update
     * call, and the reply is decrypted back into a GroupOperationDTO. Every per-action update
     * method depends on this round trip.
     */
    @Throws(IOException::class, GroupMessageFailureException::class)
    fun sendUpdateMessage(context: Context, payload: GroupOperationDTO,isChannel: Boolean) :GroupOperationDTO {
        val groupManager = GroupManagerFactory.createManager(context)
        val encryptUpdateMessage = GroupEncryption.getCipherUpdateMessage(payload)
        val cipherDTO = GroupCipherDTO(encryptUpdateMessage)
        val response : GroupCipherDTO = when(isChannel){
            false -> groupManager.updateGroupV2(cipherDTO)!!
            true -> groupManager.updateChannel(cipherDTO)!!
        }
        return GroupEncryption.decryptContentWithSignalingKey(response.content)
    }

    /**
     * Every exception, including network failures, is caught and turned into false. Callers
     * therefore decide for themselves whether a failed leave is an error.
     */
    @Throws(IOException::class, GroupMessageFailureException::class)
    fun sendLeaveMessage(context: Context, cipherDTO: GroupCipherDTO,isChannel: Boolean): Boolean {
        try {
            val groupManager = GroupManagerFactory.createManager(context)
            when(isChannel){
                false -> groupManager.leaveGroupV2(cipherDTO)
                true -> groupManager.leaveChannel(cipherDTO)
            }
            return true
        }catch (e : Exception){
            return false
        }
    }

    /**
     * Activation failures are also reported as false instead of being thrown. create turns false
     * into cleanup followed by an IOException.
     */
    @Throws(IOException::class, GroupMessageFailureException::class)
    fun sendActivationMessage(context: Context, cipherDTO: GroupCipherDTO): Boolean {
        try {
            val groupManager = GroupManagerFactory.createManager(context)
            groupManager.setActiveGroupV2(cipherDTO)
            return true
        }catch (e : Exception){
            return false
        }
    }


    /**
     * NewGroup/ NewChannel Process
     */
    @Throws(IOException::class)
    fun create(
        context: Context,
        initiateMembers :Set<Recipient>,
        image: Bitmap?,
        groupName :String,
        database: SQLiteDatabase,
        existingID :String,
        isChannel :Boolean,
        isRestricted:Boolean): GroupActionResult {
        // Allocates a fresh local id and encodes it in channel or group form. The reduced form of
        // this id is what goes to the server, while the full form is used locally.
        val generatedNewId =  GroupUtil.getEncodedIdChannelOrGroup(groupDatabase.allocateGroupId(), isChannel)
        var groupV2MembersList = initiateMembers.map { it.address }
        // Member addresses are collected into a set before the member map is built, so duplicate
        // recipients collapse into a single entry.
        var groupV2MembersListOfHashMap: HashMap<String, GroupMember> =  getGroupsMap(context, groupV2MembersList.toMutableSet(),isRestricted)
        // The admin list is derived from existingID, which the caller passes through unchanged as
        // oldGroupId.
        var adminsList: Set<String> = getAdminsMap(context, existingID,isChannel,isRestricted)
        val encryptCreateMessage = GroupEncryption.getCipherCreateMessage(
            GroupUtil.getReducedGroupOrChannelId(generatedNewId),
            groupName,
            image,
            groupV2MembersListOfHashMap,
            adminsList.toList(),
            existingID,
            isChannel,
            isRestricted)
        val cipherDTO = GroupCipherDTO(encryptCreateMessage)
        // The server must accept the creation before anything is stored locally. If this call
        // throws, no local group record exists yet.
        val response = sendCreateMessage(context, cipherDTO,isChannel)
        val groupImage =  BitmapUtil.toByteArray(image)
        // The local group is built from the server response, not from the request, so it reflects
        // the membership the server accepted.
        val recipient = localGroupCreate(context,groupImage,groupName,response,generatedNewId!!,null)!!
        // Profiles for the new group recipient are fetched right away, before activation and
        // before the creation message is stored.
        RetrieveProfileJob(recipient, true).handleProfileFetch(recipient,context,true, emptyList(), false)
        // Channels are not activated with member keys
        if(!isChannel){
            // Member keys are generated from response.allMembers, the membership confirmed by the
            // server, not from initiateMembers.
            val keyGroupMembers = GroupEncryption.getKeyGenerateGroupMembers(context, response.allMembers, generatedNewId)
            val encryptActiveMessage = GroupEncryption.getCipherActivationMessage(
                GroupUtil.getReducedGroupOrChannelId(generatedNewId),
            keyGroupMembers)
            // Without activation the members get no keys, so the group is not kept and creation fails.
            if (!sendActivationMessage(context, GroupCipherDTO(encryptActiveMessage))) {
                // The local group record is removed before throwing. Because of that, no creation
                // message is stored and the caller never receives the new id.
                groupDatabase.removeGroupV2(generatedNewId)
                throw IOException("Group activation failed")
            }
        }
        // The creation message is recorded only after all earlier steps have succeeded, so its id
        // marks a completed create.
        val messageID = createStoreMessage(context, response, "", null,GroupActionTypes.CREATE,database,isChannel)
        return GroupActionResult(context,messageID,generatedNewId)
    }

    @Throws(IOException::class)
    fun addOrRemoveMember(
        context: Context,
        groupID: String,
        updatedMembersList: List<String>,
        isAddMember: Boolean,
        updateGroupInfo: (Context, String, GroupOperationDTO, String?, ByteArray?, SQLiteDatabase) -> Unit,
        database: SQLiteDatabase,
        isRestricted :Boolean): GroupActionResult {
        // Each listed user becomes a non-admin GroupMember. In a restricted group every permission
        // flag starts as false, for example GroupPermission(false, false, false, false). In an
        // unrestricted group the permission is null.
        var groupV2MembersListOfHashMap: HashMap<String, GroupMember> =  hashMapOf()
        updatedMembersList.forEach{
            val value = GroupMember(it, false, false, when(isRestricted){
                false -> null
                true -> GroupPermission(false, false, false, false)
            })
            groupV2MembersListOfHashMap[it] = value
        }
        val isChannel = Address.fromSerialized(groupID).isChannel()
        // Keys are only generated for members added to a group, not to a channel
        val keyGroupMembers : HashMap<String, GroupMemberKeys> =
            if(isAddMember && !isChannel) {
                // For an add to a group, keys are generated for exactly the users in this request.
                // Removals and channel adds send an empty key map.
                GroupEncryption.getKeyGenerateGroupMembers(
                    context,
                    groupV2MembersListOfHashMap,
                    groupID
                )
            } else{ hashMapOf() }
        val groupAction = if(isAddMember) GroupActionTypes.ADD.value else GroupActionTypes.REMOVE.value
        // The same list fills either the added or the removed field, and the other field is sent
        // empty. The server result, not this request, drives the local update and the stored
        // message.
        val updateMessage = GroupOperationDTO.Builder(GroupUtil.getReducedGroupOrChannelId(groupID), groupAction)
            .withAddedMembers(if(isAddMember) updatedMembersList else emptyList())
            .withRemovedMembers(if(isAddMember) emptyList() else updatedMembersList)
            .withKeys(keyGroupMembers).build()!!


        val result = sendUpdateMessage(context, updateMessage,isChannel)
        Log.i("GroupOutgoingMessageProcessor", "GroupV2 process add or remove members")
        // The title and avatar arguments are null because this action changes only membership.
        updateGroupInfo(context, groupID, result, null ,null ,database)
        val messageId =createStoreMessage(context, result, "", getChangedMembers(groupAction,result), if(isAddMember) GroupActionTypes.ADD else GroupActionTypes.REMOVE,database,isChannel)
        return GroupActionResult(context,messageId,groupID)
    }

    @Throws(IOException::class)
    fun addOrRemoveAdmins(
        context: Context,
        groupID: String,
        updatedMembersList: List<String>,
        isAddAdmins: Boolean,
        updateGroupInfo: (Context, String, GroupOperationDTO, String?, ByteArray?, SQLiteDatabase) -> Unit,
        database: SQLiteDatabase,
        isRestricted : Boolean
        ): GroupActionResult {
        // The action value picks the admin direction, and the list goes into the matching added or
        // removed field.
        val groupAction = if(isAddAdmins) GroupActionTypes.ADDED_ADMIN.value else GroupActionTypes.REMOVED_ADMIN.value
        val isChannel = Address.fromSerialized(groupID).isChannel()

        val updateMessage = GroupOperationDTO.Builder(GroupUtil.getReducedGroupOrChannelId(groupID), groupAction)
            .withAddedAdmins(if(isAddAdmins) updatedMembersList else emptyList())
            .withRemovedAdmins(if(isAddAdmins) emptyList() else updatedMembersList)
            .withRestricted(isRestricted)
            .build()!!

        val result = sendUpdateMessage(context, updateMessage,isChannel)
        Log.i("GroupOutgoingMessageProcessor", "GroupV2 process add or remove admins")
        updateGroupInfo(context, groupID, result, null ,null ,database)
        // getChangedMembers receives the real admin action value, but the stored message is tagged
        // UNKNOWN.
        val messageId =createStoreMessage(context, result, "", getChangedMembers(groupAction,result), GroupActionTypes.UNKNOWN,database,isChannel)
        return GroupActionResult(context,messageId,groupID)
    }


    @Throws(IOException::class)
    fun titleUpdate(context: Context,groupID: String,groupName: String?,updateGroupInfo: (Context, String, GroupOperationDTO, String?, ByteArray?, SQLiteDatabase) -> Unit,
                            database: SQLiteDatabase): GroupActionResult {
        val isChannel = Address.fromSerialized(groupID).isChannel()
        val groupAction = GroupActionTypes.TITLE_UPDATE
        val updateMessage = GroupOperationDTO.Builder(GroupUtil.getReducedGroupOrChannelId(groupID), groupAction.value)
            .withTitle(groupName?:"")
            .build()!!
        val result = sendUpdateMessage(context, updateMessage,isChannel)
        Log.i("GroupOutgoingMessageProcessor", "GroupV2 process title update Title : "+result.title )
        // The title saved locally is the one echoed back by the server, not the argument that was
        // sent.
        updateGroupInfo(context, groupID, result, result.title ,null ,database)
        val messageID = createStoreMessage(context, result, "", getChangedMembers(groupAction.value,result), groupAction,database,isChannel)
        return GroupActionResult(context,messageID,groupID)
    }

    @Throws(IOException::class)
    fun createPin(context: Context,groupID: String,pinTimestamp: List<Long>,updateGroupInfo: (Context, String, GroupOperationDTO, String?, ByteArray?, SQLiteDatabase) -> Unit,database: SQLiteDatabase): GroupActionResult {
        val isChannel = Address.fromSerialized(groupID).isChannel()
        val groupAction = GroupActionTypes.CREATE_PIN
        // The pin timestamps identify which messages are pinned. createPin and deletePin build
        // identical requests except for the action value.
        val updateMessage = GroupOperationDTO.Builder(GroupUtil.getReducedGroupOrChannelId(groupID), groupAction.value)
            .withPinMessageTimestamp(pinTimestamp)
            .build()!!
        val result = sendUpdateMessage(context, updateMessage,isChannel)
        Log.i("GroupOutgoingMessageProcessor", "GroupV2 process create pin message : "+pinTimestamp )
        // The server's title is passed to the local update along with the pin result.
        updateGroupInfo(context, groupID, result, result.title ,null ,database)
        val messageID = createStoreMessage(context, result, "", getChangedMembers(groupAction.value,result), groupAction,database,isChannel)
        return GroupActionResult(context,messageID,groupID)

    }

    @Throws(IOException::class)
    fun deletePin(context: Context,groupID: String,pinTimestamp: List<Long>,updateGroupInfo: (Context, String, GroupOperationDTO, String?, ByteArray?, SQLiteDatabase) -> Unit,database: SQLiteDatabase): GroupActionResult {
        val isChannel = Address.fromSerialized(groupID).isChannel()
        val groupAction = GroupActionTypes.DELETE_PIN
        val updateMessage = GroupOperationDTO.Builder(GroupUtil.getReducedGroupOrChannelId(groupID), groupAction.value)
            .withPinMessageTimestamp(pinTimestamp)
            .build()!!
        val result = sendUpdateMessage(context, updateMessage,isChannel)
        Log.i("GroupOutgoingMessageProcessor", "GroupV2 process delete pin message : "+pinTimestamp )
        updateGroupInfo(context, groupID, result, result.title ,null ,database)
        val messageID = createStoreMessage(context, result, "", getChangedMembers(groupAction.value,result), groupAction,database,isChannel)
        return GroupActionResult(context,messageID,groupID)
    }

    @Throws(IOException::class)
    fun avatarUpdate(context: Context, groupID: String, avatar: ByteArray?, updateGroupInfo: (Context, String, GroupOperationDTO, String?, ByteArray?, SQLiteDatabase) -> Unit,
                             database: SQLiteDatabase): GroupActionResult {
        val isChannel = Address.fromSerialized(groupID).isChannel()
        val groupAction = GroupActionTypes.AVATAR_UPDATE
        val updateMessage = GroupOperationDTO.Builder(GroupUtil.getReducedGroupOrChannelId(groupID), groupAction.value)
            .withAvatar(avatar)
            .build()!!
        val result = sendUpdateMessage(context, updateMessage,isChannel)
        Log.i("GroupOutgoingMessageProcessor", "GroupV2 process avatar update")
        updateGroupInfo(context,groupID,result,null,avatar?: byteArrayOf(),database)
        val messageID = createStoreMessage(context, result, "", getChangedMembers(groupAction.value,result), groupAction,database,isChannel)
        return GroupActionResult(context,messageID,groupID)
    }

    @Throws(IOException::class)
    internal fun leave(context: Context, groupId: String, localOnly: Boolean) {
        val isChannel = Address.fromSerialized(groupId).isChannel()
        // Only the local chat is deleted, nothing is sent to the server
        if (localOnly) {
            ApplicationDependencies.getJobManager().add(DeleteChatJob(
                HashSet<Long>(),
                true,
                6,
                HashSet<String>(),
                false,
                HashSet<String>(),
                GroupUtil.getExtendedId(groupId,isChannel)
            ))
            return
        }
        val group :Optional<GroupDatabase.GroupRecord> = groupDatabase.getGroup(groupId)
        // If no local record exists, the method returns silently. Nothing is sent and no chat
        // deletion is queued.
        if(!group.isPresent) return
        // newAdminForLeave picks the users to promote as this member leaves, and they are sent as
        // added admins.
        val adminList: List<String> = newAdminForLeave(context, group.get())
        val updatedMap :HashMap<String,GroupPermission>? = when {
            // Only a restricted group with at least one successor gets explicit admin permissions.
            // The first successor receives every flag as true. For example, successors ["a","b"]
            // give the map {"a" -> all true}, and "b" gets no entry.
            group.get().isRestricted && adminList.isNotEmpty() -> {
                val selectedAdmin :String = adminList[0]
                val adminPermission = GroupPermission(true,true,true,true)
                hashMapOf(selectedAdmin to adminPermission)
            }else -> null
        }
        val updateMessage = GroupOperationDTO.Builder(GroupUtil.getReducedGroupOrChannelId(groupId), GroupActionTypes.LEAVE_GROUP.value)
            .withAddedAdmins(adminList)
            .withRestricted(group.get().isRestricted)
            .withUpdatedAdminPermissions(updatedMap)
            .build()
        val encryptUpdateMessage = GroupEncryption.getCipherUpdateMessage(updateMessage!!)
        val cipherDTO = GroupCipherDTO(encryptUpdateMessage)
        // A leave goes through sendLeaveMessage rather than sendUpdateMessage, so no decrypted
        // result comes back and updateGroupInfo is not called.
        val result = sendLeaveMessage(context,cipherDTO,isChannel)
        // The local chat is deleted only after the server confirms the leave. A failure throws and
        // leaves local data as it was.
        if(!result) throw IOException()
        ApplicationDependencies.getJobManager().add(DeleteChatJob(
            HashSet<Long>(),
            true,
            6,
            HashSet<String>(),
            false,
            HashSet<String>(),
            updateMessage.getExtendedId(isChannel)
        ))
    }

    /**
     * Unlike most methods here, every failure is caught and reported as message id -1 instead of
     * being thrown.
     */
    fun permissionUpdate(context: Context, groupID: String, groupPermission: GroupPermission, updateGroupInfo: (Context, String, GroupOperationDTO, String?, ByteArray?, SQLiteDatabase) -> Unit,
                             database: SQLiteDatabase):GroupActionResult {
        try {
            val isChannel = Address.fromSerialized(groupID).isChannel()
            val groupAction = GroupActionTypes.PERMISSION_UPDATE
            val updateMessage = GroupOperationDTO.Builder(GroupUtil.getReducedGroupOrChannelId(groupID), groupAction.value)
                .withPermission(groupPermission)
                .build()!!
            val result        = sendUpdateMessage(context, updateMessage,isChannel)
            Log.i("GroupOutgoingMessageProcessor", "GroupV2 process avatar update")

            // This is computed before updateGroupInfo is called, so anything it reads from stored
            // group state has not yet been changed by that callback. The result is passed to
            // createStoreMessage.
            val permissionChange = getPermissionChange(context, groupID, groupPermission)
            updateGroupInfo(context, groupID, result, null, null, database)

            val messageID = createStoreMessage(context, result, "", getChangedMembers(groupAction.value,result), groupAction,database,permissionChange,isChannel)
            return GroupActionResult(context, messageID, groupID)
        } catch (e: Exception) {
            e.printStackTrace()
            return GroupActionResult(context, -1, groupID)
        }
    }

    fun adminPermissionUpdate(
        context: Context,
        groupID: String,
        adminsList: HashMap<String,GroupPermission>?,
        updateGroupInfo: (Context, String, GroupOperationDTO, String?, ByteArray?, SQLiteDatabase) -> Unit,
        database: SQLiteDatabase):GroupActionResult {
        try {
            val groupAction = GroupActionTypes.UPDATE_ADMIN_PERMISSION
            // The request is always marked restricted and always sent through the group endpoint
            // (isChannel false). The permission map may be null.
            val updateMessage = GroupOperationDTO.Builder(GroupUtil.getReducedGroupOrChannelId(groupID), groupAction.value)
                .withRestricted(true)
                .withUpdatedAdminPermissions(adminsList)
                .build()!!
            val result= sendUpdateMessage(context,updateMessage,false)
            Log.i("GroupOutgoingMessageProcessor", "GroupV2 process admin permission update")
            // The extended id is rebuilt from the server result in group form and used to look up
            // the restricted permission change before the local update.
            val groupExtendedID = result.getExtendedId(false)
            val adminsPermissionMap = result.adminsPermissions
            val permissionChangeRestricted = getRestrictedGroupPermissionChange(context,groupExtendedID,adminsPermissionMap)
            updateGroupInfo(context, groupID, result, null, null, database)

            val messageID = createStoreMessage(context, result, "", getChangedMembers(groupAction.value,result), groupAction,database,false,permissionChangeRestricted)
            return GroupActionResult(context, messageID, groupID)
        }catch (e : Exception){
            if(e is GroupMessageFailureException){
                // Only the first error type is checked. If it matches the invalid-authorization
                // ordinal while the app is visible, a permission-denied toast is posted on the
                // main thread.
                val errorCode = e.errorType[0]
                if(errorCode == ErrorType.INVALID_AUTHORIZATION_ATTEMPT.ordinal && ApplicationContext.getInstance(context).isAppVisible){
                    Util.runOnMain {
                        Toast.makeText(context, R.string.GroupErrorManager_permission_denied, Toast.LENGTH_SHORT).show()
                    }
                }
            }
            e.printStackTrace()
            // Every failure, with or without a toast, ends with message id -1.
            return GroupActionResult(context, -1, groupID)
        }
    }

    @Throws(IOException::class)
    fun multipleLeave(context: Context, list: List<String>) {
        val leftGroupIds: MutableList<String> = mutableListOf()
        list.forEach { groupID ->
            val group :Optional<GroupDatabase.GroupRecord> = groupDatabase.getGroup(groupID)
            // An id with no local record is skipped, but it still counts against the size check at
            // the end.
            if(!group.isPresent) return@forEach
            val isChannel = Address.fromSerialized(groupID).isChannel()
            val adminList: List<String> = newAdminForLeave(context, group.get())
            val updatedMap :HashMap<String,GroupPermission>? = when {
                group.get().isRestricted && adminList.isNotEmpty() -> {
                    val selectedAdmin :String = adminList[0]
                    // As in leave, a restricted group gives its first successor admin every
                    // permission.
                    val adminPermission = GroupPermission(true,true,true,true)
                    hashMapOf(selectedAdmin to adminPermission)
                }else -> null
            }
            val updateMessage = GroupOperationDTO.Builder(
                GroupUtil.getReducedGroupOrChannelId(groupID), GroupActionTypes.LEAVE_GROUP
                    .value)
                .withAddedAdmins(adminList)
                .withUpdatedAdminPermissions(updatedMap)
                .withRestricted(group.get().isRestricted)
                .build()
            val encryptUpdateMessage = GroupEncryption.getCipherUpdateMessage(updateMessage!!)
            val sendLeaveMessage = sendLeaveMessage(context, GroupCipherDTO(encryptUpdateMessage),isChannel)
            // An id is collected only when the server accepts the leave. Groups whose request
            // failed keep all their local data.
            if (sendLeaveMessage) {
                leftGroupIds.add(groupID)
            }
        }
        // Successful leaves are removed directly from the group database, the group caches and the
        // threads, instead of through a DeleteChatJob as in leave.
        groupDatabase.removeGroupsV2(leftGroupIds)
        GroupCache.deleteGroupKeys(leftGroupIds.toSet())
        GroupCache.deleteGroupHistories(leftGroupIds.toSet())
        GroupCache.deleteGroupPermissions(leftGroupIds.toSet())
        GroupCache.deleteRestrictedGroupPermissions(leftGroupIds.toSet())
        // Thread ids are looked up by the group ids that were left. The !! assertion requires that
        // lookup to return non-null.
        val ids = threadDatabase.getThreadIdForAddresses(leftGroupIds)
        threadDatabase.deleteConversation(ids!!.toSet())

        // The method throws after cleanup has already run for the successful ids. For example,
        // with three ids where one is missing locally and two leave successfully, those two are
        // fully removed and an IOException still follows because 2 != 3.
        if (leftGroupIds.size != list.size) throw IOException()
    }

    companion object

}
