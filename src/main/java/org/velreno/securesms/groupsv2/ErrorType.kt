/*
 * The failures the group service reports, by ordinal (GroupMessageFailureException.errorType).
 */
package org.velreno.securesms.groupsv2

enum class ErrorType {
    GROUP_DOES_NOT_EXIST,
    UN_AUTHORIZED_ATTEMPT,
    INVALID_AUTHORIZATION_ATTEMPT,
    GROUP_ALREADY_EXISTS
}
