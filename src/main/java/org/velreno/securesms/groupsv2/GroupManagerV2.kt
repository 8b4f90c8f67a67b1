/*
 * Routes group sends, receives and sync work to four shared processor instances, and applies group
 * state from the server to the local database. Outgoing updates run inside a database transaction;
 * any failure is reported and turned into a result of -1. updateGroupInfo is handed to the
 * processors as a callback, and it writes members, permissions, title and avatar only when the
 * incoming history count is newer than the stored one. GroupCache sits in front of the group
 * database for history counts, the V2 flag, keys and permissions: reads fill the cache on a miss,
 * and deleteGroupForLocal clears entries. getGroupInfo fetches and decrypts a group from the
 * server, then either refreshes a known group or creates an unknown one locally.
 */
package org.velreno.securesms.groupsv2

import android.app.Application
import android.content.Context
import java.io.IOException
import java.security.Key
import javax.crypto.spec.SecretKeySpec
import net.sqlcipher.database.SQLiteDatabase
import org.velreno.securesms.IncomingMessageComponets.IncomingMessage
import org.velreno.securesms.database.Address
import org.velreno.securesms.database.DatabaseFactory
import org.velreno.securesms.database.GroupDatabase
import org.velreno.securesms.dependencies.ApplicationDependencies
import org.velreno.securesms.logging.Log
import org.velreno.securesms.pinnedmessage.PinnedMessageManager
import org.velreno.securesms.push.GroupManagerFactory
import org.velreno.securesms.recipients.Recipient
import org.velreno.securesms.util.DatabaseTransactionController
import org.velreno.securesms.util.ExceptionHandlerUtil
import org.velreno.securesms.util.GroupUtil
import org.velreno.securesms.util.TextSecurePreferences
import org.whispersystems.signalservice.api.push.SignalServiceAddress
import org.whispersystems.signalservice.internal.push.GroupOperationDTO
import org.whispersystems.signalservice.internal.push.GroupPermission
import org.whispersystems.signalservice.internal.push.OutgoingPushMessageList
import org.whispersystems.signalservice.internal.push.exceptions.GroupMessageFailureException

class GroupManagerV2 {
    companion object {
        @JvmField
        val groupIncomingMessageProcessor: GroupIncomingMessageProcessor = GroupIncomingMessageProcessor()
        @JvmField
        val groupOutgoingMessageProcessor: GroupOutgoingMessageProcessor = GroupOutgoingMessageProcessor()
        @JvmField
        val groupSyncMessageProcessor: GroupSyncMessageProcessor = GroupSyncMessageProcessor()
        @JvmField
        val groupInfoSync: GroupInfoSync = GroupInfoSync()
        /**
         * Both getters run on every access, so each use fetches the application and the group
         * database again rather than holding a reference.
         */
        val appContext: Application get() = ApplicationDependencies.getApplication()
        val groupDatabase: GroupDatabase get() = DatabaseFactory.getGroupDatabase(appContext)

        @JvmStatic
        @Throws(IOException::class)
        fun processOutgoingMessage(context: Context, recipient: SignalServiceAddress, timestamp: Long, plaintext: ByteArray, silent: Boolean, flags: Int): List<OutgoingPushMessageList> {
            // This is an ordinary group send, neither to our own devices nor unencrypted.
            return groupOutgoingMessageProcessor.processMessage(context, recipient, timestamp, plaintext, silent, flags, false, false)
        }

        @JvmStatic
        fun processOutgoingUpdateMessageBase(context: Context, groupId: String?, members: List<String>?, actionTypes: GroupActionTypes, silent: Boolean, groupPermissionRestricted: HashMap<String, GroupPermission>? = null, pinnedInfo: List<Long?>? = null): GroupActionResult {
            // Fills the arguments it lacks with nulls, an empty oldGroupId and a default
            // GroupPermission before delegating.
            return processOutgoingUpdateMessage(context, groupId, members, null, null, null, actionTypes, "", GroupPermission(), silent, groupPermissionRestricted, pinnedInfo)
        }

        @JvmStatic
        fun processOutgoingUpdateMessage(context: Context, groupId: String?, members: List<String>?, pendingMembers: Set<Recipient>?,
                                         title: String?, avatar: ByteArray?, actionTypes: GroupActionTypes, oldGroupId: String, permission: GroupPermission,
                                         silent: Boolean, adminsPermission: HashMap<String, GroupPermission>? = null, pinnedInfo: List<Long?>? = null): GroupActionResult {

            var groupActionResult: GroupActionResult
            // Only the ADD and ADDED_ADMIN action values set this flag, which is passed on to the
            // processor unchanged.
            val isAdmin = actionTypes.value == GroupActionTypes.ADD.value || actionTypes.value == GroupActionTypes.ADDED_ADMIN.value

            // Returns early without opening the database when an ADD or ADDED_ADMIN call has an
            // empty but non-null member list. For example, members = emptyList() and groupId = "g"
            // give GroupActionResult(context, -1, "g"). A null member list does not take this
            // path.
            if(isAdmin && members!=null && members.isEmpty() && groupId != null)
                return GroupActionResult(context, -1, groupId)

            var db: SQLiteDatabase? = null
            try {
                db = DatabaseFactory.getWritableDatabase(context)
                // The database returned by setBeginTransaction replaces the original reference and
                // is used from here on. The db!! below relies on this value being non-null.
                db = DatabaseTransactionController.setBeginTransaction(db)
                // updateGroupInfo is passed as the callback that writes the resulting group state.
                // Null entries in pinnedInfo are dropped, and silent is forwarded as isRestricted.
                groupActionResult = groupOutgoingMessageProcessor.processUpdateMessage(context, groupId, members, pendingMembers, title, avatar,
                        actionTypes, this::updateGroupInfo, isAdmin, db!!, oldGroupId,
                        permission, isRestricted = silent, adminPermissions = adminsPermission, pinTimestamp = pinnedInfo?.filterNotNull())
            } catch (e: Exception){
                // Any exception is reported here and yields a -1 result, using groupId or an empty
                // string when groupId is null.
                GroupErrorManager.handleErrorOutgoingGroupUpdate(context, e)
                groupActionResult = GroupActionResult(context, -1, groupId ?: "")
            }finally {
                // Runs whether or not processing threw. If getWritableDatabase itself failed, db
                // is still null and both calls are skipped.
                db?.setTransactionSuccessful()
                db?.endTransaction()
            }
            return groupActionResult
        }

        @JvmStatic
        @Throws(IOException::class)
        fun processSyncOutgoingMessage(context: Context, recipient: SignalServiceAddress, timestamp: Long, plaintext: ByteArray, silent: Boolean, flags: Int): List<OutgoingPushMessageList> {
            // Same as processOutgoingMessage, but sent to our own devices.
            return groupOutgoingMessageProcessor.processMessage(context, recipient, timestamp, plaintext, silent, flags, sendToSelf = true, noEncrypt = false)
        }

        @JvmStatic
        fun processSyncUpdateMessage(context: Context, incomingMessage: IncomingMessage, transaction: SQLiteDatabase): Long {
            // Uses the same updateGroupInfo callback as incoming updates. The caller owns the
            // transaction, and the returned Long comes straight from the processor.
            return groupSyncMessageProcessor.processSyncUpdateMessage(context, incomingMessage, this::updateGroupInfo, false, transaction)
        }

        @Throws(IOException::class)
        fun processIncomingMessage(context: Context, cipherContent: ByteArray, source: String?): ByteArray? {
            // This method has no @JvmStatic, so Java callers must reach it through Companion.
            // source may be null.
            return groupIncomingMessageProcessor.processMessage(context, cipherContent, source)
        }

        @JvmStatic
        fun processIncomingUpdateMessage(context: Context, incomingMessage: IncomingMessage, transaction: SQLiteDatabase): Long {
            return groupIncomingMessageProcessor.processUpdateMessage(context, incomingMessage, this::updateGroupInfo, false, transaction)
        }

        fun processIncomingUpdateMessageDecrypt(context: Context, content: ByteArray, source: String): ByteArray {
            return groupIncomingMessageProcessor.processUpdateMessageDecrypt(context, content, source, false)
        }

        @JvmStatic
        fun processGroupInfoSync(context: Context, groupId: String) {
            try {
                // The sync request hands the fetched state to updateGroupInfo.
                groupInfoSync.syncRequest(context, groupId, this::updateGroupInfo)
            } catch (ex: GroupMessageFailureException) {
                // errorType holds integers that are compared with ErrorType ordinals, so the match
                // depends on the declaration order of ErrorType. Only these two error types remove
                // the group locally; other failure types are swallowed.
                if (ex.errorType.contains(ErrorType.GROUP_DOES_NOT_EXIST.ordinal) ||
                        ex.errorType.contains(ErrorType.UN_AUTHORIZED_ATTEMPT.ordinal)
                ) {
                    deleteGroupForLocal(groupId)
                }
            } catch (ex: Exception) {
                // Any other exception is printed and swallowed, so callers never see a sync
                // failure.
                ex.printStackTrace()
            }
        }

        /**
         * Locks on the companion object, so calls from the processors and from getGroupInfo run
         * one at a time.
         */
        @Synchronized
        internal fun updateGroupInfo(context: Context, groupId: String?, groupOperationDTO: GroupOperationDTO, title: String?, avatar: ByteArray?, dbTransaction: SQLiteDatabase?) {

            // Members are taken from the keys of the allMembers map, and admins from the admins
            // list.
            val membersManagedList = groupOperationDTO.allMembers.keys.map { Address.fromSerialized(it) }.toMutableList()
            val moderatorsMembersManagedList : MutableList<Address> = groupOperationDTO.admins.map { Address.fromSerialized(it) }.toMutableList()
            // When a transaction is given, dbObject is that same transaction; otherwise it is a
            // fresh writable database. As a result, every "dbTransaction ?: dbObject" below
            // resolves to dbObject, and writes without a transaction go straight to the database.
            val dbObject: SQLiteDatabase? = dbTransaction?: if(dbTransaction == null)
                DatabaseFactory.getWritableDatabase(context) else null

            val actionType = groupOperationDTO.actionType
            // Takes the history count from the cache, or else from the stored group and caches it.
            // If the group is not stored at all, the method returns without writing anything, even
            // for CREATE.
            val groupHistory = GroupCache.getGroupHistory(groupId) ?: run {
                val groupDatabaseOptional = DatabaseFactory.getGroupDatabase(context).getGroup(groupId)
                if (groupDatabaseOptional.isPresent) {
                    val history = groupDatabaseOptional.get().historyCount
                    GroupCache.setGroupHistory(groupId, history)
                    history
                } else {
                    return
                }
            }

            // For CREATE, the permission is stored whether or not the history count is newer, and
            // only when it is non-null.
            if (actionType == GroupActionTypes.CREATE.value) {
                (groupOperationDTO.permission ?: null)?.let {
                    groupDatabase.setPermission(dbTransaction ?: dbObject, groupId, groupOperationDTO.permission)
                }
                groupIncomingMessageProcessor.sendCallSettings(groupOperationDTO, false)
            }

            // Only a strictly newer history count is applied. With a cached count of 5, an update
            // carrying 5 is ignored, while one carrying 6 is written and the cache becomes 6.
            if (groupHistory < groupOperationDTO.historyCount) {
                // The database and the cache are updated together, so the next call compares
                // against the new count.
                groupDatabase.setHistoryCount(dbTransaction ?: dbObject, groupId, groupOperationDTO.historyCount)
                GroupCache.setGroupHistory(groupId, groupOperationDTO.historyCount)
                // Replaces the admin and member lists as a whole with the lists carried by this
                // update.
                groupDatabase.updateAdminAndMembers(dbTransaction ?: dbObject, groupId, moderatorsMembersManagedList, membersManagedList)

                // The group-wide permission is applied only for PERMISSION_UPDATE or UNKNOWN
                // actions.
                if (actionType == GroupActionTypes.PERMISSION_UPDATE.value || actionType == GroupActionTypes.UNKNOWN.value) {
                    (groupOperationDTO.permission ?: null)?.let {
                        groupDatabase.setPermission(dbTransaction ?: dbObject, groupId, groupOperationDTO.permission)
                    }
                    groupIncomingMessageProcessor.sendCallSettings(groupOperationDTO, false)
                }

                // Per-admin permissions are written whenever present, so sendCallSettings can run
                // more than once for a single update.
                if (groupOperationDTO.adminsPermissions != null) {
                    groupDatabase.setRestrictedGroupPermission(dbTransaction ?: dbObject, groupId, groupOperationDTO.adminsPermissions)
                    groupIncomingMessageProcessor.sendCallSettings(groupOperationDTO, false)
                }
                if (title != null)
                    groupDatabase.updateTitle(dbTransaction ?: dbObject, groupId, title)
                if (avatar != null)
                    // updateAvatar takes no database argument and so runs outside the passed
                    // transaction.
                    groupDatabase.updateAvatar(groupId, avatar)
            }
        }
        /**
         * Removes the database row, the key, history and permission cache entries, and then the
         * conversation thread. An exception is captured, and any steps after the failing one are
         * skipped.
         */
        fun deleteGroupForLocal(groupId: String?) {
            try {
                // local delete
                groupDatabase.removeGroupV2(groupId)

                // remove in cache
                GroupCache.deleteGroupKey(groupId)
                GroupCache.deleteGroupHistory(groupId)
                GroupCache.deleteGroupPermission(groupId)

                // remove from chat screen
                GroupMessageProcessor.threadDatabase.deleteConversation(GroupMessageProcessor.threadDatabase.getThreadIdForAddress(Address.fromSerialized(groupId)))

            } catch (ex: java.lang.Exception) {
                ExceptionHandlerUtil.captureException(ex)
            }
        }

        fun isGroupV2(context: Context, groupId: String?): Boolean {
            // Checks the cache first. On a miss, an absent group throws a RuntimeException;
            // otherwise its isV2 flag is cached. By the return, type is non-null.
            var type = GroupCache.isGroupV2(groupId)
            if(type == null) {
                val result = DatabaseFactory.getGroupDatabase(context).getGroup(groupId)
                if (result.isPresent)
                    type = result.get().isV2
                else
                    throw RuntimeException("Group is not present !!")
                GroupCache.setGroupV2(groupId, type)
            }
            return type!!
        }

        @JvmStatic
        fun getGroupInfo(context: Context, groupId: String, isUnknownGroup: Boolean) {
            // The server is queried with the reduced group id. A GroupMessageFailureException ends
            // the method silently.
            val groupsV2Manager = GroupManagerFactory.createManager(context)

            val signalGroupDetails = try{
                groupsV2Manager.groupInfoV2(GroupUtil.getReducedGroupOrChannelId(groupId))
            } catch (ex: GroupMessageFailureException){
                return
            }

            val cipherContent = signalGroupDetails.content
            // The content is decrypted with the signaling key into the same operation object that
            // updateGroupInfo consumes.
            val groupContent = GroupEncryption.decryptContentWithSignalingKey(cipherContent)

            val myKeyEncoded = GroupEncryption.stringToKey(groupContent.myKey).encoded
            // The stored key string becomes AES key bytes, and handleMyKey may return null, which
            // the block below checks.
            var myKey: Key? = GroupEncryption.handleMyKey(context, null, SecretKeySpec(myKeyEncoded, "AES"))
            try {
                if (myKey == null) {
                    Log.w("GroupManagerV2", "Get group info my key is null, info ignoring...")
                    ExceptionHandlerUtil.captureExtraLog("My key is null $groupId")
                    // Without a key, the fetched info is logged and dropped.
                    return
                }
            } catch (ex: Exception) {
                Log.e("GroupManagerV2", ex.message)
            }
            if (!isUnknownGroup) {
                // A null transaction makes updateGroupInfo open its own writable database.
                updateGroupInfo(context, groupId, groupContent, groupContent.title, groupContent.avatar, null)
                try {
                    val threadId: Long = GroupMessageProcessor.threadDatabase.getThreadIdForAddress(Address.fromSerialized(groupId))
                    // -1 means no thread exists for the group, so fetching pinned messages is
                    // skipped.
                    if (threadId != -1L) {
                        val pinnedMessageManager = PinnedMessageManager()
                        pinnedMessageManager.fetchGroupPinnedInfo(threadId, groupId, groupContent.pinMessageTimestamp, false, context)
                    }
                }catch (ex: Exception) {
                    Log.e("GroupManagerV2", ex)
                }
                // The key is saved to the database and the cache only after the group info has
                // been applied.
                groupDatabase.setKey(null, groupId, GroupEncryption.keyToString(myKey!!))
                GroupCache.setGroupKey(groupId, GroupEncryption.keyToString(myKey))
            } else {
                Log.w("GroupManagerV2", "Message from is unknown group! Group is creating...")
                // An unknown group is created locally from the fetched members, admins, title,
                // restriction flag and key. Its avatar and history count are then set, profile
                // sharing is enabled, and a CREATE message is stored.
                val membersManagedList = groupContent.allMembers.keys.map { Address.fromSerialized(it) }.toMutableList()
                val moderatorsMembersManagedList: MutableList<Address> = groupContent.admins.map { Address.fromSerialized(it) }.toMutableList()
                val groupIdEncoded = GroupEncryption.keyToString(myKey!!)
                GroupMessageProcessor.groupDatabase.create(groupId, groupContent.title, moderatorsMembersManagedList, membersManagedList, null, null, groupIdEncoded, true, 0, groupContent.isRestricted)
                val recipient = Recipient.from(context, Address.fromSerialized(groupId), false)
                GroupMessageProcessor.groupDatabase.updateAvatar(groupId, groupContent.avatar)
                GroupMessageProcessor.groupDatabase.setHistoryCount(null, groupId, groupContent.historyCount)
                GroupMessageProcessor.recipientDatabase.setProfileSharing(recipient, true)
                groupOutgoingMessageProcessor.createStoreMessage(context, groupContent, "", null, GroupActionTypes.CREATE, null, false)
                // Forces the conversation list to refresh so the new group appears.
                ApplicationDependencies.getDatabaseObserver().notifyConversationListForce()
            }
        }

        @JvmStatic
        fun isPermissionAccess(groupRecipient: Recipient, permissionTypes: PermissionTypes): Boolean {
            // Non-group recipients are always allowed.
            if(!groupRecipient.isGroupRecipient) return true
            if (groupRecipient.isRestricted) {
                val permissions = GroupManagerV2.getRestrictedGroupPermission(appContext, groupRecipient.address.serialize())

                // This filter-and-first chain amounts to looking up the local number's entry. A
                // missing entry, or a null value, denies every permission type.
                val permission = permissions?.entries
                    ?.filter { it.key == (TextSecurePreferences.getLocalNumber(appContext)) }
                    ?.toMap()?.entries?.firstOrNull()?.value

                if (permission == null)
                    return false

                when (permissionTypes.value) {
                    PermissionTypes.GROUP_EDIT.value -> {
                        return permission.isEditSettings
                    }

                    PermissionTypes.ADD_MEMBER.value -> {
                        return permission.isAddMember
                    }

                    PermissionTypes.SEND_MESSAGE.value -> {
                        return permission.isSendMessage
                    }

                    // CAN_EDIT_ADMIN is granted only through this restricted-group branch.
                    PermissionTypes.CAN_EDIT_ADMIN.value -> {
                        return permission.isCanManageAdmins
                    }

                    else -> return false
                }

            } else {
                // In unrestricted groups, admins pass every check. Other members use the
                // group-wide permission, and CAN_EDIT_ADMIN returns false for them.
                if (groupRecipient.admins.contains(Recipient.self()))
                    return true
                val groupPermission = getGroupPermission(appContext, groupRecipient.address.serialize())
                return  when(permissionTypes.value){
                    PermissionTypes.GROUP_EDIT.value -> {
                        groupPermission.isEditSettings
                    }
                    PermissionTypes.ADD_MEMBER.value -> {
                        groupPermission.isAddMember
                    }
                    PermissionTypes.SEND_MESSAGE.value -> {
                        groupPermission.isSendMessage
                    } else -> false
                }
            }
        }

        @JvmStatic
        fun getGroupPermission(context: Context, groupId: String?): GroupPermission {
            // Checks the cache first. A group missing from the database is logged, and a default
            // GroupPermission is cached, so later calls skip the database.
            var permissions =  GroupCache.getGroupPermission(groupId)
            if(permissions == null) {
                val groupDb = DatabaseFactory.getGroupDatabase(context)
                val groupDatabaseOptional = groupDb.getGroup(groupId)
                if (groupDatabaseOptional.isPresent) {
                    permissions = groupDatabaseOptional.get().permission
                } else {
                    Log.e("GroupEncryption", "Group is null")
                    permissions = GroupPermission()
                }

                GroupCache.setGroupPermission(groupId,
                    permissions ?: GroupPermission()
                )
            }
            return permissions ?: GroupPermission()
        }

        fun getRestrictedGroupPermission(context: Context?, groupId: String?): Map<String, GroupPermission?> {
            var restrictedGroupPermissions = GroupCache.getRestrictedGroupPermissions(groupId)
            if ( restrictedGroupPermissions == null) {
                val groupDb = DatabaseFactory.getGroupDatabase(context)
                val groupDatabaseOptional = groupDb.getGroup(groupId)
                if (groupDatabaseOptional.isPresent) {
                    // A stored group yields an insertion-ordered map from admin id to permission,
                    // while a missing group yields an empty map. Either result is cached, and the
                    // same instance is returned.
                    restrictedGroupPermissions = linkedMapOf()
                    groupDatabaseOptional.get()?.adminPermissions?.adminPermission?.forEach {
                        restrictedGroupPermissions!![it.id] = it.adminPermission
                    }
                } else {
                    Log.e("GroupEncryption", "Group is null")
                    restrictedGroupPermissions = hashMapOf()
                }
                GroupCache.setRestrictedGroupPermission(
                    groupId,
                    restrictedGroupPermissions
                )
                return restrictedGroupPermissions
            }else{
                return restrictedGroupPermissions
            }
        }
    }

}
