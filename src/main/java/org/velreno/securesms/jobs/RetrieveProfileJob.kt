/*
 * Fetches recipients' profiles from the server: the identity key of each account, which goes
 * into the identity table so that messages, keys and calls for them can be sealed. Without force,
 * a recipient whose identity is already stored is not asked for again.
 */
package org.velreno.securesms.jobs

import android.content.Context
import java.io.IOException
import org.velreno.securesms.database.Address
import org.velreno.securesms.database.DatabaseFactory
import org.velreno.securesms.database.IdentityDatabase
import org.velreno.securesms.dependencies.ApplicationDependencies
import org.velreno.securesms.jobmanager.Data
import org.velreno.securesms.jobmanager.Job
import org.velreno.securesms.logging.Log
import org.velreno.securesms.recipients.Recipient
import org.velreno.securesms.util.Base64
import org.whispersystems.libsignal.IdentityKey
import org.whispersystems.signalservice.internal.push.NumbersList

class RetrieveProfileJob private constructor(
  parameters: Parameters,
  private val address: String,
  private val force: Boolean
) : BaseJob(parameters) {

  constructor(recipient: Recipient, force: Boolean) : this(
    Parameters.Builder()
      .addConstraint("NetworkConstraint")
      .setMaxAttempts(3)
      .build(),
    recipient.address.serialize(),
    force
  )

  override fun serialize(): Data = Data.Builder().putString(KEY_ADDRESS, address).putBoolean(KEY_FORCE, force).build()

  override fun getFactoryKey(): String = KEY

  override fun onRun() {
    handleProfileFetch(Recipient.from(context, Address.fromSerialized(address), false), context, force, emptyList(), false)
  }

  override fun onShouldRetry(e: Exception): Boolean = e is IOException

  override fun onFailure() {
    Log.w(TAG, "Profile fetch failed for good.")
  }

  /**
   * Fetches [recipient] (and, with [withMembers], the [members] too) right away and stores each
   * identity key the server returns that differs from the stored one. Groups are skipped.
   */
  @Throws(IOException::class)
  fun handleProfileFetch(recipient: Recipient, context: Context, force: Boolean, members: List<Recipient>, withMembers: Boolean) {
    val identities = DatabaseFactory.getIdentityDatabase(context)
    val recipients = if (withMembers) listOf(recipient) + members else listOf(recipient)
    val numbers = recipients.filter { !it.isGroupRecipient }
      .map { it.address }
      .filter { force || !identities.getIdentity(it).isPresent }
      .map { it.serialize() }
      .distinct()

    if (numbers.isEmpty()) return

    val accounts = ApplicationDependencies.getSignalServiceAccountManager()
      .getSignedAccountInfoList(NumbersList(numbers))
      .accountInfoList ?: return

    for (account in accounts) {
      val number = account.number ?: continue
      val encodedKey = account.identityKey ?: continue
      val identityKey = IdentityKey(Base64.decode(encodedKey), 0)
      val address = Address.fromSerialized(number)
      val stored = identities.getIdentity(address)

      if (stored.isPresent && stored.get().identityKey == identityKey) continue

      identities.saveIdentity(address, identityKey, IdentityDatabase.VerifiedStatus.DEFAULT, !stored.isPresent, System.currentTimeMillis(), false)
      Log.i(TAG, "Stored the identity of a contact (" + (if (stored.isPresent) "changed" else "new") + ").")
    }
  }

  class Factory : Job.Factory<RetrieveProfileJob> {
    override fun create(parameters: Parameters, data: Data): RetrieveProfileJob {
      return RetrieveProfileJob(parameters, data.getString(KEY_ADDRESS)!!, data.getBoolean(KEY_FORCE))
    }
  }

  companion object {
    private const val KEY = "RetrieveProfileJob"
    private const val TAG = "RetrieveProfileJob"
    private const val KEY_ADDRESS = "address"
    private const val KEY_FORCE = "force"
  }
}
