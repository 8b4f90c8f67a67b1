/*
 * Applies group operations that arrive as sync messages, each a JSON GroupOperationDTO
 * Base64-encoded in a group message body. processSyncUpdateMessage decodes the DTO and dispatches
 * on its action type. Creation goes to syncCreate, which sets up the key and the local group
 * before storing a creation message. Member, admin, title, avatar and permission changes are
 * applied through the caller's updateGroupInfo callback and then recorded with createStoreMessage.
 * Each path returns createStoreMessage's result, or -1 when nothing is stored or processing fails.
 */
package org.velreno.securesms.groupsv2

import android.content.Context

import java.io.IOException
import java.security.Key

import javax.crypto.spec.SecretKeySpec

import net.sqlcipher.database.SQLiteDatabase

import org.velreno.securesms.IncomingMessageComponets.IncomingDataMessage
import org.velreno.securesms.IncomingMessageComponets.IncomingMessage
import org.velreno.securesms.logging.Log
import org.velreno.securesms.util.ExceptionHandlerUtil
import org.velreno.securesms.util.JsonUtils
import org.velreno.securesms.util.TextSecurePreferences
import org.whispersystems.signalservice.internal.push.GroupOperationDTO
import org.whispersystems.signalservice.internal.util.Base64

class GroupSyncMessageProcessor: GroupOutgoingMessageProcessor() {

    /**
     * Creates the group locally from a synced CREATE operation, using the local number as the
     * source of the stored message.
     */
    @Throws(IOException::class)
    fun syncCreate(context: Context, dto: GroupOperationDTO, isV2Group: Boolean, database: SQLiteDatabase): Long {
        val source = TextSecurePreferences.getLocalNumber(context)
        var sharedKey: Key? = null
        // Only non-version-2 groups carry a key: myKey is turned into an AES key and passed to
        // handleMyKey, and a null result stops creation with -1 before any group is created.
        if (!isV2Group){
            val encryptedKey = dto.myKey
            val key = GroupEncryption.stringToKey(encryptedKey).encoded
            sharedKey = GroupEncryption.handleMyKey(
                context, source,
                SecretKeySpec(key, "AES")
            )
            if (sharedKey == null) return -1
        }

        val avatarBase64 = dto.avatar
        val title = dto.title
        val groupId = dto.getExtendedId(isV2Group)
        // The local group is created before the creation message is stored; for version-2 groups
        // sharedKey stays null.
        localGroupCreate(context, avatarBase64, title, dto, groupId, sharedKey)
        return createStoreMessage(context, dto, source!!, null, GroupActionTypes.CREATE, database, isV2Group)
    }


    fun processSyncUpdateMessage(context: Context, incomingMessage: IncomingMessage, updateGroupInfo: (Context, String, GroupOperationDTO, String?, ByteArray?, SQLiteDatabase?) -> Unit,
                                 isVersion2: Boolean, transaction: SQLiteDatabase): Long {

        return try {
            // The DTO is the JSON decoded from the Base64 body of the wrapped group message.
            val dto = JsonUtils.fromJson(Base64.decode(((incomingMessage.dataMessage.get() as IncomingDataMessage).groupMessage.get() as IncomingDataMessage.GroupMessage).message.body.get() ), GroupOperationDTO::class.java)

            if (dto.actionType == GroupActionTypes.CREATE.value) {
                return syncCreate(context, dto, isVersion2, transaction)
            } else if (dto.actionType == GroupActionTypes.ADD.value || dto.actionType == GroupActionTypes.REMOVE.value ||
                    dto.actionType == GroupActionTypes.ADDED_ADMIN.value || dto.actionType == GroupActionTypes.REMOVED_ADMIN.value) {
                val groupId = dto.getExtendedId(isVersion2)
                updateGroupInfo(context, groupId, dto, null, null, transaction)
                // Membership and admin changes are applied without title, avatar or permission
                // data, then stored with the UNKNOWN type and the changed members for this action.
                return createStoreMessage(context, dto, "", getChangedMembers(dto.actionType, dto), GroupActionTypes.UNKNOWN, transaction, isVersion2)
            } else if (dto.actionType == GroupActionTypes.TITLE_UPDATE.value) {
                val groupId = dto.getExtendedId(isVersion2)
                updateGroupInfo(context, groupId, dto, dto.title, null, transaction)
                return createStoreMessage(context, dto, "", getChangedMembers(GroupActionTypes.TITLE_UPDATE.value, dto),GroupActionTypes.TITLE_UPDATE, transaction,isVersion2)
            } else if (dto.actionType == GroupActionTypes.AVATAR_UPDATE.value) {
                val groupId = dto.getExtendedId(isVersion2)
                updateGroupInfo(context, groupId, dto, null, dto.avatar, transaction)
                return createStoreMessage(context, dto, "", getChangedMembers(GroupActionTypes.AVATAR_UPDATE.value, dto), GroupActionTypes.AVATAR_UPDATE, transaction, isVersion2)
            } else if (dto.actionType == GroupActionTypes.PERMISSION_UPDATE.value) {
                val groupId = dto.getExtendedId(isVersion2)
                // The permission change is computed from the incoming permission and passed to
                // createStoreMessage alongside the DTO.
                val permissionChange = getPermissionChange(context, groupId, dto.permission)
                val permissionGroupId = dto.getExtendedId(isVersion2)
                updateGroupInfo(context, permissionGroupId, dto, null, null, transaction)
                return createStoreMessage(context, dto, "", getChangedMembers(GroupActionTypes.PERMISSION_UPDATE.value, dto), GroupActionTypes.PERMISSION_UPDATE, transaction, permissionChange, isVersion2)
            }else if (dto.actionType == GroupActionTypes.LEAVE_GROUP.value) {
                val groupId = dto.getExtendedId(isVersion2)
                // Leaving is handled by leave alone, so this branch stores no message and ends
                // with -1.
                leave(context, groupId, true)
            } else if (dto.actionType == GroupActionTypes.UPDATE_ADMIN_PERMISSION.value) {
                // The sender is the envelope source of the wrapped message, unlike the other
                // branches, which pass an empty sender.
                val sender = ((incomingMessage.dataMessage.get() as IncomingDataMessage).groupMessage.get() as IncomingDataMessage.GroupMessage).envelope.source
                val adminIds = dto.updatedAdminPermissions
                // Without updated admin permissions no permission change is built, and null is
                // passed on.
                val permissionChange = if (adminIds != null) {
                    getRestrictedGroupPermissionChange(context, dto.getExtendedId(false), adminIds)
                } else null
                updateGroupInfo(context, dto.getExtendedId(false), dto, null, null, transaction)
                return createStoreMessage(context, dto, sender, getChangedMembers(GroupActionTypes.UPDATE_ADMIN_PERMISSION.value, dto), GroupActionTypes.UNKNOWN, transaction, false, permissionChange)
            }
            -1
        } catch (e: java.lang.Exception) {
            // Any exception, including a malformed body or DTO, is logged and reported, and -1 is
            // returned as it is for unhandled action types.
            Log.e("GroupSyncMessageProcessor", "GroupV2 process incoming message ignoring... ${e.printStackTrace()}")
            ExceptionHandlerUtil.captureException(e)
            -1
        }
    }

    companion object

}
