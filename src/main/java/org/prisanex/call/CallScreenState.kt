package org.prisanex.call

import io.livekit.android.events.DisconnectReason

/**
 * Maps a DisconnectReason to a call-screen reason; any value not listed below falls to UNKNOWN.
 */
fun DisconnectReason.toCallEndOrFailReason(): CallEndOrFailReason =
    when (this) {
        DisconnectReason.SUCCESS -> CallEndOrFailReason.SUCCESS

        // Decline, busy and no-answer variants map one to one, keeping the local, remote and
        // elsewhere distinctions.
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

        // Closed and deleted rooms are shown as one reason.
        DisconnectReason.ROOM_CLOSED,
        DisconnectReason.ROOM_DELETED,
        -> CallEndOrFailReason.ROOM_CLOSED_OR_DELETED

        // Server, signalling, identity and media problems all collapse into REMOTE_FAILURE, so
        // their specific cause is not kept.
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
