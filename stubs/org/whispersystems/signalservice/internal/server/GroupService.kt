// Part of the in-memory server replacement: groups and channels. Operations arrive sealed with the
// caller's signaling key; the server applies them to the stored group, records them in its
// history, answers with the group as it now stands and sends the change to every member (each
// copy sealed with that member's key, carrying that member's copy of the group key).
package org.whispersystems.signalservice.internal.server

import org.whispersystems.signalservice.api.messages.SignalServiceEnvelope
import org.whispersystems.signalservice.internal.push.GroupCipherDTO
import org.whispersystems.signalservice.internal.push.GroupHistory
import org.whispersystems.signalservice.internal.push.GroupHistoryPermission
import org.whispersystems.signalservice.internal.push.GroupMember
import org.whispersystems.signalservice.internal.push.GroupMemberKeys
import org.whispersystems.signalservice.internal.push.GroupOperationDTO
import org.whispersystems.signalservice.internal.push.GroupPermission
import org.whispersystems.signalservice.internal.push.GroupV2SyncInfo
import org.whispersystems.signalservice.internal.push.MessageResponse
import org.whispersystems.signalservice.internal.push.OutgoingPushMessageList
import org.whispersystems.signalservice.internal.push.exceptions.GroupMessageFailureException
import org.whispersystems.signalservice.internal.util.Base64

/** The server's error codes; clients read them as ordinals. */
enum class ServerError {
  GROUP_DOES_NOT_EXIST,
  UN_AUTHORIZED_ATTEMPT,
  INVALID_AUTHORIZATION_ATTEMPT,
  GROUP_ALREADY_EXISTS,
  PTT_DOES_NOT_EXIST,
  ALERT_RATE_LIMIT_EXCEEDED,
  EXAM_DOES_NOT_EXIST,
  EXAM_ENDED,
  EXAM_ALREADY_SUBMITTED,
  POLL_DOES_NOT_EXIST
}

class GroupService(private val server: LocalServer) {

  class Group(val id: String, val isChannel: Boolean) {
    var title = ""
    var avatar: ByteArray? = null
    val members = LinkedHashMap<String, GroupMember>()
    val admins = ArrayList<String>()
    var permission = GroupPermission()
    var isRestricted = false
    val adminsPermissions = HashMap<String, GroupPermission>()
    val keys = HashMap<String, GroupMemberKeys>()
    var pinned: List<Long> = emptyList()
    val history = ArrayList<GroupHistory>()
    var active = false
  }

  private val groups = HashMap<String, Group>()

  private fun fail(error: ServerError): Nothing = throw GroupMessageFailureException(listOf(error.ordinal))

  private fun reduce(id: String?): String =
    (id ?: "").removePrefix(GroupOperationDTO.GROUP_PREFIX).removePrefix(GroupOperationDTO.CHANNEL_PREFIX)

  fun group(id: String?): Group? = synchronized(server) { groups[reduce(id)] }

  private fun memberGroup(account: LocalServer.Account, id: String?, isChannel: Boolean): Group {
    val group = groups[reduce(id)]?.takeIf { it.isChannel == isChannel } ?: fail(ServerError.GROUP_DOES_NOT_EXIST)
    if (!group.members.containsKey(account.number)) fail(ServerError.UN_AUTHORIZED_ATTEMPT)
    return group
  }

  /** The stored group as an operation result, with [to]'s own copy of the group key. */
  private fun state(group: Group, op: GroupOperationDTO?, to: String): GroupOperationDTO {
    val result = GroupOperationDTO.Builder(group.id, op?.actionType ?: 0)
      .withAddedMembers(op?.addedMemberList ?: emptyList())
      .withRemovedMembers(op?.removedMemberList ?: emptyList())
      .withAddedAdmins(op?.addedAdmins ?: emptyList())
      .withRemovedAdmins(op?.removedAdmins ?: emptyList())
      .withUpdatedAdminPermissions(op?.updatedAdminPermissions)
      .withPinMessageTimestamp(op?.pinMessageTimestamp)
      .withTitle(group.title)
      .withAvatar(group.avatar)
      .withAllMembers(HashMap(group.members))
      .withAdmins(ArrayList(group.admins))
      .withPermission(group.permission)
      .withRestricted(group.isRestricted)
      .withHistoryCount(group.history.size)
      .build()
    result.adminsPermissions = HashMap(group.adminsPermissions)
    result.myKey = group.keys[to]?.key
    return result
  }

  private fun record(group: Group, source: String, op: GroupOperationDTO) {
    val changed = op.addedMemberList + op.removedMemberList + op.addedAdmins + op.removedAdmins
    val given = op.permission ?: op.updatedAdminPermissions?.values?.firstOrNull()
    val permission = GroupHistoryPermission(
      isChangeSendMessage = given != null, isSendMessage = given?.isSendMessage ?: false,
      isChangeAddMember = given != null, isAddMember = given?.isAddMember ?: false,
      isChangeEditSettings = given != null, isEditSettings = given?.isEditSettings ?: false,
      isChangeManageAdmins = op.updatedAdminPermissions != null, isManageAdmins = given?.isCanManageAdmins ?: false)
    val destinations = if (changed.isEmpty() && op.title.isNotEmpty()) listOf(op.title) else changed
    group.history += GroupHistory(source, op.actionType, destinations, permission, System.currentTimeMillis())
  }

  /** Sends the change to the members (and to the caller's other devices as a sync update). */
  private fun broadcast(group: Group, op: GroupOperationDTO, sender: LocalServer.Account, senderDevice: Int, extra: Collection<String> = emptyList()) {
    val update = if (group.isChannel) SignalServiceEnvelope.CHANNEL_UPDATE else SignalServiceEnvelope.GROUP_V2_UPDATE
    val syncUpdate = if (group.isChannel) SignalServiceEnvelope.SYNC_CHANNEL_UPDATE else SignalServiceEnvelope.GROUP_V2_SYNC_UPDATE
    for (number in (group.members.keys + extra).toSet()) {
      val type = if (number == sender.number) syncUpdate else update
      server.deliverSealed(number, type, sender.number, senderDevice,
                           { to -> org.whispersystems.signalservice.internal.util.JsonUtil.toJson(state(group, op, to.number)).toByteArray() },
                           { sealed -> GroupCipherDTO(sealed) }, group.id)
    }
  }

  private fun reply(account: LocalServer.Account, group: Group, op: GroupOperationDTO?) = GroupCipherDTO(server.seal(account, state(group, op, account.number)))

  fun create(account: LocalServer.Account, deviceId: Int, request: GroupCipherDTO, isChannel: Boolean): GroupCipherDTO = synchronized(server) {
    val op = server.openJson(account, request.content, GroupOperationDTO::class.java)
    val id = reduce(op.groupId)
    if (id.isEmpty()) throw org.whispersystems.signalservice.api.push.exceptions.IncorrectParameterException("No group id")
    if (groups.containsKey(id)) fail(ServerError.GROUP_ALREADY_EXISTS)
    val group = Group(id, isChannel)
    group.title = op.title
    group.avatar = op.avatar
    op.allMembers.filterKeys { server.account(it) != null }.forEach { (number, member) -> group.members[number] = member }
    group.members.getOrPut(account.number) { GroupMember(account.number, true, true, null) }
    group.admins += (op.admins + account.number).distinct().filter { group.members.containsKey(it) }
    op.permission?.let { group.permission = it }
    group.isRestricted = op.isRestricted
    op.adminsPermissions?.let { group.adminsPermissions.putAll(it) }
    op.keys?.let { group.keys.putAll(it) }
    groups[id] = group
    record(group, account.number, op)
    // Channels need no member keys: their members learn of them at once. Groups wait for activation.
    if (isChannel) { group.active = true; broadcast(group, op, account, deviceId) }
    reply(account, group, op)
  }

  /** Takes the members' copies of the group key and announces the group to them. */
  fun activate(account: LocalServer.Account, deviceId: Int, request: GroupCipherDTO) = synchronized(server) {
    val op = server.openJson(account, request.content, GroupOperationDTO::class.java)
    val group = memberGroup(account, op.groupId, false)
    if (!group.admins.contains(account.number)) fail(ServerError.UN_AUTHORIZED_ATTEMPT)
    op.keys?.let { group.keys.putAll(it) }
    group.active = true
    broadcast(group, group.history.first().let { GroupOperationDTO.Builder(group.id, it.actionType).build() }, account, deviceId)
  }

  fun update(account: LocalServer.Account, deviceId: Int, request: GroupCipherDTO, isChannel: Boolean): GroupCipherDTO = synchronized(server) {
    val op = server.openJson(account, request.content, GroupOperationDTO::class.java)
    val group = memberGroup(account, op.groupId, isChannel)
    val isAdmin = group.admins.contains(account.number)
    val changesAdmins = op.addedAdmins.isNotEmpty() || op.removedAdmins.isNotEmpty() || op.updatedAdminPermissions != null
    if (changesAdmins && !isAdmin) fail(ServerError.INVALID_AUTHORIZATION_ATTEMPT)
    if (!isAdmin && (op.addedMemberList.isNotEmpty() && !group.permission.isAddMember ||
                     (op.title.isNotEmpty() || op.avatar != null || op.permission != null) && !group.permission.isEditSettings ||
                     op.removedMemberList.isNotEmpty())) fail(ServerError.INVALID_AUTHORIZATION_ATTEMPT)
    op.addedMemberList.filter { server.account(it) != null }.forEach { group.members.getOrPut(it) { GroupMember(it, false, false, null) } }
    op.removedMemberList.forEach { group.members.remove(it); group.admins.remove(it); group.keys.remove(it) }
    op.addedAdmins.filter { group.members.containsKey(it) && !group.admins.contains(it) }.forEach { group.admins += it }
    op.removedAdmins.forEach { group.admins.remove(it); group.adminsPermissions.remove(it) }
    if (op.title.isNotEmpty()) group.title = op.title
    op.avatar?.let { group.avatar = it }
    op.permission?.let { group.permission = it }
    op.updatedAdminPermissions?.let { group.adminsPermissions.putAll(it) }
    op.keys?.let { group.keys.putAll(it) }
    op.pinMessageTimestamp?.let { group.pinned = it }
    record(group, account.number, op)
    broadcast(group, op, account, deviceId, op.removedMemberList)
    reply(account, group, op)
  }

  /** The caller leaves; the successors it names become admins. */
  fun leave(account: LocalServer.Account, deviceId: Int, request: GroupCipherDTO, isChannel: Boolean) = synchronized(server) {
    val op = server.openJson(account, request.content, GroupOperationDTO::class.java)
    leave(account, deviceId, memberGroup(account, op.groupId, isChannel), op)
  }

  fun leave(account: LocalServer.Account, deviceId: Int, groupId: String?, newAdmin: String?) = synchronized(server) {
    val group = groups[reduce(groupId)] ?: fail(ServerError.GROUP_DOES_NOT_EXIST)
    if (!group.members.containsKey(account.number)) fail(ServerError.UN_AUTHORIZED_ATTEMPT)
    leave(account, deviceId, group, GroupOperationDTO.Builder(group.id, 0)
      .withAddedAdmins(listOfNotNull(newAdmin?.takeIf { it.isNotEmpty() })).build())
  }

  private fun leave(account: LocalServer.Account, deviceId: Int, group: Group, op: GroupOperationDTO) {
    group.members.remove(account.number)
    group.admins.remove(account.number)
    group.keys.remove(account.number)
    op.addedAdmins.filter { group.members.containsKey(it) && !group.admins.contains(it) }.forEach { group.admins += it }
    op.updatedAdminPermissions?.let { group.adminsPermissions.putAll(it) }
    val left = GroupOperationDTO.Builder(group.id, op.actionType).withAddedAdmins(op.addedAdmins)
      .withRemovedMembers(listOf(account.number)).withUpdatedAdminPermissions(op.updatedAdminPermissions).build()
    record(group, account.number, left)
    broadcast(group, left, account, deviceId, listOf(account.number))
    if (group.members.isEmpty()) groups.remove(group.id)
  }

  fun info(account: LocalServer.Account, groupId: String?, isChannel: Boolean): GroupCipherDTO = synchronized(server) {
    reply(account, memberGroup(account, groupId, isChannel), null)
  }

  /** The group now and the operations after the history count the caller already has. */
  fun sync(account: LocalServer.Account, request: GroupCipherDTO, isChannel: Boolean): GroupCipherDTO = synchronized(server) {
    val op = server.openJson(account, request.content, GroupOperationDTO::class.java)
    val group = memberGroup(account, op.groupId, isChannel)
    val info = GroupV2SyncInfo(group.id, group.title, group.avatar, group.history.size, HashMap(group.members),
                               ArrayList(group.admins), group.permission, group.pinned,
                               group.history.drop(op.historyCount.coerceIn(0, group.history.size)))
    GroupCipherDTO(server.seal(account, info))
  }

  /** Messages to a group or channel go to every member; a copy "to self" goes to the other devices. */
  fun send(account: LocalServer.Account, deviceId: Int, list: OutgoingPushMessageList): List<MessageResponse> = synchronized(server) {
    val group = groups[reduce(list.destination)]
    val responses = ArrayList<MessageResponse>()
    for (message in list.messages) {
      val content = Base64.decode(message.content ?: "")
      if (group != null) {
        if (!group.members.containsKey(account.number)) fail(ServerError.UN_AUTHORIZED_ATTEMPT)
        if (group.isChannel && !group.admins.contains(account.number)) fail(ServerError.UN_AUTHORIZED_ATTEMPT)
        if (!group.isChannel && !group.permission.isSendMessage && !group.admins.contains(account.number)) fail(ServerError.UN_AUTHORIZED_ATTEMPT)
        group.members.keys.filter { it != account.number }.forEach {
          responses += server.deliver(it, message.type, account.number, deviceId, list.timestamp, content, group.id)
        }
      } else if (list.destination == account.number) {
        responses += server.deliver(account.number, message.type, account.number, deviceId, list.timestamp, content, reduce(list.relay))
      } else {
        fail(ServerError.GROUP_DOES_NOT_EXIST)
      }
    }
    responses
  }

  fun groupsOf(number: String): List<Group> = synchronized(server) { groups.values.filter { it.members.containsKey(number) } }

  fun removeEverywhere(number: String) {
    groups.values.forEach { it.members.remove(number); it.admins.remove(number) }
  }
}
