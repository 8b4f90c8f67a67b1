/*
 * Tells the server whether this account's message logs may be shared, after the setting changed.
 */
package org.velreno.securesms.jobs

import org.velreno.securesms.dependencies.ApplicationDependencies
import org.velreno.securesms.jobmanager.Data
import org.velreno.securesms.jobmanager.Job
import org.velreno.securesms.logging.Log
import java.io.IOException

/**
 * enabled is the setting's value when the job was made; it is the only data stored and what onRun
 * sends.
 */
class MessageLogSharingJob private constructor(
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
    ApplicationDependencies.getSignalServiceAccountManager().setMessageLogSharing(enabled)
  }

  /**
   * IOException retries within the ten attempts; anything else fails the job at once.
   */
  override fun onShouldRetry(e: Exception): Boolean = e is IOException

  override fun onFailure() {
    // Failure is only logged; nothing else is changed here.
    Log.w(TAG, "Could not tell the server about the message log sharing setting.")
  }

  class Factory : Job.Factory<MessageLogSharingJob> {
    override fun create(parameters: Parameters, data: Data): MessageLogSharingJob =
      MessageLogSharingJob(parameters, data.getBoolean(KEY_ENABLED))
  }

  companion object {
    const val KEY = "MessageLogSharingJob"
    private const val TAG = "MessageLogSharingJob"
    private const val KEY_ENABLED = "enabled"
  }
}
