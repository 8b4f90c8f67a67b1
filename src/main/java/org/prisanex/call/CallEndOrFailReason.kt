package org.prisanex.call

/**
 * Why a call ended or failed; stored by name in the call log.
 */
enum class CallEndOrFailReason {
    SUCCESS,
    ANSWERED_ELSEWHERE,
    DECLINED_ELSEWHERE,
    BUSY_ELSEWHERE,
    NETWORK_ERROR,
    REMOTE_BUSY,
    REMOTE_NOT_ANSWERED,
    REMOTE_NOT_REACHABLE,
    REMOTE_DECLINED,
    SYNC_DEVICE_HAS_ACTIVE_CALL,
    ENCRYPTION_ERROR,
    REMOTE_FAILURE,
    LOCAL_FAILURE,
    DECLINED,
    BUSY,
    NO_ANSWER,
    CANCELLED,
    CONNECTION_TIMEOUT,
    ROOM_CLOSED_OR_DELETED,
    EXPIRED,
    UNKNOWN
}
