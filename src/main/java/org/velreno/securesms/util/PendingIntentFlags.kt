/*
 * The mutability flag a PendingIntent needs from Android 12 on.
 */
package org.velreno.securesms.util

import android.app.PendingIntent
import android.os.Build

object PendingIntentFlags {

    /** FLAG_MUTABLE where the platform asks for a mutability flag, no flag before. */
    @JvmStatic
    fun mutable(): Int = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) PendingIntent.FLAG_MUTABLE else 0
}
