package org.velreno.securesms.v2.base

import android.os.Build

/**
 * Checks of the Android version the app runs on.
 */
object AndroidVersions {
    @JvmStatic
    fun isSdkVersionLargerOrEqualTo(version: Int): Boolean = Build.VERSION.SDK_INT >= version
}
