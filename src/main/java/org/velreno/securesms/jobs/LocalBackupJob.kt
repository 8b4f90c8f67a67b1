/*
 * Makes a full backup now: FullBackupExporter writes every chat, message and call encrypted with
 * the stored backup passphrase, and the file goes to the server in chunks (BackupChunkTransfer)
 * under the backup id that passphrase gives (BackupKeyCrypto). Progress and the outcome are
 * posted as BackupEvents, which BackupNowProgress shows.
 */
package org.velreno.securesms.jobs

import org.greenrobot.eventbus.EventBus
import org.velreno.securesms.attachments.BackupChunkTransfer
import org.velreno.securesms.backup.BackupPassphrase
import org.velreno.securesms.backup.FullBackupBase.BackupEvent
import org.velreno.securesms.backup.FullBackupExporter
import org.velreno.securesms.backup.key.BackupKeyCrypto
import org.velreno.securesms.database.DatabaseFactory
import org.velreno.securesms.jobmanager.Data
import org.velreno.securesms.jobmanager.Job
import org.velreno.securesms.jobmanager.impl.NetworkConstraint
import org.velreno.securesms.logging.Log
import org.velreno.securesms.providers.BlobProvider
import org.velreno.securesms.util.FileUtils
import org.velreno.securesms.util.Hex
import org.velreno.securesms.util.TextSecurePreferences

/**
 * Carries no data of its own; the passphrase, file, digest and backup id are all worked out in
 * onRun.
 */
class LocalBackupJob private constructor(parameters: Parameters) : BaseJob(parameters) {

  /**
   * One attempt and onShouldRetry returning false mean a backup that throws is not tried again:
   * onFailure posts FINISHED_FAIL and a new job has to be added.
   */
  constructor() : this(
    Parameters.Builder()
      .setQueue(QUEUE)
      .setMaxInstances(1)
      .setMaxAttempts(1)
      .addConstraint(NetworkConstraint.KEY)
      .build()
  )

  /**
   * Data.EMPTY matches the Factory, which rebuilds the job from its parameters alone.
   */
  override fun serialize(): Data = Data.EMPTY

  override fun getFactoryKey(): String = KEY

  override fun onShouldRetry(exception: Exception): Boolean = false

  override fun onFailure() {
    EventBus.getDefault().post(BackupEvent(BackupEvent.Type.FINISHED_FAIL, 0))
  }

  /**
   * running is set before anything else and cleared in finally, so isRunning() reads false again
   * whether the run ends in success or in an exception.
   */
  public override fun onRun() {
    running = true
    try {
      // A missing passphrase throws before STARTED is posted, so listeners then see only the
      // FINISHED_FAIL from onFailure.
      val passphrase = BackupPassphrase.get(context) ?: throw IllegalStateException("No backup passphrase")
      EventBus.getDefault().post(BackupEvent(BackupEvent.Type.STARTED, 0))

      // The file name carries the current time in milliseconds.
      val filename = "vatan-${System.currentTimeMillis()}.backup"
      val exported = FullBackupExporter.export(context, DatabaseFactory.getBackupDatabase(context), passphrase, filename, null, false, null)
      // Only the first entry of the export result is used; first() throws on an empty result,
      // which fails the job.
      val uri = exported.first()
      run {
        // An unknown size becomes 0 and is passed to the upload as such.
        val size = BlobProvider.getFileSize(uri) ?: 0L
        // The blob is opened twice: this stream is read to its end for the digest, so the upload
        // below needs a new one. The condensed hex digest goes to uploadAndRegister.
        val hash = BlobProvider.getInstance().getStream(context, uri).use { Hex.toStringCondensed(FileUtils.getFileDigest(it)) }
        // The server backup id is derived from the passphrase together with the isBackupKeyAuto
        // setting.
        val backupId = BackupKeyCrypto.serverBackupId(passphrase, TextSecurePreferences.isBackupKeyAuto(context))
        val uploaded = BlobProvider.getInstance().getStream(context, uri).use {
          BackupChunkTransfer.uploadAndRegister(backupId, it, size, CHUNK_SIZE, hash)
        }
        // uploadAndRegister reports failure by returning false; turning that into an exception
        // sends the job to onFailure.
        if (!uploaded) throw IllegalStateException("Backup upload failed")
      }

      Log.i(TAG, "Backup made and uploaded")
      // FINISHED_SUCCESS is posted only after the upload returned true.
      EventBus.getDefault().post(BackupEvent(BackupEvent.Type.FINISHED_SUCCESS, 0))
    } finally {
      running = false
    }
  }

  class Factory : Job.Factory<LocalBackupJob> {
    override fun create(parameters: Parameters, data: Data): LocalBackupJob = LocalBackupJob(parameters)
  }

  companion object {
    const val KEY = "LocalBackupJob"
    private const val TAG = "LocalBackupJob"
    private const val QUEUE = "__LOCAL_BACKUP__"
    /**
     * 5 × 1024 × 1024 = 5,242,880 bytes per chunk.
     */
    private const val CHUNK_SIZE = 5L * 1024 * 1024

    @Volatile
    private var running = false

    /** Whether a backup is being made right now. */
    @JvmStatic
    fun isRunning(): Boolean = running
  }
}
