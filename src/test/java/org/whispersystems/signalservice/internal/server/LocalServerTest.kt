/*
 * Tests of an in-process server, reached through the app's own client classes. Each test instance
 * builds a URL from System.nanoTime, makes a client configuration for it and gets the server bound
 * to that URL. Accounts are created directly on the server, each with a random 52-byte signaling
 * key. Groups are created by encrypting a group operation with the owner's key. The tests cover
 * group message delivery and acknowledgement, group lookup with a membership check, and a licence
 * check that is refused.
 */
package org.whispersystems.signalservice.internal.server

import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Assert.fail
import org.junit.Test
import org.whispersystems.signalservice.api.SignalServiceAccountManager
import org.whispersystems.signalservice.api.SignalServiceGroupManager
import org.whispersystems.signalservice.api.SignalServiceMessageReceiver
import org.whispersystems.signalservice.api.messages.SignalServiceEnvelope
import org.whispersystems.signalservice.api.util.CredentialsProvider
import org.whispersystems.signalservice.internal.configuration.SignalServiceConfiguration
import org.whispersystems.signalservice.internal.push.GroupCipherDTO
import org.whispersystems.signalservice.internal.push.GroupMember
import org.whispersystems.signalservice.internal.push.GroupOperationDTO
import org.whispersystems.signalservice.internal.push.MessageDTO
import org.whispersystems.signalservice.internal.push.MessageDTOList
import org.whispersystems.signalservice.internal.push.OutgoingPushMessage
import org.whispersystems.signalservice.internal.push.OutgoingPushMessageList
import org.whispersystems.signalservice.internal.push.PushServiceSocket
import org.whispersystems.signalservice.internal.push.exceptions.GroupMessageFailureException
import org.whispersystems.signalservice.internal.util.Base64
import org.whispersystems.signalservice.internal.util.JsonUtil
import java.security.SecureRandom

class LocalServerTest {

  private val url = "https://test-" + System.nanoTime()
  private val configuration = SignalServiceConfiguration(url)
  private val server = LocalServer.at(url)

  private class Client(val number: String, private val secret: String, private val key: String) : CredentialsProvider {
    override fun getUser() = number
    override fun getPassword() = secret
    override fun getSignalingKey() = key
  }

  private fun client(number: String): Client {
    // The password is derived from the number. The signaling key is 52 random bytes in Base64. The
    // same key encrypts the request in createGroup and decrypts the group reply in the second
    // test.
    val client = Client(number, "pw-$number", Base64.encodeBytes(ByteArray(52).also { SecureRandom().nextBytes(it) }))
    server.createAccount(number, client.password, client.signalingKey, "Name", number)
    return client
  }

  private fun createGroup(owner: Client, id: String, vararg members: Client) {
    val create = GroupOperationDTO.Builder(id, 1).withTitle("Team")
      .withAllMembers(HashMap(members.associate { it.number to GroupMember(it.number) })).build()
    // The operation is serialised to JSON and encrypted with the owner's key before it is wrapped.
    // The owner is left out of the member map, yet the second test expects the stored group to
    // list the owner as a member and as the only admin.
    val request = GroupCipherDTO(SignalingCipher(owner.signalingKey).encrypt(JsonUtil.toJson(create).toByteArray()))
    SignalServiceGroupManager(configuration, owner, "test").createGroupV2(request)
  }

  @Test
  fun groupMessageFromOneAccountArrivesForTheMembersUntilAcknowledged() {
    val alice = client("+100")
    val bob = client("+200")
    val carol = client("+250")
    createGroup(alice, "g1", bob)
    val sealed = byteArrayOf(1, 2, 3, 4)

    SignalServiceGroupManager(configuration, alice, "test").sendGroupMessages(listOf(OutgoingPushMessageList(
      "g1", 1234L, null, listOf(OutgoingPushMessage(SignalServiceEnvelope.GROUP_V2_MESSAGE, 1, 0, Base64.encodeBytes(sealed), true)), 1, 0)))

    val envelope = SignalServiceMessageReceiver(configuration, bob, "test").retrieveMessages().single()
    assertTrue(envelope.isGroupV2Message)
    assertEquals(alice.number, envelope.source)
    assertEquals("g1", envelope.groupId)
    assertArrayEquals(sealed, envelope.content)
    // Carol has an account but is not in g1, so her retrieval comes back empty.
    assertTrue(SignalServiceMessageReceiver(configuration, carol, "test").retrieveMessages().isEmpty())

    // The acknowledgement copies the envelope's source, index, identifier, device and timestamp.
    // Once it is sent, a new retrieval for Bob returns nothing.
    PushServiceSocket(configuration, bob, "test").sendAck(MessageDTOList(listOf(
      MessageDTO(envelope.source, envelope.messageIndex, envelope.identifier, envelope.sourceDevice, 1L, envelope.timestamp, 0))))
    assertTrue(SignalServiceMessageReceiver(configuration, bob, "test").retrieveMessages().isEmpty())
  }

  @Test
  fun storedGroupComesBackToMembersAndIsRefusedToOthers() {
    val alice = client("+300")
    val bob = client("+400")
    val carol = client("+500")
    createGroup(alice, "abcd", bob)

    val reply = SignalServiceGroupManager(configuration, bob, "test").groupInfoV2("abcd")
    val group = JsonUtil.fromJson(String(SignalingCipher(bob.signalingKey).decrypt(reply.content!!)), GroupOperationDTO::class.java)
    assertEquals("Team", group.title)
    assertEquals(setOf(alice.number, bob.number), group.allMembers.keys)
    assertEquals(listOf(alice.number), group.admins)

    try {
      SignalServiceGroupManager(configuration, carol, "test").groupInfoV2("abcd")
      fail()
    } catch (e: GroupMessageFailureException) {
      // The failure carries a list of error codes. A non-member's lookup gives the ordinal of
      // UN_AUTHORIZED_ATTEMPT.
      assertEquals(listOf(ServerError.UN_AUTHORIZED_ATTEMPT.ordinal), e.errorType)
    }
  }

  @Test
  fun licenceCheckIsRefused() {
    val alice = client("+600")
    // checkLicense returns a nullable response. For this id, the expected outcome is status
    // NO_VALID_LICENSE with a null token.
    val response = SignalServiceAccountManager(configuration, alice, "test").checkLicense("some-licence-id")!!
    assertEquals("NO_VALID_LICENSE", response.status)
    assertEquals(null, response.token)
  }
}
