package org.velreno.securesms.v2.extensions

import android.content.Context
import androidx.appcompat.app.AlertDialog
import org.msb.vatan.R

/**
 * Tells the user [message] in a dialog with an info icon and an OK button that closes it.
 */
fun Context.showInfoDialog(message: String) {
    AlertDialog.Builder(this)
        .setIcon(R.drawable.ic_info)
        .setMessage(message)
        .setCancelable(true)
        .setPositiveButton(R.string.ok) { dialog, _ -> dialog.dismiss() }
        .show()
}
