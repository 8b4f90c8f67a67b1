// Stand-in for the service library's account manager: the account-side calls of the app (account
// and device info, keys, directory, profile, pins, scheduled messages, PTT channels, backups and
// attachments, bots, polls and exams info, version, licence and the rest), each made on the
// in-memory server as the account behind the credentials. Calls whose payload or answer is one
// of the app's own types take and give it as JSON, as the wire would.
package org.whispersystems.signalservice.api

import com.fasterxml.jackson.databind.JsonNode
import org.whispersystems.libsignal.IdentityKey
import org.whispersystems.libsignal.IdentityKeyPair
import org.whispersystems.libsignal.ecc.Curve
import org.whispersystems.libsignal.ecc.ECPublicKey
import org.whispersystems.libsignal.kdf.HKDFv3
import org.whispersystems.libsignal.state.PreKeyRecord
import org.whispersystems.libsignal.state.SignedPreKeyRecord
import org.whispersystems.libsignal.util.guava.Optional
import org.whispersystems.signalservice.api.push.exceptions.NotFoundException
import org.whispersystems.signalservice.api.util.CredentialsProvider
import org.whispersystems.signalservice.api.util.StreamDetails
import org.whispersystems.signalservice.internal.configuration.SignalServiceConfiguration
import org.whispersystems.signalservice.internal.push.AccountActivityType
import org.whispersystems.signalservice.internal.push.AccountInfo
import org.whispersystems.signalservice.internal.push.AccountInfoList
import org.whispersystems.signalservice.internal.push.AttachmentPreSignedUrlResponseDTO
import org.whispersystems.signalservice.internal.push.AttachmentRequestWithPresignedUrlDTO
import org.whispersystems.signalservice.internal.push.AutoReplyDTO
import org.whispersystems.signalservice.internal.push.BackupDownloadUrlsDTO
import org.whispersystems.signalservice.internal.push.BackupInfoDTO
import org.whispersystems.signalservice.internal.push.BackupRegisterDTO
import org.whispersystems.signalservice.internal.push.BotDTO
import org.whispersystems.signalservice.internal.push.BotInfo
import org.whispersystems.signalservice.internal.push.BotSkillResponse
import org.whispersystems.signalservice.internal.push.CipherDTO
import org.whispersystems.signalservice.internal.push.DeviceInfo
import org.whispersystems.signalservice.internal.push.EncryptedLdapInfoListDTO
import org.whispersystems.signalservice.internal.push.ExamInfoRequestDTO
import org.whispersystems.signalservice.internal.push.ExamInfoResponseDTO
import org.whispersystems.signalservice.internal.push.GuestConferenceInfoDTO
import org.whispersystems.signalservice.internal.push.LastLoginDTO
import org.whispersystems.signalservice.internal.push.LdapAccountInfo
import org.whispersystems.signalservice.internal.push.LicenseCheckResponseDTO
import org.whispersystems.signalservice.internal.push.NumbersList
import org.whispersystems.signalservice.internal.push.OrganizationList
import org.whispersystems.signalservice.internal.push.PTTSyncChannelInfos
import org.whispersystems.signalservice.internal.push.PinMessageCipherDTO
import org.whispersystems.signalservice.internal.push.PinnedMessageInfoDTO
import org.whispersystems.signalservice.internal.push.PollInfoRequestDTO
import org.whispersystems.signalservice.internal.push.PollInfoResponseDTO
import org.whispersystems.signalservice.internal.push.PushServiceSocket
import org.whispersystems.signalservice.internal.push.ScheduledMessageCipherDTO
import org.whispersystems.signalservice.internal.push.ScheduledMessageOperationDTO
import org.whispersystems.signalservice.internal.push.SearchFilterDefinitionsDTO
import org.whispersystems.signalservice.internal.push.SignedAccountInfoList
import org.whispersystems.signalservice.internal.push.UpdateDeviceInfo
import org.whispersystems.signalservice.internal.push.UserListRequestDTO
import org.whispersystems.signalservice.internal.push.UserTypeResponseDTO
import org.whispersystems.signalservice.internal.push.VersionInfo
import org.whispersystems.signalservice.internal.push.http.ProfileAboutDTO
import org.whispersystems.signalservice.internal.push.http.StatusColorDTO
import org.whispersystems.signalservice.internal.push.http.SystemMessageApprovalResponseDTO
import org.whispersystems.signalservice.internal.server.LocalServer
import org.whispersystems.signalservice.internal.util.JsonUtil
import java.io.IOException
import java.security.SecureRandom
import javax.crypto.Cipher
import javax.crypto.spec.IvParameterSpec
import javax.crypto.spec.SecretKeySpec

class SignalServiceAccountManager(
  configuration: SignalServiceConfiguration,
  credentials: CredentialsProvider,
  userAgent: String?
) {

  /**
   * Kept public because the public inline functions below read it, and Kotlin lets public inline
   * bodies use only public members.
   */
  val socket = PushServiceSocket(configuration, credentials, userAgent)
  val server: LocalServer get() = socket.server

  /** Converts what the server answered into the type the caller expects. */
  fun <T> convert(value: Any?, type: Class<T>): T = JsonUtil.mapper.convertValue(value, type)

  // ---------------------------------------------------------------- account

  @get:Throws(IOException::class)
  val accountInfo: AccountInfo?
    get() = server.accountInfo(socket.account())

  @Throws(IOException::class)
  fun getAccountInfoList(numbers: NumbersList): AccountInfoList { socket.account(); return AccountInfoList(server.accountInfos(numbers.numbers)) }

  @Throws(IOException::class)
  fun getSignedAccountInfoList(numbers: NumbersList): SignedAccountInfoList { socket.account(); return SignedAccountInfoList(server.signedAccountInfos(numbers.numbers)) }

  @Throws(IOException::class)
  fun deleteAccount() = server.deleteAccount(socket.account())

  @Throws(IOException::class)
  fun logAccountActivity(type: AccountActivityType) {
    val account = socket.account()
    // Only LOGIN is recorded; every other activity type leaves the account unchanged.
    if (type == AccountActivityType.LOGIN) account.lastLoginAt = System.currentTimeMillis()
  }

  /**
   * Null until a LOGIN has been logged, since lastLoginAt stays 0 until then.
   */
  @get:Throws(IOException::class)
  val lastLoginAt: LastLoginDTO?
    get() = socket.account().lastLoginAt.takeIf { it > 0 }?.let { LastLoginDTO(it) }

  /** Tells the server whether the account's user has the app open. */
  @Throws(IOException::class)
  fun setOnlineStatus(online: Boolean) {
    socket.account().online = online
  }

  /** Tells the server whether the account's message logs may be shared with it. */
  @Throws(IOException::class)
  fun setMessageLogSharing(enabled: Boolean) {
    socket.account().messageLogSharing = enabled
  }

  /**
   * Returns this device's clock; no server is asked and no credentials are checked.
   */
  @Throws(IOException::class)
  fun getServerTimestampBeforeLogin(): Long = System.currentTimeMillis()

  /** Uploads this device's identity key and pre-keys, from which others build sessions. */
  @Throws(IOException::class)
  fun setPreKeys(registrationId: Int, identityKey: IdentityKey, signedPreKey: SignedPreKeyRecord, oneTimePreKeys: List<PreKeyRecord>) {
    server.setPreKeys(socket.account(), socket.deviceId, LocalServer.PreKeys(
      registrationId, identityKey.serialize(), signedPreKey.id, signedPreKey.keyPair.publicKey.serialize(), signedPreKey.signature,
      ArrayDeque(oneTimePreKeys.map { it.id to it.keyPair.publicKey.serialize() })))
  }

  @Throws(IOException::class)
  fun setProfileAbout(aboutJson: String) {
    socket.account().about = JsonUtil.fromJson(aboutJson, ProfileAboutDTO::class.java).about
  }

  /** Stores the avatar itself (Base64) and its thumbnail (Base64 JPEG, the one the directory hands out). */
  @Throws(IOException::class)
  fun setProfileAvatar(profileKey: ByteArray?, avatar: StreamDetails?, thumbnail: String?) {
    val account = socket.account()
    account.profileKey = profileKey
    account.profileAvatar = avatar?.let { org.whispersystems.signalservice.internal.util.Base64.encodeBytes(it.stream.readBytes()) }
    account.thumbnail = thumbnail
  }

  /**
   * Points the profile at an avatar already uploaded to the PROFILEAVATAR bucket, with its
   * thumbnail (Base64 JPEG); nulls clear both.
   */
  @Throws(IOException::class)
  fun commitProfileAvatar(storageId: String?, thumbnail: String?) {
    val account = socket.account()
    account.profileAvatar = storageId
    account.thumbnail = thumbnail
  }

  @get:Throws(IOException::class)
  val statusColor: List<StatusColorDTO?>
    get() { socket.account(); return server.services.statusColors() }

  @Throws(IOException::class)
  fun getEmergencyUsers(): List<String>? = socket.account().emergencyUsers

  /** Takes the list of numbers the request carries. */
  @Throws(IOException::class)
  fun setEmergencyUsers(request: Any) {
    // For a request serialised as {"numbers":["1","2"]}, the first array-valued field gives
    // ["1","2"]; with no array field, the whole node is read, each value as text.
    val node = JsonUtil.mapper.valueToTree<JsonNode>(request)
    val list = node.fields().asSequence().map { it.value }.firstOrNull { it.isArray } ?: node
    socket.account().emergencyUsers = list.map { it.asText() }
  }

  @Throws(IOException::class)
  fun getAutoReplyMessage(request: Any): AutoReplyDTO? =
    server.services.autoReply(socket.account(), request)?.let { convert(it, AutoReplyDTO::class.java) }

  @Throws(IOException::class)
  fun setAutoMessageAction(request: Any) = server.services.setAutoReply(socket.account(), request)

  // ---------------------------------------------------------------- devices

  @get:Throws(IOException::class)
  val devices: List<DeviceInfo>
    get() = server.devices(socket.account())

  @Throws(IOException::class)
  fun removeDevice(deviceId: Long) = server.removeDevice(socket.account(), deviceId.toInt())

  @Throws(IOException::class)
  fun setDeviceInfo(info: UpdateDeviceInfo) {
    // Fails with NotFoundException when the account has no device under this socket's id.
    val device = socket.account().devices[socket.deviceId] ?: throw NotFoundException()
    device.os = info.os
    device.model = info.model
    device.osVersion = info.osVersion
    device.appVersion = info.appVersion
  }

  /** The push token the server pushes to when it queues an envelope for this device. */
  @Throws(IOException::class)
  fun setGcmId(gcmRegistrationId: Optional<String>) {
    (socket.account().devices[socket.deviceId] ?: throw NotFoundException()).pushToken = gcmRegistrationId.orNull()
  }

  /** A code that lets one new device join this account. */
  @get:Throws(IOException::class)
  val newDeviceVerificationCode: String
    get() {
      // Signal's library fetches this code from the server. Here nextInt(900000) plus 100000 gives
      // a six-digit code from 100000 to 999999, stored on the account in place of any earlier one.
      val code = (100000 + SecureRandom().nextInt(900000)).toString()
      socket.account().verificationCode = code
      return code
    }

  /**
   * Provisions the new device that shows [ephemeralId] and [deviceKey]: the account's identity and
   * profile key, sealed to the device key, wait for it on the server with its new credentials.
   */
  @Throws(IOException::class, org.whispersystems.libsignal.InvalidKeyException::class)
  fun addDevice(ephemeralId: String, deviceKey: ECPublicKey, identityKeyPair: IdentityKeyPair, profileKey: Optional<ByteArray>, code: String) {
    val account = socket.account()
    // The new device must already have an entry under ephemeralId on the server; otherwise
    // NotFoundException is thrown and no device is added.
    val provisioning = server.provisioning[ephemeralId] ?: throw NotFoundException("No device waits for $ephemeralId")
    // 18 random bytes encode to exactly 24 Base64 characters, so dropping padding loses nothing.
    val password = org.whispersystems.signalservice.internal.util.Base64.encodeBytesWithoutPadding(ByteArray(18).also { SecureRandom().nextBytes(it) })
    val deviceId = server.addDevice(account, code, password)
    val message = JsonUtil.toJson(mapOf(
      "number" to account.number, "deviceId" to deviceId, "password" to password, "signalingKey" to account.signalingKey,
      "identityKeyPair" to org.whispersystems.signalservice.internal.util.Base64.encodeBytes(identityKeyPair.serialize()),
      "profileKey" to profileKey.orNull()?.let { org.whispersystems.signalservice.internal.util.Base64.encodeBytes(it) }))
    val ours = Curve.generateKeyPair()
    // The shared secret of the new key pair and the device key yields a 32-byte key, used below as
    // an AES-256 key.
    val secrets = HKDFv3().deriveSecrets(Curve.calculateAgreement(deviceKey, ours.privateKey), "Provisioning Message".toByteArray(), 32)
    val iv = ByteArray(16).also { SecureRandom().nextBytes(it) }
    val cipher = Cipher.getInstance("AES/CBC/PKCS5Padding").apply { init(Cipher.ENCRYPT_MODE, SecretKeySpec(secrets, "AES"), IvParameterSpec(iv)) }
    // Signal's library sends a ProvisionMessage protobuf in a ProvisionEnvelope. This instead adds
    // one byte array: our public key as serialized (33 bytes), the 16-byte IV, then the ciphertext
    // of the JSON above.
    provisioning.add(ours.publicKey.serialize() + iv + cipher.doFinal(message.toByteArray()))
  }

  @Throws(IOException::class)
  fun setManualCodeForLinkDevices(code: Any) {
    socket.account().manualLinkCode = JsonUtil.mapper.valueToTree(code)
  }

  // ---------------------------------------------------------------- directory and lookups

  @Throws(IOException::class)
  fun getLdapAccountListPage(request: EncryptedLdapInfoListDTO): Array<LdapAccountInfo> { socket.account(); return server.services.ldapPage(request) }

  @get:Throws(IOException::class)
  val organizations: OrganizationList
    get() { socket.account(); return OrganizationList(server.services.organizations()) }

  @get:Throws(IOException::class)
  val searchFilterDefinitions: SearchFilterDefinitionsDTO
    get() { socket.account(); return server.services.searchFilters() }

  /**
   * Unlike most calls here, this does not call socket.account() first.
   */
  @Throws(IOException::class)
  fun getUserList(request: UserListRequestDTO): List<UserTypeResponseDTO>? = server.services.userList(request.token, request.organizationId)

  @get:Throws(IOException::class)
  val botList: List<BotInfo>
    get() { socket.account(); return server.services.botList() }

  @Throws(IOException::class)
  fun navigateSkillBot(request: BotDTO): BotSkillResponse { socket.account(); return server.services.navigateBot(request) }

  /**
   * This is also made without socket.account().
   */
  @get:Throws(IOException::class)
  val versionInfo: VersionInfo
    get() = server.services.versionInfo()

  /** The licence server: it always refuses (NO_VALID_LICENSE), whoever asks. */
  @Throws(IOException::class)
  fun checkLicense(lid: String?): LicenseCheckResponseDTO? = server.services.checkLicense(lid)

  @Throws(IOException::class)
  fun openDoorWithQR(): String = server.services.doorCode(socket.account())

  /** Tells the server that this account's user accepted the privacy policy. */
  @Throws(IOException::class)
  fun acceptPrivacyPolicy() = server.services.acceptPrivacyPolicy(socket.account())

  @Throws(IOException::class)
  fun fetchGuestConferenceInfo(request: CipherDTO): GuestConferenceInfoDTO = server.services.guestConference(socket.account(), request)

  /** Creates a call (the call module's sealed request); the answer carries each participant's status. */
  @Throws(IOException::class)
  fun createCall(request: Any): JsonNode? = server.calls.create(socket.account(), socket.deviceId, request)

  @Throws(IOException::class)
  fun inviteCallParticipants(request: Any) = server.calls.invite(socket.account(), socket.deviceId, request)

  @Throws(IOException::class)
  fun sendCallAccept(request: Any) = server.calls.accept(socket.account(), socket.deviceId, request)

  @Throws(IOException::class)
  fun sendExportInfoLog(request: CipherDTO) = server.services.exportLog(socket.account(), request)

  // ---------------------------------------------------------------- polls, exams, pins, scheduled

  @Throws(IOException::class)
  fun getPollInfo(request: PollInfoRequestDTO): PollInfoResponseDTO { socket.account(); return server.services.pollInfo(request) }

  @Throws(IOException::class)
  fun getExamInfo(request: ExamInfoRequestDTO): ExamInfoResponseDTO = server.services.examInfo(socket.account(), request)

  @Throws(IOException::class)
  fun sendPinnedMessageUpdate(request: PinMessageCipherDTO) = server.services.pin(socket.account(), socket.deviceId, request)

  /** The signaling keys this account has had; pins sealed with any of them can be opened. */
  @Throws(IOException::class)
  fun fetchPinnedMessageKey(): List<String> = ArrayList(socket.account().signingKeys)

  @Throws(IOException::class)
  fun fetchConversationPinnedInfo(destination: String, lastSyncTimestamp: Long): List<PinnedMessageInfoDTO> =
    server.services.pinsOf(socket.account(), destination, lastSyncTimestamp)

  @Throws(IOException::class)
  fun scheduleMessage(request: ScheduledMessageCipherDTO) = server.services.schedule(socket.account(), socket.deviceId, request)

  @Throws(IOException::class)
  fun getScheduledMessages(): List<ScheduledMessageOperationDTO?> = server.services.scheduledOf(socket.account())

  // ---------------------------------------------------------------- PTT channels

  @Throws(IOException::class)
  fun createPTTChannelJson(request: Any): JsonNode = server.services.createPtt(socket.account(), socket.deviceId, request)

  @Throws(IOException::class)
  fun updatePTTChannelJson(request: Any): JsonNode = server.services.updatePtt(socket.account(), socket.deviceId, request)

  @Throws(IOException::class)
  inline fun <reified T> createPTTChannel(request: Any): T = convert(createPTTChannelJson(request), T::class.java)

  @Throws(IOException::class)
  inline fun <reified T> updatePTTChannel(request: Any): T = convert(updatePTTChannelJson(request), T::class.java)

  /**
   * Goes through the same server update as updatePTTChannelJson, with leaving set; its answer is
   * dropped.
   */
  @Throws(IOException::class)
  fun leavePTTChannel(request: Any) { server.services.updatePtt(socket.account(), socket.deviceId, request, leaving = true) }

  @Throws(IOException::class)
  fun setActivePTTChannel(request: Any) { server.services.activatePtt(socket.account(), socket.deviceId, request) }

  /** The token and call server address that let this device join the channel's room. */
  @Throws(IOException::class)
  inline fun <reified T> getPTTChannelToken(request: Any): T = convert(server.services.pttToken(socket.account(), socket.deviceId, request), T::class.java)

  /** The channels with the requested ids (all of the account's when none is named), as the server keeps them. */
  @Throws(IOException::class)
  fun <T> getPTTChannels(request: Any, type: Class<T>): List<T> = server.services.pttChannels(socket.account(), request).map { convert(it, type) }

  @Throws(IOException::class)
  fun sendSpeakingMessage(request: Any) = server.services.pttSignal(socket.account(), socket.deviceId, request, alert = false)

  @Throws(IOException::class)
  fun sendAlertMessage(request: Any) = server.services.pttSignal(socket.account(), socket.deviceId, request, alert = true)

  @get:Throws(IOException::class)
  val pttPeriodicInfo: PTTSyncChannelInfos
    get() = convert(server.services.pttChannelsOf(socket.account()), PTTSyncChannelInfos::class.java)

  // ---------------------------------------------------------------- attachments and backups

  @Throws(IOException::class)
  fun getAttachmentPresignedUrlInfo(request: AttachmentRequestWithPresignedUrlDTO): AttachmentPreSignedUrlResponseDTO? =
    server.services.presign(socket.account(), request)

  @Throws(IOException::class)
  fun registerBackup(request: BackupRegisterDTO) = server.services.registerBackup(socket.account(), request)

  @get:Throws(IOException::class)
  val backupList: Array<BackupInfoDTO>?
    get() = server.services.backupsOf(socket.account())

  /**
   * The size argument is not passed on; only hash and number reach the server.
   */
  @Throws(IOException::class)
  fun getBackupDownloadUrls(hash: String, size: Long, number: String): BackupDownloadUrlsDTO? =
    server.services.backupDownload(socket.account(), hash, number)

  // ---------------------------------------------------------------- system messages awaiting approval

  @get:Throws(IOException::class)
  val pendingSystemMessages: List<SystemMessageApprovalResponseDTO>
    get() = server.services.systemMessagesFor(socket.account(), pending = true)

  @get:Throws(IOException::class)
  val systemMessageHistory: List<SystemMessageApprovalResponseDTO>
    get() = server.services.systemMessagesFor(socket.account(), pending = false)

  @Throws(IOException::class)
  fun sendSystemMessageDecision(id: String, status: Int) = server.services.decideSystemMessage(socket.account(), id, status)
}
