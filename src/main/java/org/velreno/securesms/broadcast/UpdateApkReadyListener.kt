/*
 * Hands a finished update download to the system's package installer: when DownloadManager reports
 * that the update APK the app asked for (its stored download id) is complete, the installer is
 * opened on the downloaded file.
 */
package org.velreno.securesms.broadcast

import android.app.DownloadManager
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import org.velreno.securesms.logging.Log
import org.velreno.securesms.util.ServiceUtil
import org.velreno.securesms.util.TextSecurePreferences

class UpdateApkReadyListener : BroadcastReceiver() {

  override fun onReceive(context: Context, intent: Intent) {
    if (intent.action != DownloadManager.ACTION_DOWNLOAD_COMPLETE) return

    val downloadId = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -2)
    if (downloadId != TextSecurePreferences.getUpdateApkDownloadId(context)) return

    val uri = ServiceUtil.getDownloadManager(context).getUriForDownloadedFile(downloadId)
    if (uri == null) {
      Log.w(TAG, "Download $downloadId has no file")
      return
    }

    context.startActivity(
      Intent(Intent.ACTION_VIEW)
        .setDataAndType(uri, "application/vnd.android.package-archive")
        .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_GRANT_READ_URI_PERMISSION)
    )
  }

  companion object {
    private const val TAG = "UpdateApkReadyListener"
  }
}
