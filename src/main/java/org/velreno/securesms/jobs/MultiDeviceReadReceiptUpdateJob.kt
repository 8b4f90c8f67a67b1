/*
 * Tells this account's linked devices whether read receipts are on, after the setting changed on
 * this one. Nothing is sent while the account has no linked device.
 */
package org.velreno.securesms.jobs

import org.velreno.securesms.dependencies.ApplicationDependencies
import org.velreno.securesms.jobmanager.Data
import org.velreno.securesms.jobmanager.Job
import org.velreno.securesms.logging.Log
import org.velreno.securesms.util.TextSecurePreferences
import java.io.IOException

/**
 * enabled is captured when the job is made; onRun sends this value, not the preference as it
 * stands when the job runs.
 */
class MultiDeviceReadReceiptUpdateJob private constructor(
  parameters: Parameters,
  private val enabled: Boolean
) : BaseJob(parameters) {

  /**
   * Up to ten attempts, each needing the network constraint.
   */
  constructor(enabled: Boolean) : this(
    Parameters.Builder()
      .setQueue(KEY)
      .addConstraint("NetworkConstraint")
      .setMaxAttempts(10)
      .build(),
    enabled
  )

  override fun serialize(): Data = Data.Builder().putBoolean(KEY_ENABLED, enabled).build()

  override fun getFactoryKey(): String = KEY

  @Throws(IOException::class)
  override fun onRun() {
    // Checked at run time: with no linked device the job returns and succeeds without sending
    // anything.
    if (!TextSecurePreferences.isMultiDevice(context)) return

    ApplicationDependencies.getSignalServiceMessageSender().sendReadReceiptConfiguration(enabled)
  }

  /**
   * Only IOException retries; anything else fails the job and onFailure logs.
   */
  override fun onShouldRetry(e: Exception): Boolean = e is IOException

  override fun onFailure() {
    Log.w(TAG, "Could not tell the linked devices about the read receipt setting.")
  }

  class Factory : Job.Factory<MultiDeviceReadReceiptUpdateJob> {
    override fun create(parameters: Parameters, data: Data): MultiDeviceReadReceiptUpdateJob =
      MultiDeviceReadReceiptUpdateJob(parameters, data.getBoolean(KEY_ENABLED))
  }

  companion object {
    const val KEY = "MultiDeviceReadReceiptUpdateJob"
    private const val TAG = "MultiDeviceReadReceiptUpdateJob"
    private const val KEY_ENABLED = "enabled"
  }
}
