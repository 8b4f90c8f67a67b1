package org.prisanex.call

import org.prisanex.call.network.model.CallException

/**
 * What a placed call turned out to be: "" for a call that is up (its screen opens), the
 * CallException that stopped it (shown to the user), or null for any other failure.
 */
internal fun onCallCreated(result: Any?) {
    when (result) {
        is CallException -> showCallExceptionToast(result)
        null -> showJoinErrorToast()
        else -> startCallUi()
    }
}
