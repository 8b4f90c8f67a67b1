/*
 * Tests SignalProtocolStoreImpl and message handling against a LocalServer at the configured
 * service URL. The first test registers two fresh accounts and lets an in-memory store send the
 * app a message built on the app's uploaded pre-keys. The app then replies through MessageSender,
 * and the test decrypts that reply on the other side, polling until the send completes. The other
 * tests check that a new key for a verified contact is saved but not trusted for sending, and that
 * an untrusted-identity envelope adds no message to its sender's thread.
 */
package org.velreno.securesms.crypto.storage

import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.msb.vatan.R
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.velreno.securesms.IncomingMessageComponets.DecryptManager
import org.velreno.securesms.crypto.IdentityKeyUtil
import org.velreno.securesms.database.Address
import org.velreno.securesms.database.DatabaseFactory
import org.velreno.securesms.database.IdentityDatabase.VerifiedStatus
import org.velreno.securesms.dependencies.ApplicationDependencies
import org.velreno.securesms.push.SignalServiceNetworkAccess
import org.velreno.securesms.recipients.Recipient
import org.velreno.securesms.sms.MessageSender
import org.velreno.securesms.sms.OutgoingEncryptedMessage
import org.velreno.securesms.util.Base64
import org.velreno.securesms.util.TextSecurePreferences
import org.whispersystems.libsignal.SignalProtocolAddress
import org.whispersystems.libsignal.ecc.Curve
import org.whispersystems.libsignal.protocol.SignalMessage
import org.whispersystems.libsignal.state.IdentityKeyStore.Direction
import org.whispersystems.libsignal.state.impl.InMemorySignalProtocolStore
import org.whispersystems.libsignal.util.KeyHelper
import org.whispersystems.libsignal.util.guava.Optional
import org.whispersystems.signalservice.api.SignalServiceMessageSender
import org.whispersystems.signalservice.api.crypto.SignalServiceCipher
import org.whispersystems.signalservice.api.messages.SignalServiceDataMessage
import org.whispersystems.signalservice.api.messages.SignalServiceEnvelope
import org.whispersystems.signalservice.api.push.SignalServiceAddress
import org.whispersystems.signalservice.api.util.CredentialsProvider
import org.whispersystems.signalservice.internal.server.LocalServer
import javax.crypto.spec.SecretKeySpec

@RunWith(RobolectricTestRunner::class)
class SignalProtocolStoreImplTest {

  @Test
  fun aMessageFromAnotherAccountOpensInTheAppAndTheAppsReplyOpensForThem() {
    val app = RuntimeEnvironment.getApplication()
    val server = LocalServer.at(app.getString(R.string.signal_service_url))
    // The numbers come from System.nanoTime(), so each run registers accounts the server has not
    // seen; other is me with one digit added.
    val me = "+9054" + System.nanoTime() % 100000000
    val other = me + "3"
    val signalingKey = Base64.encodeBytes(ByteArray(52) { it.toByte() })
    server.createAccount(me, "pw", signalingKey)
    server.createAccount(other, "pw", signalingKey)
    // The local number, password, signaling key and registration id are set so that the app acts
    // as the account me.
    TextSecurePreferences.setLocalNumber(app, me)
    TextSecurePreferences.setPushServerPassword(app, "pw")
    TextSecurePreferences.setSignalingKey(app, signalingKey)
    TextSecurePreferences.setLocalRegistrationId(app, KeyHelper.generateRegistrationId(false))

    // This device's pre-keys, kept in the app's store and uploaded as registration does.
    val store = SignalProtocolStoreImpl(app)
    val identity = IdentityKeyUtil.getIdentityKeyPair(app)
    // Signed pre-key id 7 and five one-time pre-keys starting at id 1 are stored locally before
    // upload, so the app can find whichever one the sender uses.
    val signedPreKey = KeyHelper.generateSignedPreKey(identity, 7)
    val preKeys = KeyHelper.generatePreKeys(1, 5)
    store.storeSignedPreKey(signedPreKey.id, signedPreKey)
    preKeys.forEach { store.storePreKey(it.id, it) }
    ApplicationDependencies.getSignalServiceAccountManager().setPreKeys(store.localRegistrationId, identity.publicKey, signedPreKey, preKeys)

    // The other account keeps its state in memory and starts the conversation.
    val otherStore = InMemorySignalProtocolStore(KeyHelper.generateIdentityKeyPair(), KeyHelper.generateRegistrationId(false))
    val otherSigned = KeyHelper.generateSignedPreKey(otherStore.identityKeyPair, 1)
    otherStore.storeSignedPreKey(otherSigned.id, otherSigned)
    // The other account uploads only a signed pre-key and an empty one-time queue for device 1,
    // all taken from otherStore.
    server.setPreKeys(server.account(other)!!, 1, LocalServer.PreKeys(otherStore.localRegistrationId, otherStore.identityKeyPair.publicKey.serialize(),
                                                                      otherSigned.id, otherSigned.keyPair.publicKey.serialize(), otherSigned.signature, ArrayDeque()))
    // These credentials make the sender authenticate as other.
    val otherCredentials = object : CredentialsProvider {
      override fun getUser() = other
      override fun getPassword() = "pw"
      override fun getSignalingKey() = signalingKey
    }
    // The library sender fetches me's pre-key bundle, builds a session in otherStore and sends the
    // body "hi" with timestamp 1000.
    SignalServiceMessageSender(SignalServiceNetworkAccess(app).configuration, otherCredentials, otherStore, null)
      .sendMessage(SignalServiceAddress(me), SignalServiceDataMessage.newBuilder().withTimestamp(1000).withBody("hi").build())

    // Exactly one envelope is expected to be waiting for me.
    val incoming = ApplicationDependencies.getSignalServiceMessageReceiver().retrieveMessages().single()
    // Decrypting with the app's store shows that the session was built on keys the app had
    // uploaded.
    assertEquals("hi", open(app, SignalServiceCipher(SignalServiceAddress(me), store), incoming))
    // The first one-time pre-key is expected to be used up by that session and removed from the
    // app's store.
    assertFalse(store.containsPreKey(preKeys[0].id))

    // The reply is written in the app: stored, queued and sent by its job.
    val threadId = MessageSender.send(app, OutgoingEncryptedMessage(Recipient.from(app, Address.fromSerialized(other), false), "hello back", 0, false), -1, null)

    // One 10-second deadline covers both waits below: first for the reply to reach the server,
    // then for the stored row to be marked sent.
    val end = System.currentTimeMillis() + 10_000
    while (server.pending(server.account(other)!!, 1).isEmpty() && System.currentTimeMillis() < end) Thread.sleep(20)
    val reply = server.pending(server.account(other)!!, 1).single()
    // The app already holds a session, so its reply is a plain CIPHERTEXT envelope rather than a
    // pre-key message.
    assertEquals(SignalServiceEnvelope.CIPHERTEXT, reply.type)
    // The other side decrypts the reply with its in-memory store, which completes the round trip.
    assertEquals("hello back", open(app, SignalServiceCipher(SignalServiceAddress(other), otherStore), reply))

    val reader = DatabaseFactory.getMmsSmsDatabase(app).readerFor(DatabaseFactory.getMmsSmsDatabase(app).getConversation(threadId, 0, 0))
    // The thread should hold only the reply, because the received "hi" was decrypted here and
    // never stored.
    val stored = generateSequence { reader.next }.toList().also { reader.close() }.single()
    // The sent flag is set asynchronously after the job runs, so it is polled against the same
    // deadline.
    while (!DatabaseFactory.getSmsDatabase(app).getMessage(stored.id).isSent && System.currentTimeMillis() < end) Thread.sleep(20)
    assertTrue(DatabaseFactory.getSmsDatabase(app).getMessage(stored.id).isSent)
  }

  @Test
  fun aVerifiedContactsChangedKeyIsNoLongerTrustedForSending() {
    val app = RuntimeEnvironment.getApplication()
    val contact = SignalProtocolAddress("+905550000099", 1)
    // A key marked VERIFIED is saved for the contact before the store is created.
    DatabaseFactory.getIdentityDatabase(app).saveIdentity(Address.fromSerialized(contact.name), KeyHelper.generateIdentityKeyPair().publicKey,
                                                          VerifiedStatus.VERIFIED, true, 0, false)
    val store = SignalProtocolStoreImpl(app)
    val newKey = KeyHelper.generateIdentityKeyPair().publicKey

    // saveIdentity returns true because the new key replaces a different one.
    assertTrue(store.saveIdentity(contact, newKey))
    // The new key of a verified contact is not trusted for sending, and the stored status drops to
    // UNVERIFIED.
    assertFalse(store.isTrustedIdentity(contact, newKey, Direction.SENDING))
    assertEquals(VerifiedStatus.UNVERIFIED, DatabaseFactory.getIdentityDatabase(app).getIdentity(Address.fromSerialized(contact.name)).get().verifiedStatus)
  }

  @Test
  fun anUntrustedIdentityOnAnOrdinaryMessageIsLoggedWithoutStoringIt() {
    val app = RuntimeEnvironment.getApplication()
    val identity = KeyHelper.generateIdentityKeyPair().publicKey
    // A serialized SignalMessage gives the envelope a well-formed CIPHERTEXT body from that source
    // and device 1.
    val message = SignalMessage(3, SecretKeySpec(ByteArray(32), "HmacSHA256"), Curve.generateKeyPair().publicKey, 0, 0, "hi".toByteArray(), identity, identity)
    val envelope = SignalServiceEnvelope(SignalServiceEnvelope.CIPHERTEXT, "+905550000098", 1, "", 1000, 1000, null, message.serialize(), null, null, 0)

    DecryptManager(app).handleUntrustedIdentityMessage(envelope, Optional.absent())

    // After the handler runs, the thread for that source must hold no message.
    assertEquals(0, DatabaseFactory.getSmsDatabase(app).getMessageCountForThread(
      DatabaseFactory.getThreadDatabase(app).getThreadIdFor(Recipient.from(app, Address.fromSerialized("+905550000098"), false))))
  }

  /**
   * Passes the result of decrypt(envelope, content) to the overload that takes a context, and
   * returns the body of the resulting data message; get() throws if either value is absent.
   */
  private fun open(app: android.content.Context, cipher: SignalServiceCipher, envelope: SignalServiceEnvelope): String =
    cipher.decrypt(app, envelope, cipher.decrypt(envelope, envelope.content)).dataMessage.get().body.get()
}
