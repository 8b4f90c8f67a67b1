/*
 * Shown when the server's minimum valid version is above the installed one: this build may no
 * longer be used and must be updated. It cannot be dismissed. The server's version info is the
 * one last fetched (TextSecurePreferences.getLastApkVersionOnServer).
 */
package org.velreno.securesms.components.reminder

import android.content.Context
import org.msb.vatan.R
import org.velreno.securesms.dependencies.ApplicationDependencies
import org.velreno.securesms.util.JsonUtils
import org.velreno.securesms.util.TextSecurePreferences
import org.velreno.securesms.util.Util
import org.whispersystems.signalservice.internal.push.VersionInfo
import java.io.IOException

class ExpiredBuildReminder(context: Context) : Reminder(
    context.getString(R.string.ExpiredBuildReminder_this_version_has_expired),
    context.getString(R.string.ExpiredBuildReminder_update_now)
) {

    override val isDismissable: Boolean get() = false

    companion object {
        @JvmStatic
        fun isEligible(): Boolean = isInstalledBelow { it.minimumValidVersion }

        /** True when the installed version and the server's version [pick] both exist and the installed one is lower. */
        internal fun isInstalledBelow(pick: (VersionInfo) -> String?): Boolean {
            val context = ApplicationDependencies.getApplication()
            val installed = context.packageManager.getPackageInfo(context.packageName, 0).versionName ?: return false
            val json = TextSecurePreferences.getLastApkVersionOnServer(context) ?: return false
            val server = try {
                pick(JsonUtils.fromJson(json, VersionInfo::class.java))
            } catch (e: IOException) {
                null
            } ?: return false
            return Util.versionCompare(installed, server) < 0
        }
    }
}
