/*
 * Turns group operations into stored group state and conversation history. It creates group rows,
 * works out which members, admins and permissions changed, and records each change as a group
 * update message. createStoreMessage is the central path. It turns the change set into GroupMap
 * JSON and builds a protobuf GroupContext. It then writes an outgoing MMS row when the local user
 * is the source, or an incoming SMS row otherwise. Permission lookups try GroupCache first, fall
 * back to the GroupDatabase record and cache what they read. The companion holds getter-backed
 * database handles and one lock that serializes message writes.
 */
package org.velreno.securesms.groupsv2

import android.app.Application
import android.content.Context
import com.google.protobuf.ByteString
import java.security.Key
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import net.sqlcipher.database.SQLiteDatabase
import org.velreno.securesms.database.Address
import org.velreno.securesms.database.DatabaseFactory
import org.velreno.securesms.database.GroupDatabase
import org.velreno.securesms.database.MessagingDatabase
import org.velreno.securesms.database.MmsDatabase
import org.velreno.securesms.database.RecipientDatabase
import org.velreno.securesms.database.SmsDatabase
import org.velreno.securesms.database.ThreadDatabase
import org.velreno.securesms.dependencies.ApplicationDependencies
import org.velreno.securesms.groups.GroupMap
import org.velreno.securesms.jobs.DirectoryRefreshJob
import org.velreno.securesms.logging.Log
import org.velreno.securesms.mms.OutgoingGroupMediaMessage
import org.velreno.securesms.recipients.Recipient
import org.velreno.securesms.sms.IncomingGroupMessage
import org.velreno.securesms.sms.IncomingTextMessage
import org.velreno.securesms.util.GroupUtil
import org.velreno.securesms.util.TextSecurePreferences
import org.velreno.securesms.util.Util
import org.velreno.securesms.v2.scenes.group_settings.GroupSettingsActivity
import org.velreno.securesms.v2.scenes.group_settings.GroupSettingsModel
import org.whispersystems.libsignal.util.guava.Optional
import org.whispersystems.signalservice.api.messages.SignalServiceGroup
import org.whispersystems.signalservice.internal.push.AdminPermission
import org.whispersystems.signalservice.internal.push.GroupMember
import org.whispersystems.signalservice.internal.push.GroupOperationDTO
import org.whispersystems.signalservice.internal.push.GroupPermission
import org.whispersystems.signalservice.internal.push.SignalServiceProtos
import org.whispersystems.signalservice.internal.util.Base64
import org.whispersystems.signalservice.internal.util.JsonUtil

/**
 * Base for group processing; its helpers are final and the database handles and lock live in the
 * companion, so every instance and subclass shares them.
 */
abstract class GroupMessageProcessor {
    companion object {
        /**
         * Each getter resolves the application and database again on every access; no reference is
         * kept.
         */
        private val appContext: Application get() = ApplicationDependencies.getApplication()
        val threadDatabase: ThreadDatabase get() = DatabaseFactory.getThreadDatabase(appContext)
        val groupDatabase: GroupDatabase get() = DatabaseFactory.getGroupDatabase(appContext)
        private val smsDatabase: SmsDatabase get() = DatabaseFactory.getSmsDatabase(appContext)
        private val mmsDatabase: MmsDatabase get() = DatabaseFactory.getMmsDatabase(appContext)
        val recipientDatabase: RecipientDatabase get() = DatabaseFactory.getRecipientDatabase(appContext)

        private val lock = Any()
    }

    /**
     * Creates the local group row from an operation and returns the group's Recipient, or null if
     * any step throws; operation is dereferenced with !!, so a null operation also ends in the
     * catch and returns null.
     */
    fun localGroupCreate(context: Context, avatar: ByteArray?, name: String,
                         operation: GroupOperationDTO?, groupId: String,
                         key_: Key?): Recipient? {
        return try {
            // A supplied key is reused; otherwise a fresh group key is generated, and either one
            // is stored in the group row in string form.
            val gkey = key_
                    ?: GroupEncryption.generateGroupKey()
            // Members come from the keys of allMembers, so the GroupMember values in that map are
            // not stored by this call.
            val members = operation!!.allMembers.keys.map { peer -> Address.fromSerialized(peer) }
                    .toMutableList()
            val admins = operation.admins.map { peer -> Address.fromSerialized(peer) }.toMutableList()
            groupDatabase.create(groupId, name, admins, members, null,
                    null, GroupEncryption.keyToString(gkey!!), true,
                    0, operation.isRestricted)
            // Admin permissions are written only for restricted groups whose operation carries
            // them; otherwise none are set here.
            if (operation.isRestricted && operation.adminsPermissions != null) groupDatabase
                    .setRestrictedGroupPermission(null, groupId, operation.adminsPermissions)
            val recipient = Recipient.from(context,
                    Address.fromSerialized(groupId), false)
            // Avatar, group permission and history count are set after the row exists; the avatar
            // may be null.
            groupDatabase.updateAvatar(groupId, avatar)
            groupDatabase.setPermission(null, groupId, operation.permission)
            groupDatabase.setHistoryCount(null, groupId, operation.historyCount)
            // Profile sharing is switched on for the new group recipient.
            recipientDatabase.setProfileSharing(recipient, true)
            recipient
        } catch (e: Exception) {
            e.printStackTrace()
            null
        }
    }

    /**
     * Picks who should become admin when the local user leaves. The result is empty unless the
     * local user is the last admin. A restricted group takes the first stored admin, falling back
     * to the first member; an unrestricted group takes the first member. At most one address is
     * ever returned.
     */
    fun newAdminForLeave(context: Context, groupRecord: GroupDatabase.GroupRecord): List<String> {
        val admins = ArrayList<String>()
        if (isLastGroupAdmin(context, groupRecord)) {
            val groupDatabase = DatabaseFactory.getGroupDatabase(context)
            val members = groupDatabase.getGroupMembers(groupRecord.encodedId, false)
            if (groupRecord.isRestricted) {
                val adminMembers = groupDatabase.getGroupAdmins(groupRecord.encodedId, false)
                // Each branch adds a single serialized address and returns at once, so later
                // fallbacks run only when the earlier list is empty.
                if (adminMembers.firstOrNull() != null) {
                    adminMembers.firstOrNull()?.let { admins.add(it.address.serialize()) }
                    return admins
                }
                if (members.firstOrNull() != null) {
                    members.firstOrNull()?.let { admins.add(it.address.serialize()) }
                    return admins
                }
            } else {
                if (members.firstOrNull() != null) {
                    val firstAdmin = members.firstOrNull()
                    firstAdmin?.address?.serialize()?.let { admins.add(it) }
                    return admins
                }
            }
        }
        return admins
    }

    /**
     * True only when the local user is in the record's admins and is either the sole admin or, in
     * a restricted group, no other adminPermissions entry can manage admins. Example: admins {me,
     * B}, restricted, B without canManageAdmins gives an empty filter result and true. With null
     * adminPermissions the filter is null, so only the single-admin case returns true.
     */
    fun isLastGroupAdmin(context: Context, record: GroupDatabase.GroupRecord): Boolean {
        val admins = record.admins
        val recipient = Recipient.from(context,
                Address.fromSerialized(TextSecurePreferences.getLocalNumber(context)), false)
        val adminPermissions = record.adminPermissions
        // Entries for users other than the local phone string that can manage admins; null when
        // the record has no admin permissions.
        val hasRestrictedMember = adminPermissions?.adminPermission?.filter { adminPermission: AdminPermission -> (adminPermission.id != recipient.toPhoneString()) && adminPermission.adminPermission.isCanManageAdmins }
        return admins.contains(recipient.address) && (admins.size == 1 || record.isRestricted && hasRestrictedMember != null && hasRestrictedMember.isEmpty())
    }

    /**
     * Builds four change sets under fixed keys; only the set that matches action is filled from
     * the DTO and the other three stay empty. Example: action ADD gives addedMembers equal to
     * addedMemberList and empty deletedMembers, addedAdmins and deletedAdmins.
     */
    fun getChangedMembers(action: Int, groupOperationDTO: GroupOperationDTO): HashMap<String, Set<String>> {
        val changes = HashMap<String, Set<String>>()
        // These puts are overwritten by the four lines below, which also cover every key, so all
        // four keys are always present.
        changes["addedMembers"] = HashSet()
        changes["deletedMembers"] = HashSet()
        changes["addedAdmins"] = HashSet()
        changes["deletedAdmins"] = HashSet()
        changes["addedMembers"] = if (GroupActionTypes.ADD.value == action) groupOperationDTO.addedMemberList.toMutableSet() else HashSet()
        changes["deletedMembers"] = if (GroupActionTypes.REMOVE.value == action) groupOperationDTO.removedMemberList.toMutableSet() else HashSet()
        changes["addedAdmins"] = if (GroupActionTypes.ADDED_ADMIN.value == action) groupOperationDTO.addedAdmins.toMutableSet() else HashSet()
        changes["deletedAdmins"] = if (GroupActionTypes.REMOVED_ADMIN.value == action) groupOperationDTO.removedAdmins.toMutableSet() else HashSet()
        return changes
    }

    /**
     * Maps each address's phone string to a non-admin GroupMember, then adds the local number as
     * admin. Because the local entry is written last, it replaces a matching entry from the set.
     * With isAdmin, permissions are explicit: all false for others, all true for the local user;
     * otherwise defaults are used. A null set yields only the local entry.
     */
    fun getGroupsMap(context: Context, groupMembersAddressed: Set<Address>?, isAdmin: Boolean): HashMap<String, GroupMember> {
        val groupHashMap = HashMap<String, GroupMember>()
        groupMembersAddressed?.forEach { address: Address ->
            groupHashMap[address.toPhoneString()] =
                GroupMember(address.toPhoneString(), false, false, if (isAdmin) GroupPermission(false, false, false, false) else GroupPermission())
        }
        groupHashMap[TextSecurePreferences.getLocalNumber(context)] =
            GroupMember(TextSecurePreferences.getLocalNumber(context), true, false, if (isAdmin) GroupPermission(true, true, true, true) else GroupPermission())
        return groupHashMap
    }

    /**
     * Returns the admin ids: the local number always, plus the stored admins of oldGroupId when it
     * is non-empty. The map removes duplicates, so the local number appears once. Only the keys
     * are returned, so the GroupMember values, including the isLeave permission choice, do not
     * change the result.
     */
    fun getAdminsMap(context: Context, oldGroupId: String, isAdmin: Boolean, isLeave: Boolean): Set<String> {
        val groupAdminMap = HashMap<String, GroupMember>()
        groupAdminMap[TextSecurePreferences.getLocalNumber(context)] = GroupMember(TextSecurePreferences.getLocalNumber(context), true, false, if (isLeave) GroupPermission(true, true, true, true) else GroupPermission())
        if (oldGroupId.isNotEmpty()) {
            // oldGroupId is turned into its extended id for isAdmin before the lookup.
            val adminMembers = groupDatabase.getGroupAdmins(GroupUtil.getExtendedId(oldGroupId, isAdmin), false)
            for (adminMember in adminMembers) {
                groupAdminMap[adminMember.serialize()] = GroupMember(adminMember.serialize(), true, false, GroupPermission())
            }
        }
        return groupAdminMap.keys
    }

    /**
     * Overload without a single PermissionChange: it passes a fresh one and forwards
     * permissionChanges, whose default here is null rather than an empty map.
     */
    @Synchronized
    fun createStoreMessage(context: Context, groupOperationDTO: GroupOperationDTO,
                           source: String, changes: HashMap<String, Set<String>>?,
                           actionTypes: GroupActionTypes, db: SQLiteDatabase?,
                           isMessagingV2: Boolean, permissionChanges: HashMap<String, PermissionChange>? = null): Long {
        return createStoreMessage(context, groupOperationDTO, source, changes, actionTypes, db, PermissionChange(), isMessagingV2, permissionChanges)
    }

    /**
     * Records one group change as a message and returns its thread id, or -1 when the change is
     * skipped or any step throws. Local or empty source gives an outgoing MMS that is marked sent
     * at once. Any other source gives an incoming SMS, which is dropped when the known history
     * count is above the operation's.
     */
    @Synchronized
    fun createStoreMessage(context: Context, groupOperationDTO: GroupOperationDTO,
                           source: String, changes: HashMap<String, Set<String>>?,
                           actionTypes: GroupActionTypes, db: SQLiteDatabase?,
                           permissionChange: PermissionChange = PermissionChange(), isMessagingV2: Boolean, permissionChanges: HashMap<String, PermissionChange>? = HashMap()): Long {
        // Holding the companion lock as well as the instance monitor keeps inserts from different
        // instances from interleaving.
        synchronized(lock) {
            return try {
                // && binds tighter than ||, so this skips for messaging v2 when either an ADD does
                // not include the local number or the action is REMOVE; non-v2 groups never skip
                // here.
                if (isMessagingV2 && (actionTypes.value == GroupActionTypes.ADD.value && !groupOperationDTO.addedMemberList.contains(TextSecurePreferences.getLocalNumber(context)) || actionTypes.value == GroupActionTypes.REMOVE.value)) {
                    // This early return still runs the finally block, so the conversation list is
                    // refreshed even for skipped changes.
                    return -1
                }
                var thread = 0L
                val timestamp = System.currentTimeMillis()
                val isGroupCreation = actionTypes.value == GroupActionTypes.CREATE.value
                val isTitleChange = GroupActionTypes.TITLE_UPDATE.value == actionTypes.value
                val isLeave = actionTypes.value == GroupActionTypes.LEAVE_GROUP.value
                val isAvatarChange = actionTypes.value == GroupActionTypes.AVATAR_UPDATE.value
                // An empty source counts as local, so the update is filed as outgoing.
                val isNumberLocal = source.isEmpty() || source == TextSecurePreferences.getLocalNumber(context)
                // The title goes into the JSON only for title updates and creation; every other
                // action carries null.
                val title = (if (isTitleChange || actionTypes.value == GroupActionTypes.CREATE.value) groupOperationDTO.title else null)
                val isAvatarNull = isAvatarChange && groupOperationDTO.avatar == null
                // The JSON carries the change summary, while the protobuf below carries the full
                // member and admin lists.
                val json = JsonUtil.toJson(GroupMap(changes, title, isAvatarChange, isGroupCreation, isAvatarNull, permissionChange, isMessagingV2, permissionChanges))
                val address = Address.fromExternal(context, groupOperationDTO.getExtendedId(isMessagingV2))
                val recipient = Recipient.from(context, address, false)
                // Only leaving is typed QUIT; every other action, including creation, is UPDATE.
                val type = if (isLeave) SignalServiceProtos.GroupContext.Type.QUIT else SignalServiceProtos.GroupContext.Type.UPDATE
                val groupContextV2Builder = SignalServiceProtos.GroupContext.newBuilder()
                        .setId(ByteString.copyFrom(GroupUtil.getDecodedId(groupOperationDTO.getExtendedId(isMessagingV2))))
                        .setType(type)
                        .addAllMembers(groupOperationDTO.allMembers.keys)
                        .addAllAdmins(groupOperationDTO.admins)
                        .setIsAvatarUpdate(false)
                // The name is set only for a non-empty title, so an empty title leaves the
                // protobuf field unset.
                if (groupOperationDTO.title.isNotEmpty()) {
                    groupContextV2Builder.setName(groupOperationDTO.title)
                }
                val groupContextV2 = groupContextV2Builder.build()
                // Used only on the incoming path, as the group context of the IncomingTextMessage.
                val groupContext = SignalServiceGroup(SignalServiceGroup.Type.UPDATE, GroupUtil.getDecodedId(groupOperationDTO.getExtendedId(isMessagingV2)), groupOperationDTO.title, groupOperationDTO.admins.toList(), groupOperationDTO.allMembers.keys.toList(), null, false, null, isMessagingV2)
                if (isNumberLocal) { // group update message is outgoing
                    val outgoingGroupMessage = OutgoingGroupMediaMessage(recipient, groupContextV2, null, timestamp, 0, null, json)
                    thread = threadDatabase.getThreadIdFor(recipient)
                    // Pin creation and deletion are flagged by identity comparison with those enum
                    // constants; any other action passes false for both.
                    val messageID = mmsDatabase.insertGroupMessageOutbox(db, outgoingGroupMessage, thread, -1, (actionTypes === GroupActionTypes.CREATE_PIN), (actionTypes === GroupActionTypes.DELETE_PIN))
                    // Marked as sent right away; this method performs no network send.
                    mmsDatabase.markAsSent(null, messageID, true)
                    threadDatabase.notifyConversationListeners(thread)
                } else { // group update message is incoming
                    // The name refresh runs in the background and neither blocks nor changes the
                    // insert.
                    updateNameForUnknownRecipients(context, recipient)
                    // The history count is read from GroupCache, else from the group record and
                    // then cached; .get() throws when the group is missing, and the catch turns
                    // that into -1.
                    var historyCount = GroupCache.getGroupHistory(groupOperationDTO.getExtendedId(isMessagingV2))
                    if (historyCount == null) {
                        val oldGroupRecord: GroupDatabase.GroupRecord = DatabaseFactory.getGroupDatabase(context)
                                .getGroup(groupOperationDTO.getExtendedId(isMessagingV2)).get()
                        historyCount = oldGroupRecord.historyCount
                        GroupCache.setGroupHistory(groupOperationDTO.getExtendedId(isMessagingV2), historyCount)
                    }
                    // Example: a stored count of 5 with an operation count of 4 returns -1; 5 and
                    // 5 goes on to insert.
                    if (historyCount > groupOperationDTO.historyCount) return -1
                    // The incoming message body is the Base64 of the protobuf bytes.
                    val encodedGroup = Base64.encodeBytes(groupContextV2.toByteArray())
                    val sender = Address.fromExternal(context, source)
                    val sms = IncomingTextMessage(sender, 0,
                            timestamp, encodedGroup, Optional.of(groupContext),
                            0, "", timestamp, false, false, false)
                    val incoming = IncomingGroupMessage(sms, groupContextV2, encodedGroup, json)
                    // .get() on an absent InsertResult throws, which the catch turns into -1
                    // before any thread id is returned.
                    val insertResult: Optional<MessagingDatabase.InsertResult> = smsDatabase.insertGroupMessageInbox(db, incoming, 20L, -1, actionTypes === GroupActionTypes.CREATE_PIN, actionTypes === GroupActionTypes.DELETE_PIN)
                    threadDatabase.notifyConversationListeners(insertResult.get().threadId)
                    thread = insertResult.get().threadId
                }
                thread
            } catch (e: Exception) {
                e.printStackTrace()
                -1
            } finally {
                // Runs on success, skip and failure alike, forcing a conversation list refresh.
                ApplicationDependencies.getDatabaseObserver().notifyConversationListForce()
            }
        }
    }

    /**
     * Compares stored restricted-group permissions with newPermissions per member id. Only ids
     * present in both with at least one changed flag are returned, each flag holding its new
     * value. Example: old {A: send true}, new {A: send false} gives A with sendMessageChange true
     * and sendMessageValue false. Ids found only in newPermissions are ignored.
     */
    fun getRestrictedGroupPermissionChange(context: Context, groupId: String?, newPermissions: HashMap<String, GroupPermission>): HashMap<String, PermissionChange> {
        val oldPermissions = getRestrictedGroupPermission(context, groupId)
        val permissionChanges = HashMap<String, PermissionChange>()
        for ((key, oldPermission) in oldPermissions) {
            val newPermission = newPermissions[key]
            if (newPermission != null) {
                val change = PermissionChange()
                var anyChange = false
                if (oldPermission.isSendMessage != newPermission.isSendMessage) {
                    change.sendMessageChange = true
                    change.sendMessageValue = newPermission.isSendMessage
                    anyChange = true
                }
                if (oldPermission.isAddMember != newPermission.isAddMember) {
                    change.addMemberChange = true
                    change.addMemberValue = newPermission.isAddMember
                    anyChange = true
                }
                if (oldPermission.isEditSettings != newPermission.isEditSettings) {
                    change.editSettingsChange = true
                    change.editSettingsValue = newPermission.isEditSettings
                    anyChange = true
                }
                if (oldPermission.isCanManageAdmins != newPermission.isCanManageAdmins) {
                    change.canManageAdminsChange = true
                    change.canManageAdminsValue = newPermission.isCanManageAdmins
                    anyChange = true
                }
                if (anyChange) {
                    permissionChanges[key] = change
                }
            }
        }
        return permissionChanges
    }

    /**
     * Starts a coroutine on a new IO scope and returns at once; the scope is not kept, so nothing
     * here waits on or cancels the work.
     */
    fun updateNameForUnknownRecipients(context: Context, recipient: Recipient) {
        CoroutineScope(Dispatchers.IO).launch {
            updateNameForUnknownRecipientsTask(
                recipient,
                context
            )
        }
    }

    /** Asks the directory for the names of the recipient (or the group's members) still known only by number. */
    private fun updateNameForUnknownRecipientsTask(recipient: Recipient, context: Context) {
        // For a group, its participants are checked; otherwise just the recipient itself.
        val unknown = if (recipient.isGroupRecipient) recipient.participants else listOf(recipient)
        // Queues one DirectoryRefreshJob for each recipient that has no name.
        unknown.filter { it.name == null }.forEach { ApplicationDependencies.getJobManager().add(DirectoryRefreshJob(it)) }
    }

    /**
     * Publishes the operation's edit, send and add-member flags for the extended group id to the
     * settings screen's LiveData; setValue is only allowed on the main thread, so other threads
     * use postValue.
     */
    fun sendCallSettings(groupOperationDTO: GroupOperationDTO, isMessaging: Boolean) {
        val callSettings = GroupSettingsModel(GroupUtil.getExtendedId(groupOperationDTO.groupId, isMessaging), groupOperationDTO.permission.isEditSettings, groupOperationDTO.permission.isSendMessage, groupOperationDTO.permission.isAddMember)
        if (Util.isMainThread()) {
            GroupSettingsActivity.groupSettingsLiveData.value = callSettings
        } else {
            GroupSettingsActivity.groupSettingsLiveData.postValue(callSettings)
        }
    }

    /**
     * Cache-first lookup: on a miss it reads the record, or logs and uses a default
     * GroupPermission when the group is missing. The result is cached either way, so a missing
     * group's default is served from the cache afterwards.
     */
    fun getGroupPermission(context: Context, groupId: String?): GroupPermission {
        var permission = GroupCache.getGroupPermission(groupId)
        if (permission == null) {
            val groupRecordOptional = DatabaseFactory.getGroupDatabase(context).getGroup(groupId)
            permission = if (groupRecordOptional.isPresent) {
                groupRecordOptional.get().permission
            } else {
                Log.e("GroupEncryption", "Group is null")
                GroupPermission()
            }
            GroupCache.setGroupPermission(groupId, permission!!)
        }
        return permission
    }

    /**
     * Compares the group-wide permission on three flags; canManageAdmins is not compared. Flags
     * that did not change keep PermissionChange's defaults, and an empty PermissionChange is
     * returned when nothing differs.
     */
    fun getPermissionChange(context: Context, groupId: String?, newPermission: GroupPermission): PermissionChange {
        val oldPermission = getGroupPermission(context, groupId)
        val permissionChanges = PermissionChange()
        if (oldPermission.isSendMessage != newPermission.isSendMessage) {
            permissionChanges.sendMessageChange = true
            permissionChanges.sendMessageValue = newPermission.isSendMessage
        }
        if (oldPermission.isAddMember != newPermission.isAddMember) {
            permissionChanges.addMemberChange = true
            permissionChanges.addMemberValue = newPermission.isAddMember
        }
        if (oldPermission.isEditSettings != newPermission.isEditSettings) {
            permissionChanges.editSettingsChange = true
            permissionChanges.editSettingsValue = newPermission.isEditSettings
        }
        return permissionChanges
    }

    /**
     * Cache-first: on a miss it builds an ordered map from the record's adminPermissions, so a
     * later entry with a repeated id replaces an earlier one. A missing group logs an error and
     * yields an empty map, and both results are cached.
     */
    fun getRestrictedGroupPermission(context: Context, groupId: String?): Map<String, GroupPermission> {
        var permissions = GroupCache.getRestrictedGroupPermissions(groupId)
        if (permissions == null) {
            val groupRecordOptional = DatabaseFactory.getGroupDatabase(context).getGroup(groupId)
            if (groupRecordOptional.isPresent) {
                permissions = LinkedHashMap()
                val record = groupRecordOptional.get()
                val adminPermissions = record.adminPermissions
                adminPermissions?.adminPermission?.let {
                    for (item in it) {
                        permissions[item.id] = item.adminPermission
                    }
                }
            } else {
                Log.e("GroupEncryption", "Group is null")
                permissions = HashMap()
            }
            GroupCache.setRestrictedGroupPermission(groupId, permissions)
        }
        return permissions
    }

    // Envelope type code for the combination of group flags
    fun getEnvelopeType(context: Context, isMessagingV2: Boolean, isRestrictedGroup: Boolean, isAdmin: Boolean): Int {
        return if (isRestrictedGroup && isAdmin && isMessagingV2) {
            33
        } else if (isRestrictedGroup && isAdmin) {
            19
        } else if (isRestrictedGroup && isMessagingV2) {
            32
        } else if (isRestrictedGroup) {
            18
        } else if (isMessagingV2 && isAdmin) {
            25
        } else if (isAdmin) {
            23
        } else if (isMessagingV2) {
            24
        } else {
            22
        }
    }
}
