/*
 * Shows a long toast with the message resource carried by a CallException.
 */
package org.prisanex.call

import android.widget.Toast
import org.prisanex.call.network.model.CallException

internal fun showCallExceptionToast(e: CallException) {
    Toast.makeText(CallManager.application, CallManager.application.getString(e.messageResId), Toast.LENGTH_LONG).show()
}
