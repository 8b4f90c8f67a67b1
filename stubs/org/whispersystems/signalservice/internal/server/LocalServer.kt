// The in-memory server replacement the service library talks to in place of the messenger's
// server: accounts and devices, the envelope queue of each device, Signal pre-keys, groups and
// channels, and the rest of the services the app asks for. Everything is kept in memory and
// answered from what was stored. One instance per service address (LocalServer.at).
package org.whispersystems.signalservice.internal.server

import com.fasterxml.jackson.databind.JsonNode
import com.fasterxml.jackson.databind.node.ObjectNode
import org.whispersystems.curve25519.Curve25519
import org.whispersystems.signalservice.api.messages.SignalServiceEnvelope
import org.whispersystems.signalservice.api.push.exceptions.AuthorizationFailedException
import org.whispersystems.signalservice.api.push.exceptions.IncorrectParameterException
import org.whispersystems.signalservice.api.push.exceptions.NotFoundException
import org.whispersystems.signalservice.internal.push.AccountInfo
import org.whispersystems.signalservice.internal.push.DeviceInfo
import org.whispersystems.signalservice.internal.push.MessageDTOList
import org.whispersystems.signalservice.internal.push.MessageResponse
import org.whispersystems.signalservice.internal.push.SignedAccountInfo
import org.whispersystems.signalservice.internal.util.Base64
import org.whispersystems.signalservice.internal.util.JsonUtil
import java.io.IOException
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.atomic.AtomicLong

class LocalServer private constructor(val url: String) {

  companion object {
    private val servers = ConcurrentHashMap<String, LocalServer>()

    /** The server kept for a service address. */
    @JvmStatic
    fun at(url: String?): LocalServer = servers.getOrPut(url ?: "") { LocalServer(url ?: "") }

    const val MAX_DEVICES = 5
  }

  class Device(val id: Int, var password: String) {
    var name: String? = null
    var os: String? = null
    var model: String? = null
    var osVersion: String? = null
    var appVersion: String? = null
    var pushToken: String? = null
    val created = System.currentTimeMillis()
    var lastSeen = created
  }

  class Account(
    val number: String,
    var signalingKey: String,
    var name: String?,
    var lastname: String?,
    var isAdmin: Boolean,
    var organizationId: Int?
  ) {
    val devices = LinkedHashMap<Int, Device>()
    val uuid: String = java.util.UUID.randomUUID().toString()
    var about: String? = null
    var identityKey: ByteArray? = null
    var lastLoginAt = 0L
    var online = false
    var messageLogSharing = false
    var profileAvatar: String? = null
    var thumbnail: String? = null
    var profileKey: ByteArray? = null
    var emergencyUsers: List<String>? = null
    var autoReply: ObjectNode? = null
    var manualLinkCode: JsonNode? = null
    var verificationCode: String? = null
    val signingKeys = ArrayList<String>()

    val signaling: SignalingCipher
      get() = SignalingCipher(signalingKey)
  }

  /** Signal pre-keys of one device, as uploaded. */
  class PreKeys(val registrationId: Int, val identityKey: ByteArray, val signedPreKeyId: Int, val signedPreKey: ByteArray,
                val signedPreKeySignature: ByteArray, val oneTime: ArrayDeque<Pair<Int, ByteArray>>)

  private val accounts = LinkedHashMap<String, Account>()
  private val queues = HashMap<String, MutableList<SignalServiceEnvelope>>()
  private val preKeys = HashMap<String, PreKeys>()
  private val messageIndex = AtomicLong(1)
  private val curve = Curve25519.getInstance(Curve25519.BEST)

  /** The organisation's sign key: account info and identity keys are signed with it. The app pins
   *  its public half (the "sign_public_key" setting). */
  private val signPrivateKey = Base64.decode("yNqLxzKJCARYFu6MQoot/pjYg22Fyb9cI1NyG6mFSkc=")

  val attachments = AttachmentStore()
  val groups = GroupService(this)
  val services = ServiceDirectory(this)
  val calls = CallService(this)

  // ---------------------------------------------------------------- accounts and devices

  /** Provisions an account (what the organisation's admin does); its first device is device 1. */
  @Synchronized
  fun createAccount(number: String, password: String, signalingKey: String, name: String? = null, lastname: String? = null,
                    isAdmin: Boolean = false, organizationId: Int? = null): Account {
    if (accounts.containsKey(number)) throw IncorrectParameterException("Account exists: $number")
    val account = Account(number, signalingKey, name, lastname, isAdmin, organizationId)
    account.devices[1] = Device(1, password)
    account.signingKeys += signalingKey
    accounts[number] = account
    return account
  }

  @Synchronized
  fun account(number: String?): Account? = accounts[number]

  @Synchronized
  fun allAccounts(): List<Account> = accounts.values.toList()

  @Synchronized
  @Throws(AuthorizationFailedException::class)
  fun authenticate(number: String?, password: String?, deviceId: Int): Account {
    val account = accounts[number] ?: throw AuthorizationFailedException("Unknown account", number)
    val device = account.devices[deviceId] ?: throw AuthorizationFailedException("Unknown device", number)
    if (device.password != password) throw AuthorizationFailedException("Wrong password", number)
    device.lastSeen = System.currentTimeMillis()
    return account
  }

  @Synchronized
  fun accountInfo(account: Account): AccountInfo =
    AccountInfo(account.number, account.name, account.lastname, sign("${account.name.orEmpty()},${account.lastname.orEmpty()},${account.number}"),
                account.isAdmin, account.about, account.uuid)

  @Synchronized
  fun accountInfos(numbers: List<String>): List<AccountInfo> = numbers.mapNotNull { accounts[it] }.map { accountInfo(it) }

  /** Identity keys of the accounts that have one, signed over "number,identityKey". */
  @Synchronized
  fun signedAccountInfos(numbers: List<String>): List<SignedAccountInfo> = numbers.mapNotNull { accounts[it] }
    .filter { it.identityKey != null }
    .map { account ->
      val identity = Base64.encodeBytes(account.identityKey!!.copyOfRange(1, account.identityKey!!.size))
      SignedAccountInfo(account.number, account.name, account.lastname, Base64.encodeBytes(account.identityKey!!),
                        sign("${account.number},$identity"))
    }

  fun sign(text: String): String = Base64.encodeBytes(curve.calculateSignature(signPrivateKey, text.toByteArray(Charsets.UTF_8)))

  /** The admin key the organisation's admin hands out on a QR code: the sign key's private half. */
  fun adminKey(): String = Base64.encodeBytes(signPrivateKey)

  @Synchronized
  fun deleteAccount(account: Account) {
    accounts.remove(account.number)
    account.devices.keys.forEach { queues.remove(queueKey(account.number, it)); preKeys.remove(queueKey(account.number, it)) }
    groups.removeEverywhere(account.number)
  }

  @Synchronized
  fun devices(account: Account): List<DeviceInfo> =
    account.devices.values.map { DeviceInfo(it.id.toLong(), it.name ?: it.model, it.os, it.osVersion, it.created, it.lastSeen) }

  @Synchronized
  fun removeDevice(account: Account, deviceId: Int) {
    if (deviceId == 1 || account.devices.remove(deviceId) == null) throw NotFoundException("No device $deviceId")
    queues.remove(queueKey(account.number, deviceId))
    preKeys.remove(queueKey(account.number, deviceId))
  }

  /** Adds a linked device under the code issued to the account; its id is the lowest free one. */
  @Synchronized
  fun addDevice(account: Account, verificationCode: String, password: String): Int {
    if (account.verificationCode == null || account.verificationCode != verificationCode) throw AuthorizationFailedException("Bad code", account.number)
    if (account.devices.size >= MAX_DEVICES) throw org.whispersystems.signalservice.internal.push.DeviceLimitExceededException(account.devices.size, MAX_DEVICES)
    account.verificationCode = null
    val id = (2..Int.MAX_VALUE).first { !account.devices.containsKey(it) }
    account.devices[id] = Device(id, password)
    return id
  }

  /** Provisioning messages waiting for a new device, by the ephemeral id that device shows. */
  val provisioning = ConcurrentHashMap<String, MutableList<ByteArray>>()

  /** A new device opens its provisioning channel and shows the id (in its QR code). */
  fun openProvisioningChannel(): String = java.util.UUID.randomUUID().toString().also { provisioning[it] = java.util.Collections.synchronizedList(ArrayList()) }

  /**
   * A new device hands in the manual link code an account shows, with its link sealed under the
   * password shown beside it; every device of the account whose current code it is gets the
   * sealed link as a link-device message.
   */
  @Synchronized
  fun linkByCode(code: String, sealedLink: String): List<MessageResponse> {
    val account = accounts.values.firstOrNull { it.manualLinkCode?.path("newCode")?.asText() == code } ?: throw NotFoundException("No account offers $code")
    return deliver(account.number, SignalServiceEnvelope.LINK_DEVICE, account.number, 0, System.currentTimeMillis(), sealedLink.toByteArray())
  }

  // ---------------------------------------------------------------- keys

  @Synchronized
  fun setPreKeys(account: Account, deviceId: Int, keys: PreKeys) {
    account.identityKey = keys.identityKey
    preKeys[queueKey(account.number, deviceId)] = keys
  }

  /** The pre-key bundle of one device; each one-time key is handed out once. */
  @Synchronized
  fun takePreKeys(number: String, deviceId: Int): Pair<PreKeys, Pair<Int, ByteArray>?> {
    val keys = preKeys[queueKey(number, deviceId)] ?: throw NotFoundException("No keys for $number.$deviceId")
    return keys to keys.oneTime.removeFirstOrNull()
  }

  @Synchronized
  fun deviceIds(number: String): List<Int> = accounts[number]?.devices?.keys?.toList() ?: emptyList()

  // ---------------------------------------------------------------- the envelope queues

  private fun queueKey(number: String, deviceId: Int) = "$number.$deviceId"

  /**
   * Queues an envelope for every device of [to], and pushes to each that has a push token; when
   * [to] is the sender its sending device is skipped. Returns where it was queued.
   */
  @Synchronized
  fun deliver(to: String, type: Int, source: String, sourceDevice: Int, timestamp: Long, content: ByteArray?,
              groupId: String? = null, onlyDevice: Int? = null, toSourceDevice: Boolean = false): List<MessageResponse> {
    val account = accounts[to] ?: return emptyList()
    return account.devices.keys.filter { (toSourceDevice || to != source || it != sourceDevice) && (onlyDevice == null || it == onlyDevice) }.map { device ->
      val index = messageIndex.getAndIncrement()
      val envelope = SignalServiceEnvelope(type, source, sourceDevice, url, timestamp, System.currentTimeMillis(), null,
                                           content, java.util.UUID.randomUUID().toString(), groupId, index)
      queues.getOrPut(queueKey(to, device)) { ArrayList() } += envelope
      account.devices[device]?.pushToken?.let { PushService.push(it) }
      MessageResponse(to, device.toLong(), index)
    }
  }

  /** Delivers a payload sealed for each recipient with that recipient's own signaling key. */
  @Synchronized
  fun deliverSealed(to: String, type: Int, source: String, sourceDevice: Int, plaintext: (Account) -> ByteArray,
                    wrap: (ByteArray) -> Any, groupId: String? = null): List<MessageResponse> {
    val account = accounts[to] ?: return emptyList()
    val content = JsonUtil.toJson(wrap(account.signaling.encrypt(plaintext(account)))).toByteArray()
    return deliver(to, type, source, sourceDevice, System.currentTimeMillis(), content, groupId)
  }

  @Synchronized
  fun pending(account: Account, deviceId: Int): List<SignalServiceEnvelope> {
    services.releaseDueScheduledMessages()
    return ArrayList(queues[queueKey(account.number, deviceId)] ?: emptyList())
  }

  @Synchronized
  fun acknowledge(account: Account, deviceId: Int, acks: MessageDTOList) {
    val queue = queues[queueKey(account.number, deviceId)] ?: return
    for (ack in acks.messages) {
      queue.removeAll { it.messageIndex == ack.messageIndex && it.source == ack.source }
    }
  }

  // ---------------------------------------------------------------- sealed payloads

  /** Opens a payload the account sealed with its signaling key. */
  @Throws(IOException::class)
  fun open(account: Account, sealed: ByteArray?): ByteArray = try {
    account.signaling.decrypt(sealed ?: throw IncorrectParameterException("Empty payload"))
  } catch (e: IOException) {
    throw e
  } catch (e: Exception) {
    throw IncorrectParameterException("Payload not sealed with the signaling key")
  }

  @Throws(IOException::class)
  fun <T> openJson(account: Account, sealed: ByteArray?, type: Class<T>): T = JsonUtil.fromJson(String(open(account, sealed)), type)

  fun seal(account: Account, value: Any): ByteArray = account.signaling.encrypt(JsonUtil.toJson(value).toByteArray())
}
