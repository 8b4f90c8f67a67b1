/*
 * Runs a background job that exports the chosen conversations to HTML under a document tree and
 * reports the result through a notification. serialize writes the job's settings to Data, and
 * Factory rebuilds them from the same keys, so the two must stay in step. onRun wraps runExport in
 * a foreground notification. A zero result from the exporter also starts sendExportChatInfo, which
 * encrypts a map of conversation types and queues a send job. The success flag, set at the end of
 * runExport, stops onFailure from cancelling an export that has already finished.
 */
package org.velreno.securesms.jobs

import android.net.Uri
import org.msb.vatan.R
import org.velreno.securesms.database.Address
import org.velreno.securesms.dependencies.ApplicationDependencies
import org.velreno.securesms.groupsv2.GroupEncryption
import org.velreno.securesms.htmlBackup.HtmlBackupExporter
import org.velreno.securesms.jobmanager.Data
import org.velreno.securesms.jobmanager.Job
import org.velreno.securesms.logging.Log
import org.velreno.securesms.notifications.MessageNotifier
import org.velreno.securesms.service.GenericForegroundService
import org.velreno.securesms.service.NotificationController
import org.velreno.securesms.util.DateUtils
import org.velreno.securesms.util.GroupUtil
import org.velreno.securesms.util.JsonUtils
import org.velreno.securesms.util.concurrent.SignalExecutors
import org.whispersystems.signalservice.internal.push.CipherDTO
import org.whispersystems.signalservice.internal.push.ExportInfoConversationType
import org.whispersystems.signalservice.internal.push.ExportInfoRequest

class HtmlBackupJob private constructor(
  parameters: Parameters,
  val address: List<String>,
  val path: String,
  val treeUri: String,
  val message: Boolean,
  val image: Boolean,
  val video: Boolean,
  val audio: Boolean,
  val document: Boolean
) : BaseJob(parameters) {
  /**
   * Builds new parameters with one named queue, at most one instance and a single attempt. Factory
   * passes saved parameters to the private constructor instead.
   */
  constructor(
    address: List<String>,
    path: String,
    treeUri: String,
    message: Boolean,
    image: Boolean,
    video: Boolean,
    audio: Boolean,
    document: Boolean
  ) : this(
    Parameters
      .Builder()
      .setQueue(QUEUE)
      .setMaxInstances(1)
      .setMaxAttempts(1)
      .build(),
    address,
    path,
    treeUri,
    message,
    image,
    video,
    audio,
    document
  )

  /**
   * Set only after runExport returns without throwing, and read by onFailure.
   */
  var success = false
  /**
   * Kept so that onFailure can cancel the export while it is running. It stays null if runExport
   * was never reached.
   */
  private var exporter: HtmlBackupExporter? = null

  override fun serialize(): Data {
    return Data.Builder()
      .putStringArray(ADDRESS, address.toTypedArray())
      .putString(PATH, path)
      .putString(TREE_URI, treeUri)
      .putBoolean(MESSAGE, message)
      .putBoolean(IMAGE, image)
      .putBoolean(VIDEO, video)
      .putBoolean(AUDIO, audio)
      .putBoolean(DOCUMENT, document)
      .build()
  }

  override fun getFactoryKey(): String {
    return KEY
  }

  override fun onRun() {
    Log.w(TAG, "Executing html backup job...")
    try {
      // use closes the notification controller whether runExport returns or throws.
      GenericForegroundService.startForegroundTask(context, context.getString(R.string.ExportFragment_exporting), "html_backups").use { notificationController ->
        runExport(notificationController)
      }
    } catch (e: Exception) {
      // Errors are logged and reported, then rethrown so the job fails without retrying.
      Log.e(TAG, "${e.cause} $e")
      // Error code 1 is not 0 or -1, so the user is told the export failed (status 3).
      notifyHtmlBackup(1)
      throw e
    }
  }

  fun runExport(notificationController: NotificationController) {
    notificationController.setIndeterminateProgress()
    exporter = HtmlBackupExporter(context, notificationController)
    // toHashSet drops duplicate addresses before export. A result of 0 means success, and -1 means
    // no notification is shown.
    val error = exporter!!.export(address.toHashSet(), Uri.parse(treeUri), message, image, video, audio, document, System.currentTimeMillis())
    if (error == 0) {
      sendExportChatInfo()
    }
    notifyHtmlBackup(error)
    // This is set even when error is non-zero, because the export did run to its end and must not
    // be cancelled.
    success = true
  }

  override fun onFailure() {
    if (!success) {
      exporter?.cancel()
    }
  }

  fun notifyHtmlBackup(error: Int) {
    // For example, an error of 0 sends status 2, an error of 5 sends status 3, and -1 sends
    // nothing.
    if (error == -1) return
    // Status 2 reports a finished export, 3 a failed one
    MessageNotifier.notifyExportHtmlBackup(ApplicationDependencies.getApplication(), -1, -1, "", -1, -1, -1, "", -1L, -1L,
      if (error == 0) 2 else 3)
  }

  fun sendExportChatInfo() {
    SignalExecutors.BOUNDED.execute {
      val map = HashMap<String, Int>()
      // Channel is tested before group, so an address that passes both tests is recorded as a
      // channel. If two ids reduce to the same key, the one iterated last wins.
      for (id in address.toHashSet()) {
        val addr = Address.fromExternal(context, id)
        val type = if (addr.isChannel()) {
          ExportInfoConversationType.CHANNEL.ordinal
        } else if (addr.isGroup()) {
          ExportInfoConversationType.GROUP.ordinal
        } else {
          ExportInfoConversationType.PRIVATE.ordinal
        }

        map[GroupUtil.getReducedGroupOrChannelId(id)] = type
      }

      try {
        // Local time adjusted by the stored difference from the server clock.
        val time = DateUtils.getCalculatedServerTimestampWithServerDiff(context, System.currentTimeMillis())
        val body = JsonUtils.toJson(ExportInfoRequest(map, time))
        val cipher = CipherDTO(GroupEncryption.encryptContentWithSignalingKey(body))
        ApplicationDependencies.getJobManager().add(SendExportInfoLogJob(cipher))
      } catch (e: Exception) {
        // A failure here is only logged, because the export result has already been reported.
        Log.e(TAG, "${e.cause} $e")
      }
    }
  }

  override fun onShouldRetry(exception: Exception): Boolean = false
  class Factory : Job.Factory<HtmlBackupJob> {
    override fun create(parameters: Parameters, data: Data): HtmlBackupJob {
      // A missing address array becomes an empty list, but a missing path or tree Uri throws here.
      val add = data.getStringArray(ADDRESS)?.toList() ?: emptyList()
      val path = data.getString(PATH)!!
      val treeUri = data.getString(TREE_URI)!!

      val message = data.getBoolean(MESSAGE)
      val image = data.getBoolean(IMAGE)
      val video = data.getBoolean(VIDEO)
      val audio = data.getBoolean(AUDIO)
      val document = data.getBoolean(DOCUMENT)

      return HtmlBackupJob(parameters, add, path, treeUri, message, image, video, audio, document)
    }
  }

  companion object {
    /**
     * Returned by getFactoryKey. The keys below name the Data fields shared by serialize and
     * Factory.
     */
    const val KEY = "HtmlBackupJob"
    private const val ADDRESS = "address"
    private const val PATH = "path"
    private const val TREE_URI = "treeUri"
    private const val MESSAGE = "message"
    private const val IMAGE = "image"
    private const val VIDEO = "video"
    private const val AUDIO = "audio"
    private const val DOCUMENT = "document"
    private const val TAG = "HtmlBackupJob"
    private const val QUEUE = "HtmlBackupJob"
  }
}
