/*
 * A singleton that wires the verification engine to the app's services and forwards every call to
 * it unchanged. The engine is built on first use and then shared, so its fetch timestamps last as
 * long as the object does. Each callback looks up the application when it is invoked, not when the
 * engine is built.
 */
package org.velreno.securesms.crypto.kw2

import org.velreno.securesms.database.Address
import org.velreno.securesms.database.DatabaseFactory
import org.velreno.securesms.dependencies.ApplicationDependencies
import org.velreno.securesms.logging.Log
import org.velreno.securesms.util.SignatureUtil
import org.whispersystems.libsignal.IdentityKey
import org.whispersystems.signalservice.internal.push.NumbersList

/**
 * Production wiring of [ContactVerifierEngine]: the directory delegates
 * to the account manager's signed account info list, the store is the
 * KW2 signed account table, and the local key comes from the identity
 * database.
 */
object ContactVerifier : ContactVerification {

  private val engine: ContactVerifierEngine by lazy {
    // A null account info list becomes an empty list. The engine treats that as a successful fetch
    // with no records, so every requested number comes out Invalid.
    ContactVerifierEngine(
      directory = ContactVerifierEngine.Directory { numbers ->
        ApplicationDependencies.getSignalServiceAccountManager()
          .getSignedAccountInfoList(NumbersList(numbers))
          .accountInfoList
          .orEmpty()
      },
      signKey = { SignatureUtil.getSignPublicKey(ApplicationDependencies.getApplication()) },
      store = DatabaseFactory.getKw2SignedAccountTable(ApplicationDependencies.getApplication()),
      localKey = { number ->
        val app = ApplicationDependencies.getApplication()
        DatabaseFactory.getIdentityDatabase(app)
          .getIdentity(Address.fromExternal(app, number)).orNull()?.identityKey
      },
      warn = { Log.w(TAG, it) }
    )
  }

  override fun verifyFresh(numbers: Collection<String>): Map<String, Verification> = engine.verifyFresh(numbers)

  override fun verifyOnce(numbers: Collection<String>): Map<String, Verification> = engine.verifyOnce(numbers)

  override fun verifyForOpen(number: String, senderIdPub: ByteArray): Verification = engine.verifyForOpen(number, senderIdPub)

  override fun verifyCached(number: String, senderIdPub: ByteArray): Verification = engine.verifyCached(number, senderIdPub)

  override fun signedKey(number: String): IdentityKey? = engine.signedKey(number)

  /**
   * Unlike signedKey, this returns the stored key even when it differs from the local identity
   * key.
   */
  fun storedKey(number: String): IdentityKey? = engine.storedKey(number)

  /**
   * Removes stored keys after normalizing the numbers. Fetch timestamps recorded earlier stay in
   * place.
   */
  fun forget(numbers: Collection<String>) = engine.forget(numbers)

  private const val TAG = "ContactVerifier"
}
