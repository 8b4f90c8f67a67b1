/*
 * Tells this account's linked devices that its profile changed: the profile key, and whether the
 * avatar was removed. Nothing is sent while the account has no linked device.
 */
package org.velreno.securesms.jobs

import org.velreno.securesms.crypto.ProfileKeyUtil
import org.velreno.securesms.dependencies.ApplicationDependencies
import org.velreno.securesms.jobmanager.Data
import org.velreno.securesms.jobmanager.Job
import org.velreno.securesms.logging.Log
import org.velreno.securesms.util.TextSecurePreferences
import java.io.IOException

/**
 * avatarRemoved is fixed when the job is made and stored; the profile key is not stored but read
 * in onRun.
 */
class MultiDeviceProfileKeyUpdateJob private constructor(
  parameters: Parameters,
  private val avatarRemoved: Boolean
) : BaseJob(parameters) {

  /**
   * Up to three attempts, each needing the network constraint.
   */
  constructor(avatarRemoved: Boolean) : this(
    Parameters.Builder()
      .setQueue(KEY)
      .addConstraint("NetworkConstraint")
      .setMaxAttempts(3)
      .build(),
    avatarRemoved
  )

  override fun serialize(): Data = Data.Builder().putBoolean(KEY_AVATAR_REMOVED, avatarRemoved).build()

  override fun getFactoryKey(): String = KEY

  @Throws(IOException::class)
  override fun onRun() {
    // Checked when the job runs, not when it is added: without linked devices the run returns
    // early and counts as a success.
    if (!TextSecurePreferences.isMultiDevice(context)) return

    // The key sent is the one stored at run time, so a retry after the key changed sends the newer
    // key.
    ApplicationDependencies.getSignalServiceMessageSender()
      .sendProfileKeyUpdate(ProfileKeyUtil.getProfileKey(context), avatarRemoved)
  }

  /**
   * IOException retries within the three attempts; other exceptions fail the job and onFailure
   * logs.
   */
  override fun onShouldRetry(e: Exception): Boolean = e is IOException

  override fun onFailure() {
    Log.w(TAG, "Could not tell the linked devices about the profile.")
  }

  class Factory : Job.Factory<MultiDeviceProfileKeyUpdateJob> {
    override fun create(parameters: Parameters, data: Data): MultiDeviceProfileKeyUpdateJob =
      MultiDeviceProfileKeyUpdateJob(parameters, data.getBoolean(KEY_AVATAR_REMOVED))
  }

  companion object {
    const val KEY = "MultiDeviceProfileKeyUpdateJob"
    private const val TAG = "MultiDeviceProfileKeyUpdateJob"
    private const val KEY_AVATAR_REMOVED = "avatar_removed"
  }
}
