/*
 * Holds the call screen's UI state as one immutable value and maps LiveKit disconnect reasons onto
 * the app's own end-or-fail reasons. A call starts from initial(), which fills the required fields
 * and leaves timing, participants and state at their defaults. Each later change goes through a
 * with* helper that returns a modified copy, so callers must store the returned object. The end
 * helper relies on formatDuration to turn startedAt and the end time into the stored duration
 * string. The derived title, notificationTitle, isActive and hasVideo values are recomputed from
 * the current fields on each access.
 */
package org.prisanex.call

import android.graphics.Bitmap
import com.twilio.audioswitch.AudioDevice
import io.livekit.android.events.DisconnectReason
import io.livekit.android.room.participant.Participant
import java.util.Date
import org.prisanex.call.ui.components.bottomsheet.ParticipantListModel

/**
 * Maps each disconnect reason one-to-one where the app has a matching reason and folds room
 * closure and server-side failures into two shared buckets. Any other value goes to UNKNOWN.
 */
fun DisconnectReason.toCallEndOrFailReason(): CallEndOrFailReason =
    when (this) {
        DisconnectReason.SUCCESS -> CallEndOrFailReason.SUCCESS

        DisconnectReason.ANSWERED_ELSEWHERE -> CallEndOrFailReason.ANSWERED_ELSEWHERE
        DisconnectReason.DECLINED -> CallEndOrFailReason.DECLINED
        DisconnectReason.REMOTE_DECLINED -> CallEndOrFailReason.REMOTE_DECLINED
        DisconnectReason.DECLINED_ELSEWHERE -> CallEndOrFailReason.DECLINED_ELSEWHERE
        DisconnectReason.BUSY -> CallEndOrFailReason.BUSY
        DisconnectReason.REMOTE_BUSY -> CallEndOrFailReason.REMOTE_BUSY
        DisconnectReason.BUSY_ELSEWHERE -> CallEndOrFailReason.BUSY_ELSEWHERE
        DisconnectReason.NO_ANSWER -> CallEndOrFailReason.NO_ANSWER
        DisconnectReason.REMOTE_NOT_ANSWERED -> CallEndOrFailReason.REMOTE_NOT_ANSWERED
        DisconnectReason.REMOTE_NOT_REACHABLE -> CallEndOrFailReason.REMOTE_NOT_REACHABLE
        DisconnectReason.CANCELLED -> CallEndOrFailReason.CANCELLED

        DisconnectReason.CONNECTION_TIMEOUT -> CallEndOrFailReason.CONNECTION_TIMEOUT

        // Both room-level endings collapse into one reason, so callers cannot tell a closed room
        // from a deleted one.
        DisconnectReason.ROOM_CLOSED,
        DisconnectReason.ROOM_DELETED,
        -> CallEndOrFailReason.ROOM_CLOSED_OR_DELETED

        // Every server, signalling, media and identity problem in this group is reported to the UI
        // as a single REMOTE_FAILURE.
        DisconnectReason.DUPLICATE_IDENTITY,
        DisconnectReason.SERVER_SHUTDOWN,
        DisconnectReason.PARTICIPANT_REMOVED,
        DisconnectReason.STATE_MISMATCH,
        DisconnectReason.JOIN_FAILURE,
        DisconnectReason.MIGRATION,
        DisconnectReason.SIGNAL_CLOSE,
        DisconnectReason.USER_UNAVAILABLE,
        DisconnectReason.USER_REJECTED,
        DisconnectReason.SIP_TRUNK_FAILURE,
        DisconnectReason.MEDIA_FAILURE,
        -> CallEndOrFailReason.REMOTE_FAILURE

        else -> CallEndOrFailReason.UNKNOWN
    }

/**
 * Immutable state object for call screen UI
 */
data class CallScreenState(
    val callId: Long,
    val roomId: String,
    val e2eeKey: String?,
    val token: String?,
    val direction: CallDirection,
    val createdAt: Date,
    val connectedAt: Date? = null,
    val startedAt: Date? = null,
    val finishedAt: Date? = null,
    val duration: String = "00:00",

    // Call type
    val isConference: Boolean,
    val isVideoCall: Boolean,

    // Participants
    val localParticipant: CallParticipant? = null,
    val participants: List<CallParticipant> = emptyList(),
    val participantsList: List<ParticipantListModel>? = null,

    // Call state
    val state: CallState = CallState.IDLE,
    val endOrFailReason: CallEndOrFailReason? = null,

    // Contact info (for 1:1 calls)
    val callerName: String?,
    val caller: String?,
    val callerAvatar: Bitmap?,

    // Participant info
    val participantCount: Int? = 0,
    val inviter: String?,
    val callServerUrl: String?,

    // UI state
    val isMuted: Boolean = false,
    val isVideoEnabled: Boolean = false,
    val screencastEnabled: Boolean = false,
    val activeSpeakers: List<Participant> = emptyList(),

    val selectedAudioDevice: AudioDevice? = null,
    val isInPIPMode: Boolean = false,

    val groupId: String? = null,
    val groupTitle: String? = null,
    val showStats: Boolean = false,
    val conferenceCallConfigEnabled: Boolean = true,
    val noiseCancellationEnabled: Boolean = true
) {
    // Computed properties

    val title :String?
        get() {
            // A non-empty group title wins and is joined with the caller name; for example, group
            // 'G' and caller 'X' give 'G / X'.
            return if (groupTitle != null && groupTitle.isNotEmpty()) {
                groupTitle +" / "+ callerName
            } else {
                // Without a group title, the count of other people is appended: caller 'X' with
                // participantCount 3 gives 'X ve 2 kişi', while a count of 0 or 1 gives just 'X'.
                // A null count or name returns callerName as is.
                if (callerName!=null && participantCount!=null) {
                    callerName + (if (participantCount >= 2) " ve ${(participantCount - 1)} kişi" else "")
                } else {
                    callerName
                }
            }
        }


    /**
     * Unlike title, any non-null group title, even an empty one, is returned alone without the
     * caller name; otherwise the same count suffix is built.
     */
    val notificationTitle: String?
        get() {
            if (groupTitle != null) {
                return groupTitle
            } else {
                return if (callerName != null && participantCount != null) {
                    callerName + (if (participantCount >= 2) " ve ${(participantCount - 1)} kişi" else "")
                } else {
                    callerName
                }
            }
        }




    /**
     * True only after withStartTime and before withEndReason; a call that was connected but never
     * started counts as inactive.
     */
    val isActive: Boolean
        get() = startedAt != null && finishedAt == null

    /**
     * Checks the participants list's own video flag but reads the local participant's live LiveKit
     * object, so a local camera or screen share counts even when isVideoEnabled here is false.
     */
    fun hasVideo(): Boolean =
        participants.any { it.isVideoEnabled } ||
                localParticipant?.participant?.isCameraEnabled == true ||
                localParticipant?.participant?.isScreenShareEnabled == true


    // Copy helpers
    fun withState(newState: CallState) = copy(state = newState)

    fun withParticipants(newParticipants: List<CallParticipant>) =
        copy(participants = newParticipants)

    fun withParticipantsList(newParticipants: List<ParticipantListModel>) =
        copy(participantsList = newParticipants)


    /**
     * Starting also moves the state to STARTED, which makes isActive true as long as finishedAt is
     * unset.
     */
    fun withStartTime(time: Date) = copy(
        startedAt = time,
        state = CallState.STARTED
    )

    fun withConnectedTime(time: Date) = copy(connectedAt = time)

    /**
     * Any newState other than ENDED is stored as FAILED. The duration is recomputed from startedAt
     * to endedAt, so 10:00:00 to 10:01:05 gives '01:05'; if the call never started, the last
     * duration string is kept.
     */
    fun withEndReason(reason: CallEndOrFailReason, endedAt: Date, newState: CallState): CallScreenState {
        return copy(
            finishedAt = endedAt,
            duration = startedAt?.let { formatDuration(it, endedAt) } ?: this.duration,
            state = if (newState == CallState.ENDED) newState else CallState.FAILED,
            endOrFailReason = reason
        )
    }

    fun withDuration(newDuration: String) = copy(duration = newDuration)

    fun withMuteState(muted: Boolean) = copy(isMuted = muted)

    fun withVideoState(enabled: Boolean) = copy(isVideoEnabled = enabled)

    fun withScreencastState(enabled: Boolean) = copy(screencastEnabled = enabled)

    fun withActiveSpeakers(speakers: List<Participant>) =
        copy(activeSpeakers = speakers)

    fun withAudioDevice(device: AudioDevice?) =
        copy(selectedAudioDevice = device)

    fun withToken(newToken: String?) =
        copy(token = newToken)

    fun withCallServerUrl(newUrl: String?) =
        copy(callServerUrl = newUrl)

    fun withLocalParticipant(participant: CallParticipant?) =
        copy(localParticipant = participant)

    /**
     * The conference flag is sticky: once it is true, the same instance is returned unchanged, so
     * this helper can never turn a conference back into a one-to-one call.
     */
    fun withConference(isConference: Boolean) =
        if (this.isConference) this else copy(
            isConference = isConference,
        )


    fun withPipMode(enabled: Boolean) = copy(isInPIPMode = enabled)

    fun withShowStats(enabled: Boolean) = copy(showStats = enabled)

    fun withNoiseCancellation(enabled: Boolean) = copy(noiseCancellationEnabled = enabled)

    /**
     * Builds a multi-line log dump. Optional fields such as startedAt, finishedAt, the reason and
     * the audio device appear only when non-null, and each participant is printed with its own
     * toString.
     */
    override fun toString(): String {
        val output = mutableListOf<String>().apply {
            add("********* Call $roomId *****\n")
            add("* direction: $direction\n")
            add("* createdAt: ${formatDate(createdAt)}\n")
            if (startedAt != null) add("* startedAt: ${formatDate(startedAt)}\n")
            if (finishedAt != null) add("* finishedAt: ${formatDate(finishedAt)}\n")
            add("* duration: $duration\n")
            add("* isConference: $isConference\n")
            add("* isVideoCall: $isVideoCall\n")
            add("* state: $state\n")
            if (endOrFailReason != null) add("* endOrFailReason: $endOrFailReason\n")
            add("* contact: $callerName\n")
            add("* UI: muted=$isMuted, video=$isVideoEnabled, screencast=$screencastEnabled\n")
            add("* callType: ${if (isConference) "Conference" else "One-to-One"}\n")
            if (selectedAudioDevice != null) add("* audioDevice: ${selectedAudioDevice.name}\n")
            add("* participants:\n")
            participants.forEach { add("*   - $it\n") }
            add("* activeSpeakers: ${activeSpeakers.size}\n")
            activeSpeakers.forEach { add("*   - ${it.identity ?: "null"}\n") }
            add("**********************************************\n")
        }
        return output.joinToString("")
    }

    /**
     * A new SimpleDateFormat is created on each call, using the device's default locale.
     */
    fun formatDate(date: Date): String {
        return java.text.SimpleDateFormat("yyyy-MM-dd HH:mm:ss", java.util.Locale.getDefault()).format(date)
    }

    /**
     * initial() leaves state IDLE, duration '00:00', no timestamps beyond createdAt and empty
     * participant lists, so the with* helpers fill in everything else.
     */
    companion object {

        /**
         * Create initial state
         */
        fun initial(
            callId: Long,
            roomId: String,
            direction: CallDirection,
            isConference: Boolean,
            isVideoCall: Boolean,
            callerName: String?,
            caller: String?,
            callerAvatar: Bitmap?,
            inviter: String?,
            e2eeKey: String?,
            token: String?,
            callServerUrl: String?,
            isMuted: Boolean,
            isVideoEnabled: Boolean,
            createdAt: Date,
            participantCount: Int? = 0,
            groupId: String? = null,
            groupTitle: String? = null,
            conferenceCallConfigEnabled: Boolean,
        ) = CallScreenState(
            callId = callId,
            roomId = roomId,
            e2eeKey = e2eeKey,
            token = token,
            direction = direction,
            isConference = isConference,
            isVideoCall = isVideoCall,
            callerName = callerName,
            caller = caller,
            callerAvatar = callerAvatar,
            participantCount = participantCount,
            inviter = inviter,
            callServerUrl = callServerUrl,
            isMuted = isMuted,
            isVideoEnabled = isVideoEnabled,
            createdAt = createdAt,
            groupId = groupId,
            groupTitle = groupTitle,
            conferenceCallConfigEnabled = conferenceCallConfigEnabled
        )

        /**
         * Format duration from start time to the given time (now by default)
         */
        fun formatDuration(startAt: Date?, currentTime: Date = Date()): String {
            // A missing start time yields the zero display instead of a computed value.
            startAt ?: return "00:00"

            // The millisecond difference is cut to whole seconds; 3725 seconds gives hh=1, mm=2
            // and ss=5.
            val seconds = ((currentTime.time - startAt.time) / 1000.0).toInt()
            val ss = seconds % 60
            val mm = seconds / 60 % 60
            val hh = seconds / 3600

            // Hours are shown only when nonzero: 65 seconds prints '01:05' and 3725 seconds prints
            // '01:02:05'.
            return if (hh == 0) {
                String.format("%02d:%02d", mm, ss)
            } else {
                String.format("%02d:%02d:%02d", hh, mm, ss)
            }
        }
    }
}
