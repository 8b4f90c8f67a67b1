/*
 * Shows a long toast with the generic join-call error, using the application context.
 */
package org.prisanex.call

import android.widget.Toast

internal fun showJoinErrorToast() {
    Toast.makeText(
        CallManager.application,
        CallManager.application.getString(R.string.error_joining_call),
        Toast.LENGTH_LONG
    ).show()
}
