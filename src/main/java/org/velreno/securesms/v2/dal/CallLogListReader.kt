/*
 * Turns rows of a call log cursor into CallLogListModel objects, one row at a time. The caller
 * advances with getNext and, while it returns true, reads that row with getCurrent. close closes
 * the wrapped cursor. getCurrent splits the comma-separated participant columns, puts the caller
 * first, picks the recipient for the row and resolves group and active recipient lists.
 */
package org.velreno.securesms.v2.dal

import android.content.Context
import android.database.Cursor
import java.io.Closeable
import org.prisanex.call.CallDirection
import org.prisanex.call.CallEndOrFailReason
import org.prisanex.call.CallState
import org.velreno.securesms.database.Address
import org.velreno.securesms.recipients.Recipient
import org.velreno.securesms.v2.scenes.call_log.data.CallLogListModel

/**
 * A reader for iterating over CallLogListModel objects from a call log cursor
 */
class CallLogListReader(
    val context: Context,
    val cursor: Cursor
) : Closeable {

    /**
     * Returns false once past the last row; a fresh cursor sits before its first row, so this must
     * be called before the first getCurrent.
     */
    fun getNext(): Boolean = cursor.moveToNext()

    /**
     * Columns are looked up by name, so a missing column makes getColumnIndexOrThrow throw instead
     * of giving a default.
     */
    fun getCurrent(): CallLogListModel {
        val id = cursor.getLong(cursor.getColumnIndexOrThrow("_id"))
        val roomId = cursor.getString(cursor.getColumnIndexOrThrow("room_id"))
        val e2eeKey = cursor.getString(cursor.getColumnIndexOrThrow("e2ee_key"))
        val token = cursor.getString(cursor.getColumnIndexOrThrow("token"))
        val callServerUrl = cursor.getString(cursor.getColumnIndexOrThrow("call_server_url"))
        val direction = CallDirection.getDirectionFromType(cursor.getInt(cursor.getColumnIndexOrThrow("call_direction")))
        val createdAt = cursor.getLong(cursor.getColumnIndexOrThrow("call_created_at"))
        val startedAt = cursor.getLong(cursor.getColumnIndexOrThrow("call_started_at"))
        val finishedAt = cursor.getLong(cursor.getColumnIndexOrThrow("call_finished_at"))
        val duration = cursor.getString(cursor.getColumnIndexOrThrow("call_duration")) ?: "00:00"
        val isConference = cursor.getLong(cursor.getColumnIndexOrThrow("is_conference")) == 1L
        val isVideoCall = cursor.getLong(cursor.getColumnIndexOrThrow("is_video_call")) == 1L
        val participantsString = cursor.getString(cursor.getColumnIndexOrThrow("call_participants"))
        // The stored text must match a CallState constant name exactly, or valueOf throws
        // IllegalArgumentException.
        val callState = CallState.valueOf(cursor.getString(cursor.getColumnIndexOrThrow("call_state")))
        // A null end reason is read as SUCCESS; any other text must match a CallEndOrFailReason
        // name.
        val endReason = CallEndOrFailReason.valueOf(cursor.getString(cursor.getColumnIndexOrThrow("call_end_reason")) ?: "SUCCESS")
        val isActiveCall = cursor.getLong(cursor.getColumnIndexOrThrow("is_active_call")) == 1L
        val canBeActiveCall = cursor.getLong(cursor.getColumnIndexOrThrow("can_be_active_call")) == 1L
        val activeParticipantsString = cursor.getString(cursor.getColumnIndexOrThrow("active_participants")) ?: ""
        val callGroupId = cursor.getString(cursor.getColumnIndexOrThrow("call_group_id"))
        val caller = cursor.getString(cursor.getColumnIndexOrThrow("caller"))
        val callerName = cursor.getString(cursor.getColumnIndexOrThrow("caller_name"))

        // call_participants must be non-null, since !! throws otherwise; " a, ,b" gives [a, b].
        val participants = participantsString!!.split(",")
            .map { it.trim() }
            .filter { it.isNotEmpty() }

        // A null active_participants was already turned into an empty string, so this gives an
        // empty list.
        val activeParticipants = activeParticipantsString.split(",")
            .map { it.trim() }
            .filter { it.isNotEmpty() }

        // Sort participants to ensure the caller is first
        val sortedParticipants = if (caller != null && participants.isNotEmpty()) {
            // Find if caller is in the participants list (ignoring anything after ':')
            val callerInParticipants = participants.find { it.substringBefore(":") == caller }
            if (callerInParticipants != null) {
                // Only the first match moves to the front, and other entries with the caller's
                // prefix are dropped; the rest keep their stored order, so caller "A" with [B:x,
                // A:y, C] gives [A:y, B:x, C].
                listOf(callerInParticipants) + participants.filter { it.substringBefore(":") != caller }
            } else {
                participants.sorted()
            }
        } else {
            // Without a matching caller, entries sort on the whole string, suffix included;
            // distinct then drops exact duplicates, keeping the first.
            participants.sorted()
        }.distinct()

        // Sort active participants similarly if caller is in them
        val sortedActiveParticipants = if (caller != null && activeParticipants.any { it == caller }) {
            // The caller is compared with the whole entry here, not the part before ':', so "A:y"
            // does not match caller "A".
            listOf(activeParticipants.first { it == caller }) + activeParticipants.filter { it != caller }
        } else {
            activeParticipants.sorted()
        }.distinct()

        // Use the group if present, otherwise the caller, otherwise the first participant
        val recipient = when {
            callGroupId != null && callGroupId.isNotEmpty() -> 
                Recipient.from(context, Address.fromSerialized(callGroupId), true)
            caller != null && caller.isNotEmpty() -> 
                Recipient.from(context, Address.fromSerialized(caller), true)
            else -> {
                // Reached only with no group id and no caller; sortedParticipants[0] throws if the
                // participant list is empty.
                Recipient.from(
                    context, Address.fromSerialized(sortedParticipants[0].substringBefore(":")), true
                )
            }
        }

        // Convert a non-positive start time to null
        val finalStartedAt = if (startedAt <= 0L) null else startedAt

        // Create recipient lists
        val activeRecipients = if (sortedActiveParticipants.size > 1 || (callGroupId != null && callGroupId.isNotEmpty())) {
            // Built only for more than one active participant or a group call, otherwise null;
            // entries keep any ':' suffix.
            Recipient.fromSerializedList(context, sortedActiveParticipants.joinToString(",") { it.trim() })
        } else null

        val allRecipients = if (sortedParticipants.size > 1 || (callGroupId != null && callGroupId.isNotEmpty())) {
            // Same rule as above, but entries are cut to the part before ':', while
            // callParticipants keeps the full strings.
            val processedParticipants = sortedParticipants.map { participant ->
                participant.substringBefore(":")
            }
            Recipient.fromSerializedList(context, processedParticipants.joinToString(",") { it.trim() })
        } else {
            null
        }

        return CallLogListModel(
            id = id,
            roomId = roomId,
            e2eeKey = e2eeKey,
            token = token,
            callServerUrl = callServerUrl,
            callDirection = direction,
            callCreatedAt = createdAt,
            callStartedAt = finalStartedAt,
            callFinishedAt = finishedAt,
            callDuration = duration,
            isConferenceCall = isConference,
            isVideoCall = isVideoCall,
            callParticipants = sortedParticipants,
            callState = callState,
            callEndReason = endReason,
            isActive = isActiveCall,
            canBeActive = canBeActiveCall,
            activeParticipants = activeRecipients,
            groupRecipients = allRecipients,
            recipient = recipient,
            groupId = callGroupId,
            caller = caller,
            callerName = callerName
        )
    }

    /**
     * Closes the cursor passed to the constructor, so the cursor can no longer be used after this.
     */
    override fun close() {
        cursor.close()
    }
}
