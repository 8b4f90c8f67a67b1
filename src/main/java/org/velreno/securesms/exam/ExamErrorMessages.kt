/*
 * Maps exam operation results and business error codes to string resource ids for display.
 */
package org.velreno.securesms.exam

import org.msb.vatan.R

object ExamErrorMessages {

    fun messageFor(result: ExamOperationResult): Int {
        // Only BusinessError carries a code to look up, and every other result gets the generic
        // send-failed message.
        if (result is ExamOperationResult.BusinessError) {
            return messageForErrorType(result.errorType)
        }
        return R.string.ExamSolveActivity__send_failed
    }

    // Maps a business error code to its user-facing message.
    fun messageForErrorType(errorType: Int): Int {
        // Any code not listed, such as 7 or -1, falls back to the send-failed message.
        return when (errorType) {
            2 -> R.string.ExamError__not_found
            3 -> R.string.ExamError__unauthorized
            4 -> R.string.ExamError__already_ended
            6 -> R.string.ExamError__duplicate_submit
            5 -> R.string.ExamError__due_passed
            0 -> R.string.ExamError__empty_credential
            1 -> R.string.ExamError__group_not_found
            else -> R.string.ExamSolveActivity__send_failed
        }
    }
}
