/*
 * Call failures, each tied to the text resource the user sees. Every subclass fixes its own
 * messageResId, so callers tell failures apart by type or by messageResId.
 */
package org.prisanex.call.network.model

import org.prisanex.call.R

/**
 * A call that cannot be made or taken; messageResId is the text shown to the user.
 */
open class CallException(message: String?, val messageResId: Int) : Exception(message)

/**
 * The message is free text for logs; the user sees the fixed string resource.
 */
class CallParameterError(message: String?) : CallException(message, R.string.call_error_parameter)

class CallParticipantBusyError(message: String?) : CallException(message, R.string.call_error_participant_busy)

class CallParticipantsBusyError(message: String?) : CallException(message, R.string.call_error_participants_busy)

class CallParticipantsUnavailableError(message: String?) : CallException(message, R.string.call_error_participants_unavailable)

class CallNoAvailableParticipantsError(message: String?) : CallException(message, R.string.call_error_no_available_participants)

class CallActiveCallError(message: String?) : CallException(message, R.string.call_error_active_call)

/**
 * Both the log message and the string are fixed, so this one takes no arguments.
 */
class CallSyncActiveCallError : CallException("Another device of this account is in a call", R.string.call_error_sync_active_call)
