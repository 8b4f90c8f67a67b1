// Part of the in-memory server replacement: the call service. A device asks it to create a call
// (sealed with its signaling key); it answers each participant's status, opens the call's room on
// the media server (io.livekit.server.MediaServer) and delivers the call to every device of the
// available participants, sealed with each one's signaling key, with a token for that device.
// Busy participants get a busy message instead; an accept goes to the account's other devices;
// when the room ends every participant gets the call-finished message.
package org.whispersystems.signalservice.internal.server

import com.fasterxml.jackson.databind.JsonNode
import com.fasterxml.jackson.databind.node.ObjectNode
import io.livekit.android.room.participant.ParticipantState
import io.livekit.server.MediaServer
import org.whispersystems.signalservice.api.push.exceptions.IncorrectParameterException
import org.whispersystems.signalservice.internal.util.JsonUtil

class CallService(private val server: LocalServer) {

  companion object {
    /** The envelope type of call messages. */
    const val CALL_ENVELOPE = 27

    // The call module's message types (CallMessageType).
    const val CREATE_MESSAGE = 1
    const val INVITE_MESSAGE = 2
    const val ACCEPTED_MESSAGE = 3
    const val BUSY_MESSAGE = 4
    const val CALL_FINISHED_MESSAGE = 5

    // The call module's participant statuses (ParticipantStatus).
    const val AVAILABLE = 0
    const val BUSY = 1
    const val UNREGISTERED = 3
  }

  private class Call(val roomId: String, val caller: String, val groupId: String?)

  private val calls = HashMap<String, Call>()

  init {
    MediaServer.onRoomClosed { room -> synchronized(server) { calls.remove(room.name)?.let { finished(it, room.invited) } } }
  }

  /** Creates the call the sealed request describes; answers each participant's status. */
  fun create(account: LocalServer.Account, deviceId: Int, cipher: Any): JsonNode = synchronized(server) {
    val request = open(account, cipher)
    val roomId = request.path("roomId").asText(null) ?: throw IncorrectParameterException("No room")
    val isConference = request.path("isConference").asBoolean()
    val isVideo = request.path("isVideo").asBoolean()
    val groupId = request.path("groupId").asText(null)
    val timestamp = System.currentTimeMillis()
    val candidates = request.path("participantsCandidates").fields().asSequence().associate { it.key to it.value.asText() }

    val response = JsonUtil.mapper.createObjectNode()
      .put("roomId", roomId).put("isConference", isConference).put("isVideo", isVideo).put("timestamp", timestamp)
    groupId?.let { response.put("groupId", it) }
    if (MediaServer.isBusy(account.number)) return@synchronized response.put("isSyncActiveCall", true)

    val statuses = candidates.keys.associateWith { number ->
      when {
        server.account(number) == null -> UNREGISTERED
        MediaServer.isBusy(number) -> BUSY
        else -> AVAILABLE
      }
    }
    response.set<JsonNode>("participants", JsonUtil.mapper.valueToTree(statuses))

    val available = statuses.filterValues { it == AVAILABLE }.keys
    val caller = callerOf(account)
    for (number in statuses.filterValues { it == BUSY }.keys) {
      val busy = caller.deepCopy().put("roomId", roomId).put("isConference", isConference).put("isVideo", isVideo)
        .put("timestamp", timestamp).put("e2eeKey", candidates[number])
      busy.set<JsonNode>("allParticipants", JsonUtil.mapper.valueToTree(statuses + (account.number to AVAILABLE)))
      groupId?.let { busy.put("groupId", it) }
      send(number, BUSY_MESSAGE, account, deviceId, busy, groupId)
    }
    if (available.isEmpty()) return@synchronized response

    val room = MediaServer.createRoom(roomId, isConference, listOf(account.number) + candidates.keys)
    statuses.forEach { (number, status) ->
      if (status == BUSY) MediaServer.setState(roomId, number, ParticipantState.BUSY)
      if (status == UNREGISTERED) MediaServer.setState(roomId, number, ParticipantState.NOT_REACHABLE)
    }
    calls[roomId] = Call(roomId, account.number, groupId)
    response.put("token", MediaServer.token(room.name, "${account.number}.$deviceId")).put("callServerUrl", MediaServer.host)

    val participants = listOf(account.number) + candidates.keys
    for (number in available) {
      ring(number, CREATE_MESSAGE, account, deviceId, roomId, isConference, isVideo, timestamp, candidates[number], participants, groupId)
    }
    // The caller's other devices learn of the call too, keyless: it is taken on this one.
    ring(account.number, CREATE_MESSAGE, account, deviceId, roomId, isConference, isVideo, timestamp, null, participants, groupId)
    response
  }

  /** Adds the invitees to a running call and rings them. */
  fun invite(account: LocalServer.Account, deviceId: Int, cipher: Any): Unit = synchronized(server) {
    val request = open(account, cipher)
    val roomId = request.path("roomId").asText(null) ?: throw IncorrectParameterException("No room")
    val room = MediaServer.room(roomId) ?: throw IncorrectParameterException("No call $roomId")
    val invitees = request.path("inviteesCandidates").fields().asSequence().associate { it.key to it.value.asText() }
      .filterKeys { server.account(it) != null }
    MediaServer.invite(roomId, invitees.keys)
    val participants = (room.invited.keys + invitees.keys).distinct()
    val timestamp = System.currentTimeMillis()
    for ((number, key) in invitees) {
      ring(number, INVITE_MESSAGE, account, deviceId, roomId, true, request.path("isVideo").asBoolean(), timestamp, key, participants, calls[roomId]?.groupId)
    }
  }

  /** Tells the account's other devices that this one took the call. */
  fun accept(account: LocalServer.Account, deviceId: Int, cipher: Any): Unit = synchronized(server) {
    val request = open(account, cipher) as ObjectNode
    send(account.number, ACCEPTED_MESSAGE, account, deviceId, request, null)
  }

  private fun finished(call: Call, states: Map<String, ParticipantState>) {
    val message = JsonUtil.mapper.createObjectNode().put("roomId", call.roomId).put("timestamp", System.currentTimeMillis())
    message.set<JsonNode>("allParticipants", JsonUtil.mapper.valueToTree(states.mapValues { it.value.ordinal }))
    call.groupId?.let { message.put("groupId", it) }
    val from = server.account(call.caller) ?: return
    for (number in states.keys) {
      if (server.account(number) != null) send(number, CALL_FINISHED_MESSAGE, from, 0, message, call.groupId)
    }
  }

  // ---------------------------------------------------------------- delivery

  private fun callerOf(account: LocalServer.Account): ObjectNode = JsonUtil.mapper.createObjectNode()
    .put("caller", account.number)
    .put("callerName", listOfNotNull(account.name, account.lastname).joinToString(" ").ifBlank { null })

  /** Delivers the call to each device of [number], with a token for that device. */
  private fun ring(number: String, type: Int, from: LocalServer.Account, fromDevice: Int, roomId: String, isConference: Boolean, isVideo: Boolean,
                   timestamp: Long, e2eeKey: String?, participants: List<String>, groupId: String?) {
    val to = server.account(number) ?: return
    for (device in server.deviceIds(number)) {
      if (number == from.number && device == fromDevice) continue
      val message = callerOf(from).put("roomId", roomId).put("isConference", isConference).put("isVideo", isVideo)
        .put("timestamp", timestamp).put("token", MediaServer.token(roomId, "$number.$device")).put("callServerUrl", MediaServer.host)
      e2eeKey?.let { message.put("e2eeKey", it) }
      groupId?.let { message.put("groupId", it) }
      message.set<JsonNode>("participants", JsonUtil.mapper.valueToTree(participants))
      server.deliver(number, CALL_ENVELOPE, from.number, fromDevice, timestamp, wrap(to, type, message), groupId, onlyDevice = device)
    }
  }

  private fun send(number: String, type: Int, from: LocalServer.Account, fromDevice: Int, message: JsonNode, groupId: String?) {
    val to = server.account(number) ?: return
    server.deliver(number, CALL_ENVELOPE, from.number, fromDevice, System.currentTimeMillis(), wrap(to, type, message), groupId)
  }

  /** The call message as it travels: its type and its content sealed with the receiver's signaling key. */
  private fun wrap(to: LocalServer.Account, type: Int, message: JsonNode): ByteArray =
    JsonUtil.mapper.writeValueAsBytes(mapOf("messageType" to type, "content" to server.seal(to, message)))

  private fun open(account: LocalServer.Account, cipher: Any): JsonNode {
    val sealed = JsonUtil.mapper.valueToTree<JsonNode>(cipher).path("content")
    if (!sealed.isTextual && !sealed.isBinary) throw IncorrectParameterException("No content")
    return JsonUtil.mapper.readTree(server.open(account, sealed.binaryValue()))
  }
}
