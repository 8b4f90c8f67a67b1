/*
 * Checks that a queued RetrieveProfileJob copies a contact's identity key from the local test
 * server into the identity database. The test creates two accounts on a LocalServer at the app's
 * service URL and sets the contact's key on the server. It then points the app's preferences at
 * the first account, queues the job, and polls the database for up to ten seconds before comparing
 * keys.
 */
package org.velreno.securesms.jobs

import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.msb.vatan.R
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.velreno.securesms.database.Address
import org.velreno.securesms.database.DatabaseFactory
import org.velreno.securesms.dependencies.ApplicationDependencies
import org.velreno.securesms.recipients.Recipient
import org.velreno.securesms.util.Base64
import org.velreno.securesms.util.TextSecurePreferences
import org.whispersystems.libsignal.IdentityKey
import org.whispersystems.libsignal.ecc.Curve
import org.whispersystems.signalservice.internal.server.LocalServer

@RunWith(RobolectricTestRunner::class)
class RetrieveProfileJobTest {

  @Test
  fun aQueuedProfileFetchStoresTheContactsIdentityKeyFromTheServer() {
    val app = RuntimeEnvironment.getApplication()
    val server = LocalServer.at(app.getString(R.string.signal_service_url))
    // The nanoTime remainder keeps the number apart from earlier runs against the same server, and
    // the modulo caps it at eight digits: a remainder of 12345678 gives +905512345678.
    val me = "+9055" + System.nanoTime() % 100000000
    // Appending 1 gives the contact a number that always differs from this account's.
    val contact = me + "1"
    val signalingKey = Base64.encodeBytes(ByteArray(52) { it.toByte() })
    server.createAccount(me, "secret", signalingKey)
    server.createAccount(contact, "other", signalingKey)
    val contactKey = IdentityKey(Curve.generateKeyPair().publicKey)
    // The key can only be set on an account that already exists, so this follows createAccount;
    // the !! fails the test if the lookup returns null.
    server.account(contact)!!.identityKey = contactKey.serialize()

    // These three preferences give the job the first account's credentials for reaching the
    // server.
    TextSecurePreferences.setLocalNumber(app, me)
    TextSecurePreferences.setPushServerPassword(app, "secret")
    TextSecurePreferences.setSignalingKey(app, signalingKey)

    val address = Address.fromSerialized(contact)
    ApplicationDependencies.getJobManager().add(RetrieveProfileJob(Recipient.from(app, address, false), false))

    val identities = DatabaseFactory.getIdentityDatabase(app)
    val end = System.currentTimeMillis() + 10_000
    // The job runs on the job manager's thread, so the test polls every 20 ms until the identity
    // appears or ten seconds pass; a timeout then shows up as a failed isPresent assert.
    while (!identities.getIdentity(address).isPresent && System.currentTimeMillis() < end) Thread.sleep(20)

    assertTrue(identities.getIdentity(address).isPresent)
    assertEquals(contactKey, identities.getIdentity(address).get().identityKey)
  }
}
