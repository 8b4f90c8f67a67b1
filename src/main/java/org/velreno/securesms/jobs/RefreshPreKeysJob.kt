/*
 * Makes this device a new signed pre-key and a fresh batch of one-time pre-keys, keeps them in the
 * protocol store and uploads them with the identity key, so others build new sessions from them.
 * Runs when the user asks for it (forced) from the advanced settings.
 */
package org.velreno.securesms.jobs

import org.velreno.securesms.crypto.IdentityKeyUtil
import org.velreno.securesms.crypto.storage.SignalProtocolStoreImpl
import org.velreno.securesms.dependencies.ApplicationDependencies
import org.velreno.securesms.jobmanager.Data
import org.velreno.securesms.jobmanager.Job
import org.velreno.securesms.logging.Log
import org.whispersystems.libsignal.util.KeyHelper
import org.whispersystems.libsignal.util.Medium
import java.io.IOException
import java.security.SecureRandom

/**
 * forceRefresh is kept through serialize() and Factory, so a restored job logs the same flag.
 */
class RefreshPreKeysJob private constructor(
  parameters: Parameters,
  private val forceRefresh: Boolean
) : BaseJob(parameters) {

  /**
   * All these jobs share one queue named KEY, so two refreshes never run at once; each waits for a
   * network and gets at most three attempts.
   */
  constructor(forceRefresh: Boolean) : this(
    Parameters.Builder()
      .setQueue(KEY)
      .addConstraint("NetworkConstraint")
      .setMaxAttempts(3)
      .build(),
    forceRefresh
  )

  override fun serialize(): Data = Data.Builder().putBoolean(KEY_FORCE, forceRefresh).build()

  override fun getFactoryKey(): String = KEY

  @Throws(IOException::class)
  override fun onRun() {
    Log.i(TAG, "Refreshing pre-keys (forced: $forceRefresh)")
    val store = SignalProtocolStoreImpl(context)
    val identity = IdentityKeyUtil.getIdentityKeyPair(context)
    val random = SecureRandom()
    // The signed pre-key id is drawn from 1 to Medium.MAX_VALUE - 1, so it is never zero.
    val signedPreKey = KeyHelper.generateSignedPreKey(identity, random.nextInt(Medium.MAX_VALUE - 1) + 1)
    // The starting id is drawn from 1 to Medium.MAX_VALUE - PRE_KEY_COUNT, which leaves room for a
    // batch of 100 ids counted up from it.
    val preKeys = KeyHelper.generatePreKeys(random.nextInt(Medium.MAX_VALUE - PRE_KEY_COUNT) + 1, PRE_KEY_COUNT)

    // The keys are stored locally before the upload, so their private halves already exist when
    // others use the uploaded public ones; if the upload fails, the stored keys remain.
    store.storeSignedPreKey(signedPreKey.id, signedPreKey)
    preKeys.forEach { store.storePreKey(it.id, it) }
    ApplicationDependencies.getSignalServiceAccountManager()
      .setPreKeys(store.localRegistrationId, identity.publicKey, signedPreKey, preKeys)
  }

  /**
   * Only IOException is retried, within the three attempts; any other exception fails the job at
   * once.
   */
  override fun onShouldRetry(e: Exception): Boolean = e is IOException

  override fun onFailure() {
    Log.w(TAG, "Could not refresh the pre-keys.")
  }

  class Factory : Job.Factory<RefreshPreKeysJob> {
    override fun create(parameters: Parameters, data: Data): RefreshPreKeysJob =
      RefreshPreKeysJob(parameters, data.getBoolean(KEY_FORCE))
  }

  companion object {
    const val KEY = "RefreshPreKeysJob"
    private const val TAG = "RefreshPreKeysJob"
    private const val KEY_FORCE = "force"
    private const val PRE_KEY_COUNT = 100
  }
}
