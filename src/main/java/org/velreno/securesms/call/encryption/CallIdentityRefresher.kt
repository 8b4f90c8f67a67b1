/*
 * Refreshes identity state for serialized contact addresses. It first clears ContactVerifier's
 * cached state for the whole list, then forces a profile fetch for each contact in turn. A failure
 * is logged and does not stop the rest. The result is false if any fetch failed, otherwise true,
 * including for an empty list.
 */
package org.velreno.securesms.call.encryption

import android.content.Context

import org.velreno.securesms.crypto.kw2.ContactVerifier
import org.velreno.securesms.database.Address
import org.velreno.securesms.jobs.RetrieveProfileJob
import org.velreno.securesms.logging.Log
import org.velreno.securesms.recipients.Recipient

/**
 * Refreshes the KW2 verifier state (and profiles) for a set of contacts in a single pass.
 *
 * 1. Forget every contact's cached verifiers
 * 2. Re-fetch each contact's profile with force=true
 *
 * Returns false if any profile refresh failed.
 */
object CallIdentityRefresher {
  @JvmStatic
  fun refresh(context: Context, addresses: List<String>): Boolean {
    // Runs once for every address before any fetch, and stays in effect even if later fetches
    // fail.
    ContactVerifier.forget(addresses)
    var allOk = true
    for (serialized in addresses) {
      try {
        val recipient = Recipient.from(context, Address.fromSerialized(serialized), /* asynchronous = */ false)
        val job = RetrieveProfileJob(recipient, /* force = */ true)
        job.handleProfileFetch(
          recipient,
          context,
          true,
          emptyList(),
          false
        )
      } catch (e: Exception) {
        Log.w("CallIdentityRefresher", "Profile refresh failed for a contact", e)
        allOk = false
      }
    }
    return allOk
  }
}
