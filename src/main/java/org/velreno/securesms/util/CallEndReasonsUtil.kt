/*
 * Maps each call end or failure reason to a localized status string.
 */
package org.velreno.securesms.util

import android.content.Context

import org.msb.vatan.R
import org.prisanex.call.CallEndOrFailReason

fun CallEndOrFailReason.toLocalizedString(context: Context): String {
    // The when is used as an expression over the enum, so it must cover every constant. Adding a
    // reason without a string here stops the build instead of falling through. For example,
    // REMOTE_BUSY resolves to call_state_remote_busy.
    val resourceId = when (this) {
        CallEndOrFailReason.SUCCESS -> R.string.call_state_ended
        CallEndOrFailReason.ANSWERED_ELSEWHERE -> R.string.call_state_answered_elsewhere
        CallEndOrFailReason.DECLINED_ELSEWHERE -> R.string.call_state_declined_elsewhere
        CallEndOrFailReason.BUSY_ELSEWHERE -> R.string.call_state_busy_elsewhere

        CallEndOrFailReason.NETWORK_ERROR -> R.string.call_state_network_error
        CallEndOrFailReason.REMOTE_BUSY -> R.string.call_state_remote_busy
        CallEndOrFailReason.REMOTE_NOT_ANSWERED -> R.string.call_state_remote_not_answered
        CallEndOrFailReason.REMOTE_NOT_REACHABLE -> R.string.call_state_remote_not_reachable
        CallEndOrFailReason.REMOTE_DECLINED -> R.string.call_state_remote_declined

        CallEndOrFailReason.SYNC_DEVICE_HAS_ACTIVE_CALL -> R.string.call_state_sync_device_has_active_call
        CallEndOrFailReason.ENCRYPTION_ERROR -> R.string.call_state_encryption_error

        CallEndOrFailReason.REMOTE_FAILURE -> R.string.call_state_remote_failure
        CallEndOrFailReason.LOCAL_FAILURE -> R.string.call_state_local_failure

        CallEndOrFailReason.DECLINED -> R.string.call_state_declined
        CallEndOrFailReason.BUSY -> R.string.call_state_busy
        CallEndOrFailReason.NO_ANSWER -> R.string.call_state_no_answer
        CallEndOrFailReason.CANCELLED -> R.string.call_state_cancelled
        CallEndOrFailReason.CONNECTION_TIMEOUT -> R.string.call_state_connection_timeout
        CallEndOrFailReason.ROOM_CLOSED_OR_DELETED -> R.string.call_state_room_closed_or_deleted
        CallEndOrFailReason.EXPIRED -> R.string.call_state_expired
        CallEndOrFailReason.UNKNOWN -> R.string.call_state_unknown
    }
    // The string is resolved through the given context, so it follows that context's locale and
    // configuration.
    return context.getString(resourceId)
}
