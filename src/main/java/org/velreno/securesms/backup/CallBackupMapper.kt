/*
 * Converts call-history rows to backup call frames and back. toFrame checks a CallRow and
 * normalizes its participant numbers with numbersOf, dropping the local number. It sets optional
 * fields only when they are positive or non-blank. fromFrame checks the frame, maps a missing time
 * to -1, builds the duration with durationText and picks the peer. endReasonOf reverses the
 * end-reason spelling that toFrame writes.
 */
package org.velreno.securesms.backup

import org.prisanex.call.CallDirection
import org.prisanex.call.CallEndOrFailReason
import org.prisanex.call.CallState

object CallBackupMapper {
  @JvmStatic
  fun toFrame(row: CallRow, selfNumber: String?): BackupProto.Backup.Call? {
    val roomId = row.roomId
    val stateName = row.state
    // A row with no room id, no state, a non-positive creation time or an unknown direction type
    // yields null and gets no frame.
    if (roomId.isNullOrBlank() || stateName.isNullOrBlank()) return null
    if (row.createdAt <= 0L) return null
    val direction = CallDirection.getDirectionFromType(row.direction) ?: return null
    // Entries are cut at the first colon, trimmed, cleared of the local number and deduplicated:
    // "+1:x, +2 ,+1" with self "+2" becomes ["+1"].
    val participants = numbersOf(row.participants, selfNumber).toMutableList()
    // Only the part before the first colon is kept, and a null caller becomes an empty string so
    // the checks below can skip it.
    val caller = (row.caller?.substringBefore(":")?.trim()) ?: ""

    val builder = BackupProto.Backup.Call.newBuilder()
      .setRoomId(roomId)
      .setDirection(direction.type)
      .setCreatedAt(row.createdAt)
      .setIsConference(row.isConference)
      .setIsVideoCall(row.isVideoCall)
      .setState(stateName)

    if (direction == CallDirection.INCOMING) {
      if (caller.isNotEmpty()) builder.setCaller(caller)
    } else if (row.groupId.isNullOrBlank()) {
      // For a 1:1 outgoing call, the dialed peer is taken from the row's caller.
      if (caller.isNotEmpty() && caller != selfNumber && !participants.contains(caller)) {
        participants.add(caller)
      }
    }
    // Zero or negative times leave the field unset, and fromFrame turns that absence back into -1.
    if (row.startedAt > 0L) builder.setStartedAt(row.startedAt)
    if (row.finishedAt > 0L) builder.setEndAt(row.finishedAt)
    builder.addAllParticipants(participants)
    row.endReason?.takeIf { it.isNotBlank() }?.let {
      // CallEndOrFailReason.CANCELLED ("CANCELLED") vs the proto's CANCELED ("CANCELED") — align on the importer.
      builder.setEndOrFailReason(if (it == "CANCELLED") "CANCELED" else it)
    }
    row.groupId?.takeIf { it.isNotBlank() }?.let { builder.setGroupId(it) }
    return builder.build()
  }

  @JvmStatic
  fun fromFrame(call: BackupProto.Backup.Call, selfNumber: String?): RestoredCall? {
    // Frames missing room id, direction, state or a positive creation time are rejected with null.
    if (!call.hasRoomId() || call.roomId.isBlank() || !call.hasDirection() || !call.hasState() || !call.hasCreatedAt() || call.createdAt <= 0L) return null
    val direction = CallDirection.getDirectionFromType(call.direction) ?: return null
    // State must match an enum name exactly, or the call is dropped.
    val state = CallState.values().firstOrNull { it.name == call.state } ?: return null
    // Participants keep their order but are trimmed, cleared of blanks and the local number, and
    // deduplicated.
    val participants = call.participantsList.map { it.trim() }.filter { it.isNotEmpty() && it != selfNumber }.distinct()
    val groupId = if (call.hasGroupId() && call.groupId.isNotBlank()) call.groupId else null
    // An incoming call's peer comes from the explicit caller field; otherwise a 1:1 call's peer is the
    // first participant, and a group call has none.
    val caller = if (call.hasCaller() && call.caller.isNotBlank()) call.caller.trim() else null
    val oneToOnePeer = if (direction == CallDirection.INCOMING && caller != null) caller else if (groupId != null) null else participants.firstOrNull()
    // A call with neither a group nor a peer has no conversation to attach to, so it is not
    // restored.
    if (groupId == null && oneToOnePeer == null) return null
    val startedAt = if (call.hasStartedAt() && call.startedAt > 0L) call.startedAt else -1L
    val finishedAt = if (call.hasEndAt() && call.endAt > 0L) call.endAt else -1L
    return RestoredCall(
      roomId = call.roomId,
      direction = direction,
      createdAt = call.createdAt,
      startedAt = startedAt,
      finishedAt = finishedAt,
      duration = durationText(startedAt, finishedAt),
      isConference = call.isConference,
      isVideoCall = call.isVideoCall,
      participants = participants.joinToString(","),
      state = state,
      endReason = if (call.hasEndOrFailReason()) endReasonOf(call.endOrFailReason) else null,
      groupId = groupId,
      caller = oneToOnePeer
    )
  }

  fun numbersOf(participants: String?, selfNumber: String?): List<String> =
    (participants ?: "").split(",").map { it.substringBefore(":").trim() }.filter { it.isNotEmpty() && it != selfNumber }.distinct()

  fun endReasonOf(name: String?): CallEndOrFailReason {
    // Maps the proto spelling written by toFrame back to the local enum constant.
    if (name == "CANCELED") return CallEndOrFailReason.CANCELLED
    // A null or unrecognized name falls back to UNKNOWN rather than failing the call.
    return CallEndOrFailReason.values().firstOrNull { it.name == name } ?: CallEndOrFailReason.UNKNOWN
  }

  fun durationText(startedAt: Long, endAt: Long): String {
    // An unstarted call, or one whose end precedes its start, reads "00:00".
    if (startedAt <= 0 || endAt < startedAt) return "00:00"
    // Example: 3,725,000 ms is 3725 s, so h=1, m=2, s=5 and the result is "01:02:05", while 65,000
    // ms gives "01:05".
    val sec = ((endAt - startedAt) / 1000).toInt()
    val s = sec % 60
    val m = sec / 60 % 60
    val h = sec / 3600
    return if (h == 0) "%02d:%02d".format(m, s) else "%02d:%02d:%02d".format(h, m, s)
  }
}
