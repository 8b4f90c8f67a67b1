/*
 * Bundles the data behind a join-call row: room, key, token, server, call kind, participants and
 * group details. It also supplies the identity and content checks that the call-log adapter's diff
 * callback calls when a JoinCallModel is compared with another.
 */
package org.velreno.securesms.v2.scenes.call_log.data

import android.graphics.Bitmap
import org.velreno.securesms.recipients.Recipient

data class JoinCallModel(
    val roomId: String,
    val e2eeKey: String,
    val token: String,
    val callServerUrl: String,
    val isConference: Boolean,
    val isVideoCall: Boolean,
    val activeParticipants: List<Recipient>?,
    val allParticipants: List<String>,
    val groupId: String?,
    val caller: String?,
    val callerName: String?,
    var groupName: String?,
    var groupAvatarBitmap: Bitmap?,
    val recipient: Recipient?,
    val groupRecipients: List<Recipient>?
) {
    /**
     * Identity for DiffUtil rests on roomId alone, so a new token or participant list for the same
     * room updates the existing row instead of replacing it.
     */
    fun areItemsTheSame(newItem: JoinCallModel): Boolean {
        return newItem.roomId == roomId
    }

    /**
     * Any differing compared field returns false and makes DiffUtil rebind the row; recipient and
     * groupRecipients are not compared, so a change only there causes no rebind.
     */
    fun areContentsTheSame(newItem: JoinCallModel): Boolean {
        return newItem.roomId == roomId && newItem.e2eeKey == e2eeKey
                && newItem.token == token && newItem.callServerUrl == callServerUrl
                && newItem.isConference == isConference && newItem.isVideoCall == isVideoCall
                && newItem.activeParticipants == activeParticipants
                && newItem.allParticipants == allParticipants && newItem.groupId == groupId
                && newItem.caller == caller && newItem.callerName == callerName
                && newItem.groupName == groupName && newItem.groupAvatarBitmap == groupAvatarBitmap
    }
}
