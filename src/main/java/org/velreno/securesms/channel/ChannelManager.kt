/*
 * Routes channel traffic through four shared group processors and keeps local channel state in
 * step with the server. Outgoing, sync and incoming messages are handed to the processors held in
 * the companion, and every update path also passes updateGroupInfo as a callback. That callback
 * writes permission, admins, members, title and avatar into the group database, guarded by a
 * history count kept in GroupCache. getChannelInfo fetches and decrypts channel state, then either
 * feeds it to updateGroupInfo or creates the local group rows. deleteChannelForLocal clears the
 * rows and cache entries when a sync reports the channel gone or access unauthorized.
 */
package org.velreno.securesms.channel

import android.app.Application
import android.content.Context

import java.io.IOException

import net.sqlcipher.database.SQLiteDatabase

import org.velreno.securesms.IncomingMessageComponets.IncomingMessage
import org.velreno.securesms.database.Address
import org.velreno.securesms.database.DatabaseFactory
import org.velreno.securesms.database.GroupDatabase
import org.velreno.securesms.dependencies.ApplicationDependencies
import org.velreno.securesms.groupsv2.ErrorType
import org.velreno.securesms.groupsv2.GroupActionResult
import org.velreno.securesms.groupsv2.GroupActionTypes
import org.velreno.securesms.groupsv2.GroupCache
import org.velreno.securesms.groupsv2.GroupEncryption
import org.velreno.securesms.groupsv2.GroupErrorManager
import org.velreno.securesms.groupsv2.GroupIncomingMessageProcessor
import org.velreno.securesms.groupsv2.GroupInfoSync
import org.velreno.securesms.groupsv2.GroupMessageProcessor
import org.velreno.securesms.groupsv2.GroupOutgoingMessageProcessor
import org.velreno.securesms.groupsv2.GroupSyncMessageProcessor
import org.velreno.securesms.logging.Log
import org.velreno.securesms.pinnedmessage.PinnedMessageManager
import org.velreno.securesms.push.GroupManagerFactory
import org.velreno.securesms.recipients.Recipient
import org.velreno.securesms.util.DatabaseTransactionController
import org.velreno.securesms.util.ExceptionHandlerUtil
import org.velreno.securesms.util.GroupUtil
import org.whispersystems.signalservice.api.push.SignalServiceAddress
import org.whispersystems.signalservice.internal.push.GroupOperationDTO
import org.whispersystems.signalservice.internal.push.GroupPermission
import org.whispersystems.signalservice.internal.push.OutgoingPushMessageList
import org.whispersystems.signalservice.internal.push.exceptions.GroupMessageFailureException

/**
 * All members live in the companion, and the JvmStatic and JvmField markers let Java callers reach
 * most of them as plain statics.
 */
class ChannelManager {

    companion object {
        /**
         * The processors are built once, when the companion is first touched, and every call
         * shares them.
         */
        @JvmField
        val groupIncomingMessageProcessor = GroupIncomingMessageProcessor()
        @JvmField
        val groupOutgoingMessageProcessor = GroupOutgoingMessageProcessor()
        @JvmField
        val groupSyncMessageProcessor = GroupSyncMessageProcessor()
        @JvmField
        val groupInfoSync = GroupInfoSync()

        /**
         * The application is read once when the companion initializes, so ApplicationDependencies
         * must already hold it before ChannelManager is first used.
         */
        @JvmField
        val appContext: Application = ApplicationDependencies.getApplication()
        @JvmField
        val groupDatabase: GroupDatabase = DatabaseFactory.getGroupDatabase(appContext)

        /**
         * Passes false, true as the two trailing flags; processSyncOutgoingMessage differs only in
         * passing true for the first.
         */
        @JvmStatic
        @Throws(IOException::class)
        fun processOutgoingMessage(context: Context, recipient: SignalServiceAddress, timestamp: Long, plaintext: ByteArray, isNoUrgent: Boolean, flag: Int): List<OutgoingPushMessageList> {
            return groupOutgoingMessageProcessor.processMessage(context, recipient, timestamp, plaintext, isNoUrgent, flag, false, true)
        }

        @JvmStatic
        fun processOutgoingUpdateMessage(
            context: Context,
            channelID: String?,
            channelMembers: List<String>?,
            recipientSet: Set<Recipient>?,
            channelTitle: String?,
            channelAvatar: ByteArray?,
            actionTypes: GroupActionTypes,
            oldGroupId: String,
            permission: GroupPermission,
            isAnnouncementChannel: Boolean,
            timestampsHistory: List<Long>?
        ): GroupActionResult {
            // isAdd is set for ADD or ADDED_ADMIN, compared by their value fields, and is
            // forwarded to the processor.
            var isAdd = false
            if (actionTypes.value == GroupActionTypes.ADD.value || actionTypes.value == GroupActionTypes.ADDED_ADMIN.value) {
                isAdd = true
                // An add with a non-null but empty member list returns a -1 result at once and
                // opens no transaction; a null list, or a null channelID, falls through to the
                // full path.
                if (channelMembers != null && channelMembers.isEmpty()) {
                    channelID?.let {
                        return GroupActionResult(context, -1, it)
                    }
                }
            }
            var transactions: SQLiteDatabase? = null
            try {
                transactions = DatabaseFactory.getWritableDatabase(context)
                // The helper returns the database to use, so the begun transaction replaces the
                // first reference.
                transactions = DatabaseTransactionController.setBeginTransaction(transactions)
                // The processor runs inside this transaction and calls back into updateGroupInfo
                // with it, so the callback's writes share the same commit.
                return groupOutgoingMessageProcessor.processUpdateMessage(
                    context,
                    channelID,
                    channelMembers,
                    recipientSet,
                    channelTitle,
                    channelAvatar,
                    actionTypes,
                    this::updateGroupInfo,
                    isAdd,
                    transactions!!,
                    oldGroupId,
                    permission,
                    isAnnouncementChannel,
                    pinTimestamp = timestampsHistory
                )
            } catch (e: Exception) {
                // Announcement channels report errors through ChannelErrorManager and other
                // channels through GroupErrorManager; either way the caller gets -1 with
                // channelID, or an empty string when it is null.
                if (isAnnouncementChannel) {
                    ChannelErrorManager.handleErrorOutgoingGroupUpdate(context, e)
                }else{
                    GroupErrorManager.handleErrorOutgoingGroupUpdate(context, e)
                }
                return GroupActionResult(context, -1, channelID ?: "")
            } finally {
                // This runs after both the normal return and the catch branch, so anything the
                // processor wrote before an exception is committed rather than rolled back; a null
                // reference skips both calls.
                transactions?.setTransactionSuccessful()
                transactions?.endTransaction()
            }
        }

        @JvmStatic
        @Throws(IOException::class)
        fun processSyncOutgoingMessage(context: Context, recipient: SignalServiceAddress, timestamp: Long, plaintext: ByteArray, isNoUrgent: Boolean, flag: Int): List<OutgoingPushMessageList> {
            return groupOutgoingMessageProcessor.processMessage(context, recipient, timestamp, plaintext, isNoUrgent, flag, true, true)
        }

        @JvmStatic
        fun processSyncUpdateMessage(context: Context, incomingMessage: IncomingMessage, transaction: SQLiteDatabase): Long {
            // The caller owns this transaction, and the callback writes into it, so committing or
            // ending it is left to the caller.
            return groupSyncMessageProcessor.processSyncUpdateMessage(context, incomingMessage, this::updateGroupInfo, true, transaction)
        }

        /**
         * Without JvmStatic, Java code reaches this through the Companion instance.
         */
        @Throws(IOException::class)
        fun processIncomingMessage(context: Context, cipherContent: ByteArray, source: String?): ByteArray {
            return groupIncomingMessageProcessor.processMessage(context, cipherContent, source, true)
        }

        @JvmStatic
        fun processIncomingUpdateMessage(context: Context, incomingMessage: IncomingMessage, transaction: SQLiteDatabase): Long {
            return groupIncomingMessageProcessor.processUpdateMessage(context, incomingMessage, this::updateGroupInfo, true, transaction)
        }

        fun processIncomingUpdateMessageDecrypt(context: Context, content: ByteArray, source: String): ByteArray {
            return groupIncomingMessageProcessor.processUpdateMessageDecrypt(context, content, source, true)
        }

        @JvmStatic
        fun processChannelInfoSync(context: Context, groupId: String) {
            // errorType holds enum ordinals; only the two listed errors delete the local channel,
            // and any other failure is printed and swallowed, so callers never see an exception
            // here.
            try {
                groupInfoSync.syncRequest(context, groupId, this::updateGroupInfo, true)
            } catch (e: GroupMessageFailureException) {
                if (e.errorType.contains(ErrorType.GROUP_DOES_NOT_EXIST.ordinal) || e.errorType.contains(ErrorType.UN_AUTHORIZED_ATTEMPT.ordinal)) {
                    deleteChannelForLocal(groupId)
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }

        /**
         * Synchronized on the companion, so two updates cannot interleave the read, compare and
         * write of the history count below.
         */
        @Synchronized
        internal fun updateGroupInfo(context: Context, groupId: String?, groupOperationDTO: GroupOperationDTO, channelTitle: String?, avatarLink: ByteArray?, transactionP: SQLiteDatabase?) {
            val members: MutableList<Address> = groupOperationDTO.allMembers.keys.map { it -> Address.fromSerialized(it) }.toMutableList()
            val admins: MutableList<Address> = groupOperationDTO.admins.map { it -> Address.fromSerialized(it) }.toMutableList()
            // Without a caller transaction, writes go straight to the writable database with no
            // begin or commit; each later "transactionP ?: transaction" picks whichever one is
            // non-null.
            val transaction = if (transactionP == null) {
                DatabaseFactory.getWritableDatabase(context)
            } else {
                null
            }
            var currentGroupHistoryCount = groupOperationDTO.historyCount
            // The cached count wins; otherwise it is read from the group row and cached, and a
            // channel with no row returns with nothing written, leaving creation to
            // getChannelInfo.
            var tempGroupHistoryCount = GroupCache.getGroupHistory(groupId)
            if (tempGroupHistoryCount != null) {
                currentGroupHistoryCount = tempGroupHistoryCount
            } else {
                val groupDB = DatabaseFactory.getGroupDatabase(context).getGroup(groupId)
                if (groupDB.isPresent) {
                    tempGroupHistoryCount = groupDB.get().historyCount
                    currentGroupHistoryCount = tempGroupHistoryCount
                    GroupCache.setGroupHistory(groupId, currentGroupHistoryCount)
                } else {
                    return
                }
            }
            // Permission and call settings are applied on every call, before and regardless of the
            // history check.
            if (groupOperationDTO.permission != null) {
                groupDatabase.setPermission(transactionP ?: transaction, groupId, groupOperationDTO.permission)
            }
            // Apply the call settings carried by the update
            groupIncomingMessageProcessor.sendCallSettings(groupOperationDTO, true)
            // Members, admins, title and avatar change only for a strictly newer count: stored 5
            // with incoming 6 applies and caches 6, while incoming 5 or 4 is skipped.
            if (currentGroupHistoryCount < groupOperationDTO.historyCount) {
                groupDatabase.setHistoryCount(transactionP ?: transaction, groupId, groupOperationDTO.historyCount)
                GroupCache.setGroupHistory(groupId, groupOperationDTO.historyCount)
                groupDatabase.updateAdminAndMembers(transactionP ?: transaction, groupId, admins, members)
                if (channelTitle != null) {
                    groupDatabase.updateTitle(transactionP ?: transaction, groupId, channelTitle)
                }
                if (avatarLink != null) {
                    // updateAvatar takes no transaction argument, so the avatar is written outside
                    // any caller transaction.
                    groupDatabase.updateAvatar(groupId, avatarLink)
                }
            }
            return
        }

        @JvmStatic
        @Throws(IOException::class)
        fun getChannelInfo(context: Context, groupId: String, isCreating: Boolean) {
            val groupManager = GroupManagerFactory.createManager(context)
            // A server-side group failure ends the call silently; other exceptions, including
            // IOException, propagate to the caller.
            val channelChiper = try {
                // The server is queried with the reduced id, while every local lookup below uses
                // the full groupId.
                groupManager.channelInfo(GroupUtil.getReducedGroupOrChannelId(groupId))
            } catch (ignored: GroupMessageFailureException) {
                return
            }
            val channel = GroupEncryption.decryptContentWithSignalingKey(channelChiper.content)
            if (!isCreating) {
                // A null transaction makes updateGroupInfo write directly, so this path commits
                // each step on its own.
                updateGroupInfo(context, groupId, channel, channel.title, channel.avatar, null)
                try {
                    // Failures while finding the thread or fetching pinned messages are only
                    // logged, so the channel info applied above is kept.
                    val threadId = GroupMessageProcessor.threadDatabase.getThreadIdForAddress(Address.fromSerialized(groupId))
                    if (threadId != -1L) {
                        // Pinned messages are only fetched for channels that already have a thread
                        PinnedMessageManager().fetchGroupPinnedInfo(threadId, groupId, channel.pinMessageTimestamp, true, context)
                    }
                } catch (e: Exception) {
                    Log.e("GroupManagerV2", e)
                }
            } else {
                Log.w("GroupManagerV2", "Message from is unknown group! Group is creating...")
                if (channel != null) {
                    val members: MutableList<Address> = channel.allMembers.keys.map { it -> Address.fromSerialized(it) }.toMutableList()
                    val admins: MutableList<Address> = channel.admins.map { it -> Address.fromSerialized(it) }.toMutableList()
                    // The rows are created first, then avatar, history count and profile sharing
                    // are set; GroupCache is not filled here, so the next updateGroupInfo loads
                    // the count from the database.
                    GroupMessageProcessor.groupDatabase.create(groupId, channel.title, admins, members, null, null, null, true, 0, false)
                    val recipient: Recipient = Recipient.from(context, Address.fromSerialized(groupId), false)
                    GroupMessageProcessor.groupDatabase.updateAvatar(groupId, channel.avatar)
                    GroupMessageProcessor.groupDatabase.setHistoryCount(null, groupId, channel.historyCount)
                    GroupMessageProcessor.recipientDatabase.setProfileSharing(recipient, true)
                    // A CREATE message is stored locally, and the list refresh is forced so the
                    // new channel appears.
                    groupOutgoingMessageProcessor.createStoreMessage(context, channel, "", null, GroupActionTypes.CREATE, null, true)
                    ApplicationDependencies.getDatabaseObserver().notifyConversationListForce()
                }
            }
        }

        fun deleteChannelForLocal(channelId: String?){
            // The group row, cached key, history count and permission are removed, then the
            // conversation thread; clearing the cache stops a stale history count from outliving
            // the row.
            try {
                ChannelManager.groupDatabase.removeGroupV2(channelId)
                GroupCache.deleteGroupKey(channelId)
                GroupCache.deleteGroupHistory(channelId)
                GroupCache.deleteGroupPermission(channelId)
                val threadId = GroupMessageProcessor.threadDatabase.getThreadIdForAddress(Address.fromSerialized(channelId))
                GroupMessageProcessor.threadDatabase.deleteConversation(threadId)
            }catch (e: Exception){
                // An exception part way through is only reported, so the steps after it are
                // skipped and not retried.
                ExceptionHandlerUtil.captureException(e)
            }
        }
    }
}
