/*
 * The group side of ChannelErrorManager: before an incoming group message or update is processed,
 * fetches the group's info when its key or the group itself is not known here, and drops updates
 * that can't apply; tells the user when the service refused an update for lack of permission.
 */
package org.velreno.securesms.groupsv2

import android.content.Context
import android.widget.Toast
import org.ApplicationContext
import org.msb.vatan.R
import org.velreno.securesms.IncomingMessageComponets.IncomingMessage
import org.velreno.securesms.database.DatabaseFactory
import org.velreno.securesms.logging.Log
import org.velreno.securesms.util.GroupUtil
import org.velreno.securesms.util.TextSecurePreferences
import org.velreno.securesms.util.Util
import org.whispersystems.signalservice.internal.push.GroupOperationDTO
import org.whispersystems.signalservice.internal.push.exceptions.GroupMessageFailureException

object GroupErrorManager {

    private const val TAG = "GroupErrorManager"

    /** A message sealed with the signaling key did not open: the key this device holds is not the server's. */
    @JvmStatic
    fun handleBadDecryptForSignalingKey(context: Context) {
        Log.w(TAG, "A message sealed with the signaling key could not be opened; the signaling key is out of date.")
    }

    /** Fetches the group's info when its key is not at hand; never drops the message. */
    @JvmStatic
    fun handleErrorIncomingGroupMessage(context: Context, content: ByteArray, groupId: String?): Boolean {
        val extendedGroupId = GroupUtil.getExtendedGroupId(groupId ?: return false)
        if (GroupCache.getGroupKey(extendedGroupId) == null) {
            val groupDatabase = DatabaseFactory.getGroupDatabase(context)
            val group = groupDatabase.getGroup(extendedGroupId)
            if (!group.isPresent || group.get().key == null) {
                GroupManagerV2.getGroupInfo(context, extendedGroupId, groupDatabase.isUnknownGroup(extendedGroupId))
            }
        }
        return false
    }

    /** True when the update should be ignored: it names no one, or creates a group that exists or removes us from one we don't have. */
    @JvmStatic
    fun handleErrorIncomingGroupUpdate(context: Context, dto: GroupOperationDTO, incomingMessage: IncomingMessage): Boolean {
        val groupDatabase = DatabaseFactory.getGroupDatabase(context)
        val extendedGroupId = GroupUtil.getExtendedGroupId(dto.groupId)
        val localNumber = TextSecurePreferences.getLocalNumber(context)
        val ignore = when (dto.actionType) {
            GroupActionTypes.CREATE.value -> !groupDatabase.isUnknownGroup(extendedGroupId)
            GroupActionTypes.ADD.value -> dto.addedMemberList.isEmpty() || dto.allMembers.isEmpty()
            GroupActionTypes.REMOVE.value -> dto.removedMemberList.isEmpty() ||
                (dto.removedMemberList.contains(localNumber) && groupDatabase.isUnknownGroup(extendedGroupId))
            GroupActionTypes.ADDED_ADMIN.value -> dto.addedAdmins.isEmpty()
            GroupActionTypes.REMOVED_ADMIN.value -> dto.removedAdmins.isEmpty()
            GroupActionTypes.TITLE_UPDATE.value -> dto.title.isNullOrEmpty()
            else -> false
        }
        if (ignore) {
            Log.w(TAG, "Group update ${dto.actionType} from ${incomingMessage.source.address} can't apply here, ignoring.")
            return true
        }
        // Any other update of a group unknown here brings the group's info first.
        if (dto.actionType != GroupActionTypes.CREATE.value && groupDatabase.isUnknownGroup(extendedGroupId) &&
            !(dto.actionType == GroupActionTypes.ADD.value && dto.addedMemberList.contains(localNumber))) {
            GroupManagerV2.getGroupInfo(context, extendedGroupId, true)
        }
        return false
    }

    @JvmStatic
    fun handleErrorOutgoingGroupUpdate(context: Context, e: Exception) {
        Log.w(TAG, e)
        if (e is GroupMessageFailureException && e.errorType[0] == ErrorType.UN_AUTHORIZED_ATTEMPT.ordinal) {
            if (ApplicationContext.getInstance(context).isAppVisible)
                Util.runOnMain {
                    Toast.makeText(context, R.string.GroupErrorManager_permission_denied, Toast.LENGTH_SHORT).show()
                }
        }
    }
}
