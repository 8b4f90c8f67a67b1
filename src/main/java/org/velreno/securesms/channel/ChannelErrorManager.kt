/*
 * Checks incoming channel traffic against the local group database and, when a channel looks
 * unknown to this device, asks ChannelManager.getChannelInfo to fetch it. Incoming group update
 * operations are screened by action type, and a true result from that screen marks the update as
 * one to drop. Failures of outgoing group updates that report an unauthorized attempt become a
 * short permission-denied toast, shown only while the app is visible. All methods share one
 * GroupDatabase taken from the application when the object is first used, and GroupCache is also
 * consulted for channel lookups.
 */
package org.velreno.securesms.channel

import android.content.Context
import android.widget.Toast
import org.ApplicationContext
import org.msb.vatan.R
import org.velreno.securesms.database.DatabaseFactory
import org.velreno.securesms.database.GroupDatabase
import org.velreno.securesms.dependencies.ApplicationDependencies
import org.velreno.securesms.groupsv2.ErrorType
import org.velreno.securesms.groupsv2.GroupActionTypes
import org.velreno.securesms.groupsv2.GroupCache
import org.velreno.securesms.logging.Log
import org.velreno.securesms.recipients.Recipient
import org.velreno.securesms.util.GroupUtil
import org.velreno.securesms.util.JsonUtils
import org.velreno.securesms.util.TextSecurePreferences
import org.velreno.securesms.util.Util
import org.whispersystems.signalservice.api.messages.SignalServiceContent
import org.whispersystems.signalservice.api.messages.SignalServiceEnvelope
import org.whispersystems.signalservice.internal.push.GroupOperationDTO
import org.whispersystems.signalservice.internal.push.exceptions.GroupMessageFailureException
import org.whispersystems.signalservice.internal.util.Base64
import java.io.IOException

object ChannelErrorManager {

    /**
     * Resolved once, on first access to this object, from the application rather than any caller's
     * context, so every method reads the same database instance.
     */
    private val groupDatabase: GroupDatabase = DatabaseFactory.getGroupDatabase(ApplicationDependencies.getApplication())

    fun checkChannel(
        context: Context,
        envelope: SignalServiceEnvelope,
        destination: Recipient,
        content: SignalServiceContent?
    ) {
        if (envelope.isChannelMessage || envelope.isSyncChannelMessage) {
            // A fetch starts only when all four checks pass: the recipient is a channel, its name
            // is not null, that name equals the placeholder unnamed-channel title, and the
            // database still reports its serialized id as unknown.
            if (destination.isChannel && destination.name != null && destination.name == context.getString(R.string.RecipientProvider_unnamed_channel) && groupDatabase.isUnknownGroup(destination.serialize())) {
                val s: String = destination.serialize()
                ChannelManager.getChannelInfo(context, s, true)
            }
        }
        // Update messages are inspected only when there is a group id, the extended id built with
        // true is unknown locally, and content was delivered; otherwise nothing happens.
        if ((envelope.isChannelUpdateMessage || envelope.isSyncChannelUpdateMessage) && envelope.groupId != null && groupDatabase.isUnknownGroup(GroupUtil.getExtendedId(envelope.groupId, true)) && content != null) {
            // An absent or empty body skips the decode, so such updates never trigger a fetch.
            if (content.dataMessage?.get()?.body?.get() != null && content.dataMessage?.get()?.body?.get()!!.isNotEmpty()) {
                // The body is Base64 text that decodes to JSON for a GroupOperationDTO.
                val dto = JsonUtils.fromJson(
                    Base64.decode(if (content.dataMessage != null && content.dataMessage?.get() != null && content.dataMessage?.get()?.body?.get() != null) content.dataMessage?.get()?.body?.get() else null),
                    GroupOperationDTO::class.java
                )
                // Because && binds tighter than ||, this reads as CREATE, or ADD listing the local
                // number, or REMOVE listing the local number; those cases land in the empty branch
                // and fetch nothing. For example, an ADD whose added list lacks the local number
                // reaches the else branch.
                if (dto.actionType == GroupActionTypes.CREATE.value ||
                        dto.actionType == GroupActionTypes.ADD.value && dto.addedMemberList.contains(TextSecurePreferences.getLocalNumber(context)) ||
                        dto.actionType == GroupActionTypes.REMOVE.value && dto.removedMemberList
                            .contains(TextSecurePreferences.getLocalNumber(context))) {
                } else {
                    val extendedGroupId: String = GroupUtil.getExtendedGroupId(envelope.groupId)
                    // Any other update to an unknown group fetches channel info using the id from
                    // getExtendedGroupId, not the getExtendedId call used in the check above.
                    ChannelManager.getChannelInfo(context, extendedGroupId, true)
                }
            }
        }
    }

    @Throws(IOException::class)
    fun handleErrorIncomingGroupMessage(context: Context, content: ByteArray, channelId: String?): Boolean {
        val extendedChannelId = GroupUtil.getExtendedChannelId(channelId)
        if (GroupCache.getChannel(GroupUtil.getExtendedChannelId(extendedChannelId)) == null) {
            if (groupDatabase.getGroup(extendedChannelId).isPresent) {
                // A stored group is recorded in GroupCache with true instead of being fetched
                // again.
                GroupCache.setChannel(extendedChannelId, true)
            } else {
                ChannelManager.getChannelInfo(context, extendedChannelId!!, groupDatabase.isUnknownGroup(extendedChannelId))
            }
        }
        return false
    }

    /**
     * Returns true when an incoming group operation should be dropped, after logging why; false
     * lets it proceed. Each listed action type has its own emptiness or existence check, and
     * unlisted action types always return false.
     */
    fun handleErrorIncomingGroupUpdate(context: Context, groupOperationDTO: GroupOperationDTO): Boolean {
        if (groupOperationDTO.actionType == GroupActionTypes.CREATE.value) {
            // A CREATE for a group already known locally is treated as a duplicate.
            if (!groupDatabase.isUnknownGroup(GroupUtil.getExtendedChannelId(groupOperationDTO.groupId))) {
                Log.e("ChannelErrorManager", "Already exist group! Message ignoring.. ")
                return true
            }
        } else if (groupOperationDTO.actionType == GroupActionTypes.ADD.value) {
            // An ADD must name both the added members and the full member list; if either list is
            // empty, the update is dropped.
            if (groupOperationDTO.addedMemberList.isEmpty() || groupOperationDTO.allMembers.isEmpty()) {
                Log.e("ChannelErrorManager", "Group handle incoming add message members is empty! Message ignoring...")
                return true
            }
        } else if (groupOperationDTO.actionType == GroupActionTypes.REMOVE.value) {
            // A REMOVE is dropped when its list is empty, or when it removes the local user from a
            // group this device already considers unknown.
            if (groupOperationDTO.removedMemberList.isEmpty()) {
                Log.e("ChannelErrorManager", "Group handle incoming remove message members is empty! Message ignoring...")
                return true
            } else if (groupOperationDTO.removedMemberList.contains(TextSecurePreferences.getLocalNumber(context)) &&
                groupDatabase.isUnknownGroup(GroupUtil.getExtendedChannelId(groupOperationDTO.groupId))) {
                Log.e("ChannelErrorManager", "Already non exist group! Message ignoring.. ")
                return true
            }
        } else if (groupOperationDTO.actionType == GroupActionTypes.ADDED_ADMIN.value) {
            // Admin changes and title updates are dropped when their list or title is empty.
            if (groupOperationDTO.addedAdmins.isEmpty()) {
                Log.e("ChannelErrorManager", "Group handle incoming add admins message members is empty! Message ignoring...")
                return true
            }
        } else if (groupOperationDTO.actionType == GroupActionTypes.REMOVED_ADMIN.value) {
            if (groupOperationDTO.removedAdmins.isEmpty()) {
                Log.e("ChannelErrorManager", "Group handle incoming remove admins message members is empty! Message ignoring...")
                return true
            }
        } else if (groupOperationDTO.actionType == GroupActionTypes.TITLE_UPDATE.value) {
            if (groupOperationDTO.getTitle().isEmpty()) {
                Log.e("ChannelErrorManager", "Group handle incoming title message is empty! Message ignoring...")
                return true
            }
        }
        return false
    }

    fun handleErrorOutgoingGroupUpdate(context: Context, e: Exception) {
        // Only a GroupMessageFailureException whose first error code equals the ordinal of
        // UN_AUTHORIZED_ATTEMPT is reported; every other exception is ignored.
        if (e is GroupMessageFailureException && e.errorType[0] == ErrorType.UN_AUTHORIZED_ATTEMPT.ordinal) {
            // The toast is skipped while the app is not visible, and it goes through
            // Util.runOnMain so it is shown on the main thread whatever thread calls this.
            if (ApplicationContext.getInstance(context).isAppVisible)
                Util.runOnMain {
                    Toast.makeText(context, R.string.GroupErrorManager_permission_denied, Toast.LENGTH_SHORT).show()
                }
        }
    }
}
