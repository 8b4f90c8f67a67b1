/*
 * Checks that a group key generated on the creator's side reaches another member only through the
 * server and then opens group messages. become runs a second account in the same app by swapping
 * the local number, password, signaling key and identity key pair. It keeps each number's identity
 * pair in a map so switching back restores it. As Alice, the test sends a create message, decrypts
 * the reply, sends per-member keys in an activation message and seals a text. As Bob, with the
 * cached key removed, it fetches the update, recovers the group key and opens the text.
 */
package org.velreno.securesms.groupsv2

import android.content.Context
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.msb.vatan.R
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.velreno.securesms.crypto.IdentityKeyUtil
import org.velreno.securesms.dependencies.ApplicationDependencies
import org.velreno.securesms.push.GroupManagerFactory
import org.velreno.securesms.util.Base64
import org.velreno.securesms.util.GroupUtil
import org.velreno.securesms.util.JsonUtils
import org.velreno.securesms.util.TextSecurePreferences
import org.whispersystems.signalservice.internal.push.GroupCipherDTO
import org.whispersystems.signalservice.internal.push.GroupMember
import org.whispersystems.signalservice.internal.server.LocalServer
import java.security.SecureRandom
import javax.crypto.spec.SecretKeySpec

@RunWith(RobolectricTestRunner::class)
class GroupEncryptionTest {

  private val app: Context = RuntimeEnvironment.getApplication()
  private val server = LocalServer.at(app.getString(R.string.signal_service_url))
  /**
   * Maps a number to its public and private identity strings, so returning to a number restores
   * the same identity pair.
   */
  private val identities = HashMap<String, Pair<String?, String?>>()

  /** Makes [number] the account this app runs as, each with its own signaling and identity key. */
  private fun become(number: String) {
    val identityPrefs = app.getSharedPreferences("SecureSMS-Preferences", 0)
    val current = TextSecurePreferences.getLocalNumber(app)
    // The outgoing account's pair is saved before the entries are overwritten. The first call has
    // no local number and saves nothing.
    if (current != null) identities[current] = Pair(identityPrefs.getString("pref_identity_public_v3", null), identityPrefs.getString("pref_identity_private_v3", null))

    val stored = identities[number]
    // For a number not seen before, stored is null and both entries are written as null.
    identityPrefs.edit().putString("pref_identity_public_v3", stored?.first).putString("pref_identity_private_v3", stored?.second).commit()
    // Each server account is created once, with password pw and random bytes in Base64 as its
    // signaling key.
    if (server.account(number) == null) server.createAccount(number, "pw", Base64.encodeBytes(ByteArray(52).also { SecureRandom().nextBytes(it) }))
    TextSecurePreferences.setLocalNumber(app, number)
    TextSecurePreferences.setPushServerPassword(app, "pw")
    // The app takes its signaling key from the server's record for the number, so both sides hold
    // the same key.
    TextSecurePreferences.setSignalingKey(app, server.account(number)!!.signalingKey)
    // The server record gets the identity public key the app holds now for this number.
    server.account(number)!!.identityKey = IdentityKeyUtil.getIdentityKeyPair(app).publicKey.serialize()
  }

  @Test
  fun aGroupKeyMadeByItsCreatorReachesAMemberThroughTheServerAndOpensTheGroupsMessages() {
    // Numbers are derived from the clock so repeated runs use fresh accounts; Bob's number is
    // Alice's plus a trailing 2.
    val alice = "+9053" + System.nanoTime() % 100000000
    val bob = alice + "2"
    // Bob is set up first so his account and identity exist; Alice, set up last, is the active
    // account.
    become(bob)
    become(alice)

    val groupId = GroupUtil.getEncodedIdChannelOrGroup(ByteArray(16).also { SecureRandom().nextBytes(it) }, false)
    // The group key is cached under the id before the create message is built.
    GroupCache.setGroupKey(groupId, GroupEncryption.keyToString(GroupEncryption.generateGroupKey()))
    val members = hashMapOf(alice to GroupMember(alice, true, true, null), bob to GroupMember(bob, false, false, null))
    val manager = GroupManagerFactory.createManager(app)
    // The server's reply is decrypted with the signaling key. The !! throws if createGroupV2
    // returns null.
    val created = GroupEncryption.decryptContentWithSignalingKey(manager.createGroupV2(GroupCipherDTO(
      GroupEncryption.getCipherCreateMessage(GroupUtil.getReducedGroupOrChannelId(groupId), "Team", null, members, listOf(alice), "", false, false)))!!.content)
    assertEquals(setOf(alice, bob), created.allMembers.keys)

    val keys = GroupEncryption.getKeyGenerateGroupMembers(app, created.allMembers, groupId)
    manager.setActiveGroupV2(GroupCipherDTO(GroupEncryption.getCipherActivationMessage(created.groupId, keys)))
    val sealed = GroupEncryption.encryptContentWithGroupKey(app, "hello".toByteArray(), groupId)

    become(bob)
    GroupCache.deleteGroupKey(groupId)
    // Without a cached key, decryption returns an empty array instead of throwing.
    assertEquals(0, GroupEncryption.decryptContentWithGroupKey(app, sealed, created.groupId).size)

    // single requires exactly one group update among Bob's retrieved envelopes.
    val envelope = ApplicationDependencies.getSignalServiceMessageReceiver().retrieveMessages().single { it.isGroupV2Update }
    val update = GroupEncryption.decryptContentWithSignalingKey(JsonUtils.fromJson(envelope.content, GroupCipherDTO::class.java).content)
    // myKey arrives as a string and is rebuilt as an AES key spec for handleMyKey.
    val myCopy = SecretKeySpec(GroupEncryption.stringToKey(update.myKey).encoded, "AES")

    // Passing Bob's own number as the sender yields no key. Only the envelope's real source,
    // Alice, produces one.
    assertNull(GroupEncryption.handleMyKey(app, bob, myCopy))
    val groupKey = GroupEncryption.handleMyKey(app, envelope.source, myCopy)!!
    // The recovered key is cached so decryptContentWithGroupKey can find it by group id.
    GroupCache.setGroupKey(groupId, GroupEncryption.keyToString(groupKey))
    assertArrayEquals("hello".toByteArray(), GroupEncryption.decryptContentWithGroupKey(app, sealed, created.groupId))
  }
}
