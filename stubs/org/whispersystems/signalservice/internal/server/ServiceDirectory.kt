// Part of the in-memory server replacement: the services beside messaging and groups. Polls,
// exams, scheduled and pinned messages, bots, the LDAP directory, organisations and search
// filters, e-Devlet user lists, backups and the attachment store's presigned URLs, version info,
// status colours, door QR codes, PTT channels, emergency contacts, auto-reply (sent back to whoever
// messages the account while it is on), guest conferences, export logs, system messages awaiting
// an approver's decision and the licence server (which always refuses). What the admin side
// publishes is set through the publish/add calls; everything else is kept from what clients sent.
package org.whispersystems.signalservice.internal.server

import com.fasterxml.jackson.databind.JsonNode
import com.fasterxml.jackson.databind.node.ObjectNode
import io.livekit.server.MediaServer
import org.whispersystems.signalservice.api.messages.SignalServiceEnvelope
import org.whispersystems.signalservice.api.push.exceptions.AuthorizationFailedException
import org.whispersystems.signalservice.api.push.exceptions.ExamFailureException
import org.whispersystems.signalservice.api.push.exceptions.IncorrectParameterException
import org.whispersystems.signalservice.api.push.exceptions.NotFoundException
import org.whispersystems.signalservice.internal.push.AttachmentBucket
import org.whispersystems.signalservice.internal.push.AttachmentChunksPresignedUrls
import org.whispersystems.signalservice.internal.push.AttachmentPreSignedUrlResponseDTO
import org.whispersystems.signalservice.internal.push.AttachmentRequestWithPresignedUrlDTO
import org.whispersystems.signalservice.internal.push.AutoReplyDTO
import org.whispersystems.signalservice.internal.push.BackupDownloadUrlsDTO
import org.whispersystems.signalservice.internal.push.BackupInfoDTO
import org.whispersystems.signalservice.internal.push.BackupRegisterDTO
import org.whispersystems.signalservice.internal.push.BotDTO
import org.whispersystems.signalservice.internal.push.BotInfo
import org.whispersystems.signalservice.internal.push.BotMessage
import org.whispersystems.signalservice.internal.push.BotSkillResponse
import org.whispersystems.signalservice.internal.push.EncryptedLdapInfoListDTO
import org.whispersystems.signalservice.internal.push.ExamInfoDTO
import org.whispersystems.signalservice.internal.push.ExamInfoRequestDTO
import org.whispersystems.signalservice.internal.push.ExamInfoResponseDTO
import org.whispersystems.signalservice.internal.push.ExamOperationDTO
import org.whispersystems.signalservice.internal.push.ExamSubmissionDTO
import org.whispersystems.signalservice.internal.push.ExamSubmitDTO
import org.whispersystems.signalservice.internal.push.GuestConferenceInfoDTO
import org.whispersystems.signalservice.internal.push.GuestConferenceRequestDTO
import org.whispersystems.signalservice.internal.push.LdapAccountInfo
import org.whispersystems.signalservice.internal.push.LicenseCheckResponseDTO
import org.whispersystems.signalservice.internal.push.Organization
import org.whispersystems.signalservice.internal.push.PinMessageCipherDTO
import org.whispersystems.signalservice.internal.push.PinMessageDTO
import org.whispersystems.signalservice.internal.push.PinnedMessageInfoDTO
import org.whispersystems.signalservice.internal.push.PollInfoDTO
import org.whispersystems.signalservice.internal.push.PollInfoRequestDTO
import org.whispersystems.signalservice.internal.push.PollInfoResponseDTO
import org.whispersystems.signalservice.internal.push.PollOperationDTO
import org.whispersystems.signalservice.internal.push.PollOptionDetailDTO
import org.whispersystems.signalservice.internal.push.PollVoteDTO
import org.whispersystems.signalservice.internal.push.ScheduledMessageActionTypes
import org.whispersystems.signalservice.internal.push.ScheduledMessageChatTypes
import org.whispersystems.signalservice.internal.push.ScheduledMessageCipherDTO
import org.whispersystems.signalservice.internal.push.ScheduledMessageOperationDTO
import org.whispersystems.signalservice.internal.push.SearchFilterDefinitionsDTO
import org.whispersystems.signalservice.internal.push.SearchFilterItem
import org.whispersystems.signalservice.internal.push.UserTypeResponseDTO
import org.whispersystems.signalservice.internal.push.VersionInfo
import org.whispersystems.signalservice.internal.push.exceptions.PTTMessageFailureException
import org.whispersystems.signalservice.internal.push.http.StatusColorDTO
import org.whispersystems.signalservice.internal.push.http.SystemMessageApprovalResponseDTO
import org.whispersystems.signalservice.internal.util.Base64
import org.whispersystems.signalservice.internal.util.JsonUtil
import java.security.SecureRandom
import java.util.UUID

class ServiceDirectory(private val server: LocalServer) {

  // ---------------------------------------------------------------- what the admin side publishes

  private val directory = ArrayList<LdapAccountInfo>()
  private val organizations = ArrayList<Organization>()
  private val dutyStations = ArrayList<SearchFilterItem>()
  private val ranks = ArrayList<SearchFilterItem>()
  private val bots = HashMap<String, Map<String?, BotSkillResponse>>()
  private val botNames = HashMap<String, String?>()
  private val statusColors = ArrayList<StatusColorDTO>()
  private var versionInfo: VersionInfo? = null

  fun addDirectoryEntry(entry: LdapAccountInfo) = synchronized(server) { directory += entry }
  fun addOrganization(organization: Organization) = synchronized(server) { organizations += organization }
  fun addDutyStation(item: SearchFilterItem) = synchronized(server) { dutyStations += item }
  fun addRank(item: SearchFilterItem) = synchronized(server) { ranks += item }
  fun publishStatusColors(colors: List<StatusColorDTO>) = synchronized(server) { statusColors.clear(); statusColors += colors }
  fun publishVersion(info: VersionInfo) = synchronized(server) { versionInfo = info }

  /** A bot and its answers: the null key answers the first request, the others a chosen tag. */
  fun registerBot(number: String, skills: Map<String?, BotSkillResponse>, name: String? = null) = synchronized(server) {
    bots[number] = skills
    botNames[number] = name
  }

  fun removeBot(number: String) = synchronized(server) { bots.remove(number); botNames.remove(number) }

  // ---------------------------------------------------------------- directory, organisations, filters

  /** One page (20) of the directory, filtered and sorted by full name. */
  fun ldapPage(request: EncryptedLdapInfoListDTO): Array<LdapAccountInfo> = synchronized(server) {
    val query = request.query.trim().lowercase()
    directory.filter { entry ->
      (query.isEmpty() || listOf(entry.fullName, entry.title, entry.department, entry.pbikId).any { it.lowercase().contains(query) }) &&
        (request.corporationId < 0 || entry.corporationId == request.corporationId) &&
        (request.organizationIds.isEmpty() || entry.organizationId in request.organizationIds) &&
        (request.dutyStationIds.isEmpty() || entry.dutyStationId in request.dutyStationIds) &&
        (request.rankIds.isEmpty() || entry.rankId in request.rankIds)
    }.sortedBy { it.fullName.lowercase() }.drop(request.page * 20).take(20)
      .map { entry ->
        // An entry of a registered account carries the about and thumbnail its profile saved.
        LdapAccountInfo.deserialize(entry.serialize()).apply {
          server.account(pbikId)?.let { account -> about = account.about ?: about; thumbnail = account.thumbnail ?: thumbnail }
        }
      }.toTypedArray()
  }

  fun organizations(): List<Organization> = synchronized(server) { ArrayList(organizations) }

  fun searchFilters() = synchronized(server) { SearchFilterDefinitionsDTO(ArrayList(dutyStations), ArrayList(ranks)) }

  /** The accounts of an organisation, for a user signed in through e-Devlet. */
  fun userList(token: String?, organizationId: Int?): List<UserTypeResponseDTO> {
    if (token.isNullOrEmpty()) throw AuthorizationFailedException("No e-Devlet token")
    return server.allAccounts().filter { organizationId == null || it.organizationId == organizationId }
      .map { UserTypeResponseDTO(it.number, it.name, it.lastname, if (it.isAdmin) "ADMIN" else "USER", it.organizationId, it.uuid) }
  }

  fun statusColors(): List<StatusColorDTO> = synchronized(server) { ArrayList(statusColors) }

  fun versionInfo(): VersionInfo = synchronized(server) { versionInfo ?: throw NotFoundException("No version published") }

  // ---------------------------------------------------------------- bots

  /** The bots the organisation offers: number and name. */
  fun botList(): List<BotInfo> = synchronized(server) { bots.keys.map { BotInfo(it, botNames[it]) } }

  fun navigateBot(request: BotDTO): BotSkillResponse = synchronized(server) {
    val skills = bots[request.botNumber] ?: throw NotFoundException("No bot ${request.botNumber}")
    skills[request.description] ?: BotSkillResponse(null, emptyList())
  }

  /**
   * The master bot pushes [message] to [to]: its JSON sealed with that account's signaling key in
   * the MAC'd form (version byte, IV, AES-CBC ciphertext, first 10 bytes of an HMAC-SHA256 with the
   * key's last 20 bytes), Base64, as a bot message envelope from "!master_bot!" and the bot's uuid.
   */
  fun pushBotMessage(to: String, message: BotMessage) = synchronized(server) {
    val keys = Base64.decode((server.account(to) ?: throw NotFoundException("No account $to")).signalingKey)
    val iv = ByteArray(16).also { SecureRandom().nextBytes(it) }
    val cipher = javax.crypto.Cipher.getInstance("AES/CBC/PKCS5Padding")
    cipher.init(javax.crypto.Cipher.ENCRYPT_MODE, javax.crypto.spec.SecretKeySpec(keys.copyOfRange(0, 32), "AES"), javax.crypto.spec.IvParameterSpec(iv))
    val body = byteArrayOf(1) + iv + cipher.doFinal(JsonUtil.toJson(message).toByteArray())
    val mac = javax.crypto.Mac.getInstance("HmacSHA256")
    mac.init(javax.crypto.spec.SecretKeySpec(keys.copyOfRange(32, 52), "HmacSHA256"))
    server.deliver(to, SignalServiceEnvelope.BOT_MESSAGE, "!master_bot!" + message.uuid, 1, System.currentTimeMillis(),
                   Base64.encodeBytes(body + mac.doFinal(body).copyOf(10)).toByteArray())
  }

  // ---------------------------------------------------------------- polls

  private val polls = HashMap<String, PollOperationDTO>()
  private val pollSenders = HashMap<String, String>()

  private fun groupMembers(groupId: String, sender: String, unauthorized: Int = ServerError.UN_AUTHORIZED_ATTEMPT.ordinal): Collection<String> {
    val group = server.groups.group(groupId) ?: return listOf(sender)
    if (!group.members.containsKey(sender)) throw ExamFailureException(unauthorized)
    return group.members.keys
  }

  private fun fanOut(members: Collection<String>, sender: LocalServer.Account, deviceId: Int, type: Int, syncType: Int, content: ByteArray, groupId: String?) {
    members.forEach { server.deliver(it, if (it == sender.number) syncType else type, sender.number, deviceId, System.currentTimeMillis(), content, groupId) }
  }

  fun createPoll(account: LocalServer.Account, deviceId: Int, poll: PollOperationDTO): PollOperationDTO = synchronized(server) {
    val members = groupMembers(poll.groupId, account.number)
    poll.optionDetails = poll.options.map { emptyList<PollOptionDetailDTO>() }
    poll.historyCount = 0
    polls[poll.uuid] = poll
    pollSenders[poll.uuid] = account.number
    fanOut(members, account, deviceId, SignalServiceEnvelope.POLL_UPDATE, SignalServiceEnvelope.SYNC_POLL_UPDATE, JsonUtil.toJson(poll).toByteArray(), poll.groupId)
    poll
  }

  /** The contentType of the update the members get after a vote (the app's PollContentTypes order). */
  private val pollUpdateContentType = 1

  /** The app's code for a one-person task that someone else has completed. */
  private val taskAlreadyCompleted = 6

  /**
   * Applies a vote: each index maps to whether the voter had chosen it before (true withdraws the
   * vote, false casts it); a single-choice poll keeps one choice, and a one-person task takes no
   * second completer. The members get the new counts.
   */
  fun vote(account: LocalServer.Account, deviceId: Int, vote: PollVoteDTO): PollOperationDTO = synchronized(server) {
    val poll = polls[vote.uuid] ?: throw ExamFailureException(ServerError.POLL_DOES_NOT_EXIST.ordinal, vote.uuid)
    val members = groupMembers(poll.groupId, account.number)
    val details = poll.optionDetails.map { it.toMutableList() }
    for ((index, withdrawn) in vote.votes) {
      val chosen = !withdrawn
      if (index !in details.indices) throw IncorrectParameterException("No option $index")
      if (chosen && poll.isTask && poll.isOnlyone && details[index].any { it.address != account.number }) {
        throw ExamFailureException(taskAlreadyCompleted, vote.uuid)
      }
      if (chosen && !poll.isMultipleSelect) details.forEach { list -> list.removeAll { it.address == account.number } }
      details[index].removeAll { it.address == account.number }
      if (chosen) details[index] += PollOptionDetailDTO(account.number, System.currentTimeMillis())
    }
    poll.optionDetails = details
    poll.historyCount++
    val update = JsonUtil.fromJson(JsonUtil.toJson(poll), PollOperationDTO::class.java).also { it.contentType = pollUpdateContentType }
    fanOut(members, account, deviceId, SignalServiceEnvelope.POLL_UPDATE, SignalServiceEnvelope.SYNC_POLL_UPDATE, JsonUtil.toJson(update).toByteArray(), poll.groupId)
    poll
  }

  fun pollInfo(request: PollInfoRequestDTO): PollInfoResponseDTO = synchronized(server) {
    val changed = request.polls.mapNotNull { (uuid, count) -> polls[uuid]?.takeIf { it.historyCount > count } }
    PollInfoResponseDTO(changed.map { PollInfoDTO(it.uuid, it.historyCount, it.optionDetails) },
                        request.polls.keys.filter { uuid -> polls[uuid]?.let { it.historyCount <= (request.polls[uuid] ?: 0) } == true })
  }

  // ---------------------------------------------------------------- exams

  /** The error codes the app's exam screens tell apart (ExamFailureException.errorType). */
  private enum class ExamError { EMPTY_CREDENTIAL, GROUP_NOT_FOUND, NOT_FOUND, UNAUTHORIZED, ALREADY_ENDED, DUE_PASSED, DUPLICATE_SUBMIT }

  /** The operations sent on to the members: the contentType of each exam message. */
  private enum class ExamOperation { CREATE, SUBMIT, ENDED, DELETE }

  /** The app stores a new exam as version 1; each submission and the end raise it. */
  private class Exam(val dto: ExamOperationDTO, val creator: String) {
    val submissions = LinkedHashMap<String, ExamSubmissionDTO>()
    var ended = false
    var version = 1
  }

  private val exams = HashMap<String, Exam>()

  private fun exam(uuid: String): Exam = exams[uuid] ?: throw ExamFailureException(ExamError.NOT_FOUND.ordinal, uuid)

  /** Sends an operation on an exam to [members]; the sender's other devices get the sync copy. */
  private fun fanOutExam(exam: Exam, members: Collection<String>, account: LocalServer.Account, deviceId: Int, operation: ExamOperation,
                         content: String?, timestamp: Long) {
    val dto = exam.dto.copy(content = content, timestamp = timestamp, contentType = operation.ordinal)
    fanOut(members, account, deviceId, SignalServiceEnvelope.EXAM_UPDATE, SignalServiceEnvelope.SYNC_EXAM_UPDATE, JsonUtil.toJson(dto).toByteArray(), dto.groupId)
  }

  fun createExam(account: LocalServer.Account, deviceId: Int, dto: ExamOperationDTO): ExamOperationDTO = synchronized(server) {
    val members = groupMembers(dto.groupId, account.number, ExamError.UNAUTHORIZED.ordinal)
    exams[dto.uuid] = Exam(dto, account.number)
    fanOut(members, account, deviceId, SignalServiceEnvelope.EXAM_UPDATE, SignalServiceEnvelope.SYNC_EXAM_UPDATE, JsonUtil.toJson(dto).toByteArray(), dto.groupId)
    dto
  }

  /** Keeps the answers and sends them on to the creator. */
  fun submitExam(account: LocalServer.Account, deviceId: Int, submit: ExamSubmitDTO): Boolean = synchronized(server) {
    val exam = exam(submit.uuid)
    val due = exam.dto.dueDate
    if (exam.ended) throw ExamFailureException(ExamError.ALREADY_ENDED.ordinal, submit.uuid)
    if (due != null && due > 0 && due < System.currentTimeMillis()) throw ExamFailureException(ExamError.DUE_PASSED.ordinal, submit.uuid)
    if (exam.submissions.containsKey(account.number)) throw ExamFailureException(ExamError.DUPLICATE_SUBMIT.ordinal, submit.uuid)
    exam.submissions[account.number] = ExamSubmissionDTO(account.number, submit.content, submit.timestamp)
    exam.version++
    fanOutExam(exam, listOf(exam.creator, account.number).distinct(), account, deviceId, ExamOperation.SUBMIT, submit.content, submit.timestamp)
    true
  }

  fun endExam(account: LocalServer.Account, deviceId: Int, uuid: String): Boolean = synchronized(server) {
    val exam = exam(uuid)
    if (exam.creator != account.number) throw ExamFailureException(ExamError.UNAUTHORIZED.ordinal, uuid)
    exam.ended = true
    exam.version++
    fanOutExam(exam, groupMembers(exam.dto.groupId, account.number, ExamError.UNAUTHORIZED.ordinal), account, deviceId, ExamOperation.ENDED, null,
               System.currentTimeMillis())
    true
  }

  fun deleteExam(account: LocalServer.Account, deviceId: Int, uuid: String): Boolean = synchronized(server) {
    val exam = exam(uuid)
    if (exam.creator != account.number) throw ExamFailureException(ExamError.UNAUTHORIZED.ordinal, uuid)
    exams.remove(uuid)
    fanOutExam(exam, groupMembers(exam.dto.groupId, account.number, ExamError.UNAUTHORIZED.ordinal), account, deviceId, ExamOperation.DELETE, null,
               System.currentTimeMillis())
    true
  }

  /** Exams newer than the caller's versions; the creator sees every submission, others their own. */
  fun examInfo(account: LocalServer.Account, request: ExamInfoRequestDTO): ExamInfoResponseDTO = synchronized(server) {
    val missing = request.exams.keys.filter { !exams.containsKey(it) }
    val upToDate = request.exams.filter { (uuid, version) -> exams[uuid]?.let { it.version <= version } == true }.keys.toList()
    val changed = request.exams.keys.mapNotNull { exams[it] }.filter { it.version > (request.exams[it.dto.uuid] ?: 0) }.map { exam ->
      ExamInfoDTO(exam.dto.uuid, exam.dto.content, if (exam.ended) 1 else 0, exam.version,
                  exam.submissions.values.filter { exam.creator == account.number || it.submitterAddress == account.number })
    }
    ExamInfoResponseDTO(changed, missing, upToDate)
  }

  // ---------------------------------------------------------------- scheduled messages

  private class Scheduled(val owner: String, val ownerDevice: Int, val operation: ScheduledMessageOperationDTO)

  private val scheduled = LinkedHashMap<String, Scheduled>()

  fun schedule(account: LocalServer.Account, deviceId: Int, cipher: ScheduledMessageCipherDTO) = synchronized(server) {
    val op = server.openJson(account, cipher.message, ScheduledMessageOperationDTO::class.java)
    when (op.actionType) {
      ScheduledMessageActionTypes.CREATE.type -> scheduled[op.uuid] = Scheduled(account.number, deviceId, op.also { it.source = account.number })
      ScheduledMessageActionTypes.CANCEL.type -> scheduled.remove(op.uuid)?.takeIf { it.owner == account.number } ?: throw NotFoundException("No scheduled ${op.uuid}")
      ScheduledMessageActionTypes.UPDATE.type -> {
        val stored = scheduled[op.uuid]?.takeIf { it.owner == account.number } ?: throw NotFoundException("No scheduled ${op.uuid}")
        stored.operation.scheduledTime = op.scheduledTime
      }
      else -> throw IncorrectParameterException("Unknown action ${op.actionType}")
    }
    releaseDueScheduledMessages()
  }

  fun scheduledOf(account: LocalServer.Account): List<ScheduledMessageOperationDTO?> = synchronized(server) {
    releaseDueScheduledMessages()
    scheduled.values.filter { it.owner == account.number }.map { it.operation }
  }

  /** Sends every scheduled message whose time has come: the content to its destination, the sync copy to each of the owner's devices. */
  fun releaseDueScheduledMessages() = synchronized(server) {
    val due = scheduled.values.filter { (it.operation.scheduledTime ?: Long.MAX_VALUE) <= System.currentTimeMillis() }
    for (item in due) {
      scheduled.remove(item.operation.uuid)
      val op = item.operation
      val isGroup = op.chatType != ScheduledMessageChatTypes.INDIVIDUAL.type
      val groupId = if (isGroup) op.destination else null
      val recipients = if (isGroup) server.groups.group(op.destination)?.members?.keys ?: emptySet() else setOf(op.destination ?: "")
      for (number in recipients + item.owner) {
        val own = number == item.owner
        val payload = ScheduledMessageOperationDTO(op.source, op.destination, op.scheduledTime, null,
                                                   if (own) op.contentForSync else null, op.uuid, op.actionType, op.chatType,
                                                   op.timestamp, if (own) null else op.contentToSend, op.scheduledTime)
        val to = server.account(number) ?: continue
        val content = JsonUtil.toJson(ScheduledMessageCipherDTO(server.seal(to, payload))).toByteArray()
        server.deliver(number, SignalServiceEnvelope.SCHEDULED_MESSAGE, item.owner, item.ownerDevice, op.scheduledTime ?: 0, content, groupId,
                       toSourceDevice = own)
      }
    }
  }

  // ---------------------------------------------------------------- pinned messages

  private class Pin(val between: Set<String>, val pin: PinMessageDTO)

  private val pins = ArrayList<Pin>()

  /** Stores the pin operation and sends it to the other side (and the sender's other devices). */
  fun pin(account: LocalServer.Account, deviceId: Int, cipher: PinMessageCipherDTO) = synchronized(server) {
    val pin = server.openJson(account, cipher.content, PinMessageDTO::class.java)
    pin.source = account.number
    val destination = pin.destination ?: throw IncorrectParameterException("No destination")
    pins += Pin(setOf(account.number, destination), pin)
    for (number in setOf(destination, account.number)) {
      server.deliverSealed(number, SignalServiceEnvelope.PIN_MESSAGE, account.number, deviceId,
                           { JsonUtil.toJson(pin).toByteArray() }, { PinMessageCipherDTO(it) })
    }
  }

  fun pinsOf(account: LocalServer.Account, destination: String, after: Long): List<PinnedMessageInfoDTO> = synchronized(server) {
    pins.filter { it.between == setOf(account.number, destination) && it.pin.timestamp > after }.map {
      PinnedMessageInfoDTO(Base64.encodeBytes(JsonUtil.toJson(PinMessageCipherDTO(server.seal(account, it.pin))).toByteArray()), it.pin.timestamp)
    }
  }

  // ---------------------------------------------------------------- attachments and backups

  private val backups = HashMap<String, MutableList<BackupInfoDTO>>()

  private fun objectKey(bucket: AttachmentBucket, id: String, chunkId: Long?) = "${bucket.name}/$id/${chunkId ?: "all"}"

  fun presign(account: LocalServer.Account, request: AttachmentRequestWithPresignedUrlDTO): AttachmentPreSignedUrlResponseDTO {
    val bucket = AttachmentBucket.fromId(request.bucketID) ?: throw IncorrectParameterException("Unknown bucket ${request.bucketID}")
    val id = request.attachmentId?.takeIf { it.isNotEmpty() } ?: throw IncorrectParameterException("No attachment id")
    val method = request.httpMethod?.uppercase()?.takeIf { it == "GET" || it == "PUT" } ?: throw IncorrectParameterException("Bad method")
    val chunks: List<Long?> = request.chunkIds?.takeIf { it.isNotEmpty() } ?: listOf(null)
    return AttachmentPreSignedUrlResponseDTO(chunks.map { AttachmentChunksPresignedUrls(it, server.attachments.presign(objectKey(bucket, id, it), method)) })
  }

  /** Registers an uploaded backup; every chunk must already be in the store. */
  fun registerBackup(account: LocalServer.Account, register: BackupRegisterDTO) = synchronized(server) {
    val id = register.backupId ?: throw IncorrectParameterException("No backup id")
    if ((0 until register.chunkCount).any { !server.attachments.contains(objectKey(AttachmentBucket.BACKUP, id, it.toLong())) }) {
      throw IncorrectParameterException("Backup $id is missing chunks")
    }
    backups.getOrPut(account.number) { ArrayList() } += BackupInfoDTO(id, register.hash, register.size, register.chunkCount, System.currentTimeMillis())
  }

  fun backupsOf(account: LocalServer.Account): Array<BackupInfoDTO> = synchronized(server) { backups[account.number]?.toTypedArray() ?: emptyArray() }

  fun backupDownload(account: LocalServer.Account, hash: String, number: String): BackupDownloadUrlsDTO = synchronized(server) {
    if (number != account.number) throw AuthorizationFailedException("Not your backup", number)
    val backup = backups[number]?.lastOrNull { it.hash == hash } ?: throw NotFoundException("No backup $hash")
    BackupDownloadUrlsDTO(backup.size.toString(), (0 until backup.chunkCount).map {
      AttachmentChunksPresignedUrls(it.toLong(), server.attachments.presign(objectKey(AttachmentBucket.BACKUP, backup.backupId!!, it.toLong()), "GET"))
    })
  }

  // ---------------------------------------------------------------- door QR

  private val doorCodes = HashMap<String, Pair<String, Long>>()

  /** A one-minute code that the door accepts once (checkDoorCode). */
  fun doorCode(account: LocalServer.Account): String = synchronized(server) {
    val code = (1..8).map { "ABCDEFGHJKLMNPQRSTUVWXYZ23456789"[SecureRandom().nextInt(32)] }.joinToString("")
    doorCodes[code] = account.number to System.currentTimeMillis() + 60_000
    code
  }

  /** The door's side: whose code this is, or null if unknown or expired. */
  fun checkDoorCode(code: String): String? = synchronized(server) {
    doorCodes.remove(code)?.takeIf { it.second >= System.currentTimeMillis() }?.first
  }

  // ---------------------------------------------------------------- privacy policy

  private val privacyPolicyAccepted = HashMap<String, Long>()

  fun acceptPrivacyPolicy(account: LocalServer.Account) = synchronized(server) { privacyPolicyAccepted[account.number] = System.currentTimeMillis() }

  /** When the account's user accepted the privacy policy, or null. */
  fun privacyPolicyAcceptedAt(number: String): Long? = synchronized(server) { privacyPolicyAccepted[number] }

  // ---------------------------------------------------------------- licence server

  /** The licence server stand-in: it knows no licence and refuses every check. */
  fun checkLicense(lid: String?): LicenseCheckResponseDTO =
    LicenseCheckResponseDTO("NO_VALID_LICENSE", "No licence is issued by this server", null, null, null, System.currentTimeMillis() / 1000)

  // ---------------------------------------------------------------- PTT channels

  /**
   * A channel as kept: id, title and participants (number to {number, admin, memberKey}). Its
   * members hear of it once the creator has sent their keys (activation).
   */
  private class PttChannel(val id: String, val state: ObjectNode) {
    var active = false
    val lastAlert = HashMap<String, Long>()
  }

  private val pttChannels = HashMap<String, PttChannel>()

  private fun pttFail(error: ServerError, id: String = ""): Nothing =
    throw java.io.IOException(PTTMessageFailureException(listOf(error.ordinal), id))

  private fun channelIdOf(node: JsonNode): String =
    listOf("channelId", "pttId", "id", "roomId").firstNotNullOfOrNull { node.get(it)?.takeIf { v -> v.isTextual }?.asText() }
      ?: throw IncorrectParameterException("No channel id")

  private fun pttParticipants(channel: PttChannel): ObjectNode = channel.state.get("participants") as ObjectNode

  private fun pttMembers(channel: PttChannel): Set<String> = pttParticipants(channel).fieldNames().asSequence().toSet()

  private fun pttIsAdmin(channel: PttChannel, number: String): Boolean = pttParticipants(channel).path(number).path("admin").asBoolean()

  private fun pttCheck(account: LocalServer.Account, id: String): PttChannel {
    val channel = pttChannels[id] ?: pttFail(ServerError.PTT_DOES_NOT_EXIST, id)
    if (account.number !in pttMembers(channel)) pttFail(ServerError.UN_AUTHORIZED_ATTEMPT, id)
    return channel
  }

  private fun pttAdminCheck(account: LocalServer.Account, channel: PttChannel) {
    if (!pttIsAdmin(channel, account.number)) pttFail(ServerError.INVALID_AUTHORIZATION_ATTEMPT, channel.id)
  }

  private fun pttMember(number: String, admin: Boolean, key: JsonNode?): ObjectNode =
    JsonUtil.mapper.createObjectNode().put("number", number).put("admin", admin).also { node -> key?.takeIf { it.isTextual }?.let { node.set<JsonNode>("memberKey", it) } }

  /** The first sealed field of a client's cipher object, opened. */
  private fun openSealed(account: LocalServer.Account, cipher: Any): JsonNode {
    val node = JsonUtil.mapper.valueToTree<JsonNode>(cipher)
    val sealed = node.fields().asSequence().firstOrNull { it.value.isTextual || it.value.isBinary }?.value?.binaryValue()
    return JsonUtil.mapper.readTree(server.open(account, sealed))
  }

  private fun pttFanOut(channel: PttChannel, account: LocalServer.Account, deviceId: Int, type: Int, payload: JsonNode, numbers: Set<String>) {
    for (number in numbers) {
      server.deliverSealed(number, type, account.number, deviceId, { JsonUtil.mapper.writeValueAsBytes(payload) },
                           { mapOf("content" to it) }, channel.id)
    }
  }

  /** Keeps a new channel with its creator as admin; its members hear of it on activation. */
  fun createPtt(account: LocalServer.Account, deviceId: Int, cipher: Any): JsonNode = synchronized(server) {
    val op = openSealed(account, cipher)
    val id = channelIdOf(op)
    if (pttChannels.containsKey(id)) pttFail(ServerError.GROUP_ALREADY_EXISTS, id)
    val state = JsonUtil.mapper.createObjectNode().put("id", id).put("title", op.path("title").asText(""))
    val participants = state.putObject("participants")
    op.path("participants").fields().forEach { (number, member) ->
      if (server.account(number) != null) participants.set<JsonNode>(number, pttMember(number, member.path("admin").asBoolean(), null))
    }
    participants.set<JsonNode>(account.number, pttMember(account.number, true, null))
    pttChannels[id] = PttChannel(id, state)
    state.deepCopy()
  }

  /** The creator's activation: each member's sealed key is kept and every member gets the channel. */
  fun activatePtt(account: LocalServer.Account, deviceId: Int, cipher: Any): JsonNode = synchronized(server) {
    val op = openSealed(account, cipher)
    val channel = pttCheck(account, channelIdOf(op))
    pttAdminCheck(account, channel)
    val participants = pttParticipants(channel)
    op.path("participants").fields().forEach { (number, member) ->
      (participants.get(number) as? ObjectNode)?.let { stored -> member.get("memberKey")?.takeIf { it.isTextual }?.let { stored.set<JsonNode>("memberKey", it) } }
    }
    channel.active = true
    val payload = channel.state.deepCopy().put("actionType", "CREATE")
    pttFanOut(channel, account, deviceId, SignalServiceEnvelope.PTT_UPDATE, payload, pttMembers(channel))
    channel.state.deepCopy()
  }

  /**
   * Applies one operation (its actionType) to the channel and hands it on, with the channel's
   * title and participants after it, to everyone who was or is a member. Changing members, admins
   * or the title takes an admin; a mute is the account's own and goes to its other devices only.
   */
  fun updatePtt(account: LocalServer.Account, deviceId: Int, cipher: Any, leaving: Boolean = false): JsonNode = synchronized(server) {
    val op = openSealed(account, cipher)
    val channel = pttCheck(account, channelIdOf(op))
    val before = pttMembers(channel)
    val participants = pttParticipants(channel)
    val action = if (leaving) "LEAVE" else op.path("actionType").asText("")
    val texts = { name: String -> op.path(name).map { it.asText() } }
    if (action in setOf("TITLE_CHANGED", "ADDED_MEMBERS", "REMOVED_MEMBERS", "ADDED_ADMINS", "REMOVED_ADMINS")) pttAdminCheck(account, channel)
    when (action) {
      "TITLE_CHANGED"   -> op.get("title")?.takeIf { it.isTextual }?.let { channel.state.set<JsonNode>("title", it) }
      "ADDED_MEMBERS"   -> op.path("addedMembers").forEach { member ->
        val number = member.path("number").asText("")
        if (server.account(number) != null) participants.set<JsonNode>(number, pttMember(number, false, member.get("memberKey")))
      }
      "REMOVED_MEMBERS" -> texts("removedMembers").forEach { participants.remove(it) }
      "ADDED_ADMINS"    -> texts("addedAdmins").forEach { (participants.get(it) as? ObjectNode)?.put("admin", true) }
      "REMOVED_ADMINS"  -> texts("removedAdmins").forEach { (participants.get(it) as? ObjectNode)?.put("admin", false) }
      "LEAVE"           -> {
        participants.remove(account.number)
        texts("addedAdmins").forEach { (participants.get(it) as? ObjectNode)?.put("admin", true) }
      }
    }
    val answer = channel.state.deepCopy()
    if (action == "MUTE") answer.put("muted", op.path("muted").asBoolean())
    val payload = (op.deepCopy() as ObjectNode).setAll<ObjectNode>(answer)
    payload.put("actionType", action)
    when (action) {
      "SYNC" -> Unit
      "MUTE" -> pttFanOut(channel, account, deviceId, SignalServiceEnvelope.PTT_UPDATE, payload, setOf(account.number))
      else   -> pttFanOut(channel, account, deviceId, SignalServiceEnvelope.PTT_UPDATE, payload, before + pttMembers(channel))
    }
    if (participants.size() == 0) pttChannels.remove(channel.id)
    answer
  }

  fun pttSignal(account: LocalServer.Account, deviceId: Int, cipher: Any, alert: Boolean) = synchronized(server) {
    val op = openSealed(account, cipher)
    val channel = pttCheck(account, channelIdOf(op))
    if (alert) {
      val last = channel.lastAlert[account.number] ?: 0
      if (System.currentTimeMillis() - last < 10_000) pttFail(ServerError.ALERT_RATE_LIMIT_EXCEEDED, channel.id)
      channel.lastAlert[account.number] = System.currentTimeMillis()
    }
    pttFanOut(channel, account, deviceId, if (alert) SignalServiceEnvelope.PTT_ALERT else SignalServiceEnvelope.SPEAKING, op, pttMembers(channel))
  }

  /**
   * A token for this device ("number.device") to join the channel's room on the media server,
   * which opens the room when nobody is in it. Devices join a PTT room straight into it.
   */
  fun pttToken(account: LocalServer.Account, deviceId: Int, cipher: Any): JsonNode = synchronized(server) {
    val op = openSealed(account, cipher)
    val channel = pttCheck(account, channelIdOf(op))
    if (MediaServer.room(channel.id) == null) MediaServer.createRoom(channel.id, true, pttMembers(channel), pushToTalk = true)
    val name = listOfNotNull(account.name, account.lastname).joinToString(" ").ifBlank { account.number }
    JsonUtil.mapper.createObjectNode()
      .put("channelId", channel.id)
      .put("token", MediaServer.token(channel.id, "${account.number}.$deviceId", name))
      .put("url", "wss://${MediaServer.host}")
  }

  /** The active channels the account is in: for each, how many members are in its room and how many it has. */
  fun pttChannelsOf(account: LocalServer.Account): JsonNode = synchronized(server) {
    val result = JsonUtil.mapper.createObjectNode()
    val list = result.putArray("infos")
    pttChannels.values.filter { it.active && account.number in pttMembers(it) }.forEach { channel ->
      list.addObject()
        .put("id", channel.id)
        .put("activeParticipantsCount", MediaServer.inRoom(channel.id).map { MediaServer.numberOf(it) }.toSet().size)
        .put("allParticipantsCount", pttMembers(channel).size)
    }
    result
  }

  /** The channels with these ids that the account is in, as kept (title, participants with keys). */
  fun pttChannels(account: LocalServer.Account, cipher: Any): JsonNode = synchronized(server) {
    val ids = openSealed(account, cipher).path("pttIds").map { it.asText() }.toSet()
    val list = JsonUtil.mapper.createArrayNode()
    pttChannels.values.filter { it.active && account.number in pttMembers(it) && (ids.isEmpty() || it.id in ids) }.forEach { list.add(it.state.deepCopy()) }
    list
  }

  // ---------------------------------------------------------------- guest conferences and export logs

  private val conferenceTokens = HashMap<String, String>()
  private val exportLogs = ArrayList<Pair<String, JsonNode>>()

  fun guestConference(account: LocalServer.Account, cipher: Any): GuestConferenceInfoDTO = synchronized(server) {
    val request = JsonUtil.mapper.treeToValue(openSealed(account, cipher), GuestConferenceRequestDTO::class.java)
    val room = request.roomId ?: throw IncorrectParameterException("No room")
    val token = conferenceTokens.getOrPut(room) { UUID.randomUUID().toString() }
    GuestConferenceInfoDTO(System.getProperty("signalservice.conference.url", "https://localhost/conference/$room"), token)
  }

  fun exportLog(account: LocalServer.Account, cipher: Any) = synchronized(server) { exportLogs += account.number to openSealed(account, cipher) }

  fun exportLogsOf(number: String): List<JsonNode> = synchronized(server) { exportLogs.filter { it.first == number }.map { it.second } }

  /** The sealed auto-reply settings of the account, opened; null fields keep what was stored. */
  fun setAutoReply(account: LocalServer.Account, cipher: Any) = synchronized(server) {
    val op = openSealed(account, cipher) as ObjectNode
    val stored = account.autoReply ?: JsonUtil.mapper.createObjectNode()
    op.fields().forEach { (name, value) -> if (!value.isNull) stored.set<JsonNode>(name, value) }
    account.autoReply = stored
  }

  fun autoReply(account: LocalServer.Account, cipher: Any): JsonNode? = synchronized(server) {
    openSealed(account, cipher)
    account.autoReply
  }

  /**
   * A message from [from] reached [to]: when [to]'s auto reply is on, it goes to every device of
   * [from] and of [to] (source device 0, so none is skipped), each sealed with its receiver's key.
   */
  fun sendAutoReply(from: String, to: String) = synchronized(server) {
    val reply = server.account(to)?.autoReply?.let { JsonUtil.mapper.convertValue(it, AutoReplyDTO::class.java) }
    if (reply == null || !reply.isActivated || reply.message.isNullOrEmpty()) return@synchronized
    val operation = mapOf("message" to reply.message, "type" to 1, "source" to to, "destination" to from)
    for (number in listOf(from, to)) {
      server.deliver(number, SignalServiceEnvelope.AUTO_REPLY, to, 0, System.currentTimeMillis(), server.seal(server.account(number)!!, operation))
    }
  }

  // ---------------------------------------------------------------- system messages awaiting approval

  private val systemMessages = ArrayList<SystemMessageApprovalResponseDTO>()

  /** The admin side files a system message for its approver to decide on (status 0, pending). */
  fun publishSystemMessage(message: SystemMessageApprovalResponseDTO) = synchronized(server) { systemMessages.add(message) }

  /** The messages the account has to approve or reject, or has decided on: pending or not. */
  fun systemMessagesFor(account: LocalServer.Account, pending: Boolean): List<SystemMessageApprovalResponseDTO> = synchronized(server) {
    systemMessages.filter { it.approver == account.number && (it.status == 0) == pending }
  }

  /** Records the approver's decision (1 approved, 2 rejected) on one of its pending messages. */
  fun decideSystemMessage(account: LocalServer.Account, id: String, status: Int) = synchronized(server) {
    if (status != 1 && status != 2) throw IncorrectParameterException("No decision $status")
    val message = systemMessages.firstOrNull { it.id == id && it.approver == account.number && it.status == 0 }
      ?: throw NotFoundException("No pending system message $id")
    message.status = status
  }
}
