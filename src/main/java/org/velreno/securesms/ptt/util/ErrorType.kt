/*
 * The server's error codes for refused operations; a code is the ordinal, so the order follows
 * the server's.
 */
package org.velreno.securesms.ptt.util

enum class ErrorType {
    GROUP_DOES_NOT_EXIST,
    UN_AUTHORIZED_ATTEMPT,
    INVALID_AUTHORIZATION_ATTEMPT,
    GROUP_ALREADY_EXISTS,
    PTT_DOES_NOT_EXIST,
    ALERT_RATE_LIMIT_EXCEEDED,
    EXAM_DOES_NOT_EXIST,
    EXAM_ENDED,
    EXAM_ALREADY_SUBMITTED,
    POLL_DOES_NOT_EXIST
}
