/*
 * Holds the data for one call log row: connection fields, timing, state, participants, group and
 * caller details, and mutable display state such as selection, count, nested details and
 * expansion. Two comparisons split row identity, keyed on roomId, from a field-by-field content
 * check.
 */
package org.velreno.securesms.v2.scenes.call_log.data

import android.graphics.Bitmap
import org.prisanex.call.CallDirection
import org.prisanex.call.CallEndOrFailReason
import org.prisanex.call.CallState
import org.velreno.securesms.recipients.Recipient

/**
 * Because the mutable vars are constructor properties, they take part in the generated equals and
 * hashCode, so changing count, selected or isExpanded also changes the hash.
 */
data class CallLogListModel(
    val id: Long,
    val roomId: String?,
    val e2eeKey: String?,
    val token: String?,
    val callServerUrl: String?,
    val callDirection: CallDirection?,
    val callCreatedAt: Long,
    val callStartedAt: Long?,
    val callFinishedAt: Long?,
    val callDuration: String?,
    val isConferenceCall: Boolean,
    val isVideoCall: Boolean,
    val callParticipants: List<String>,
    val callState: CallState?,
    val callEndReason: CallEndOrFailReason?,
    val isActive: Boolean,
    val canBeActive: Boolean,
    val activeParticipants: List<Recipient>?,
    var count: Int = 0,
    var selected: Boolean = false,
    var details: List<CallLogListModel>? = null,
    var groupAvatarBitmap : Bitmap? = null,

    // Group info
    val groupRecipients: List<Recipient>?,
    val recipient: Recipient?,
    val groupId: String?,
    var groupName: String? = null,
    var isDeletedGroup: Boolean = false,

    // Caller
    val caller: String? = null,
    val callerName: String? = null,

    var isExpanded: Boolean = false,
) {
    fun areItemsTheSame(newItem: CallLogListModel): Boolean {
        // Only roomId decides identity. Two rows whose roomId is null both count as the same item,
        // while rows with equal id but different roomId do not.
        return newItem.roomId == roomId

    }

    fun areContentsTheSame(newItem: CallLogListModel): Boolean {
        // Lists are compared by their elements, not by reference. details, groupName and
        // isDeletedGroup are left out, so two rows that differ only in those count as having the
        // same content.
        return (newItem.id == id
                && newItem.roomId == roomId
                && newItem.e2eeKey == e2eeKey
                && newItem.token == token
                && newItem.callServerUrl == callServerUrl
                && newItem.callDirection == callDirection
                && newItem.callCreatedAt == callCreatedAt
                && newItem.callStartedAt == callStartedAt
                && newItem.callFinishedAt == callFinishedAt
                && newItem.callDuration == callDuration
                && newItem.isConferenceCall == isConferenceCall
                && newItem.isVideoCall == isVideoCall
                && newItem.callParticipants == callParticipants
                && newItem.callState == callState
                && newItem.callEndReason == callEndReason
                && newItem.isActive == isActive
                && newItem.canBeActive == canBeActive
                && newItem.activeParticipants == activeParticipants
                && newItem.count == count
                && newItem.selected == selected
                && newItem.groupAvatarBitmap == groupAvatarBitmap
                && newItem.groupRecipients == groupRecipients
                && newItem.recipient == recipient
                && newItem.groupId == groupId
                && newItem.caller == caller
                && newItem.callerName == callerName
                && newItem.isExpanded == isExpanded
                )
    }
}
