// Stand-in for the service library's group manager (what push.GroupManagerFactory hands out):
// group and channel operations on the in-memory server's group service. Requests and answers
// are GroupCipherDTOs sealed with this account's signaling key.
package org.whispersystems.signalservice.api

import org.whispersystems.signalservice.api.util.CredentialsProvider
import org.whispersystems.signalservice.internal.configuration.SignalServiceConfiguration
import org.whispersystems.signalservice.internal.push.GroupCipherDTO
import org.whispersystems.signalservice.internal.push.MessageResponse
import org.whispersystems.signalservice.internal.push.OutgoingPushMessageList
import org.whispersystems.signalservice.internal.push.PushServiceSocket
import java.io.IOException

class SignalServiceGroupManager(
  configuration: SignalServiceConfiguration,
  credentials: CredentialsProvider,
  userAgent: String?
) {

  private val socket = PushServiceSocket(configuration, credentials, userAgent)
  private val groups get() = socket.server.groups

  @Throws(IOException::class)
  fun createGroupV2(request: GroupCipherDTO): GroupCipherDTO? = groups.create(socket.account(), socket.deviceId, request, false)

  @Throws(IOException::class)
  fun createChannel(request: GroupCipherDTO): GroupCipherDTO? = groups.create(socket.account(), socket.deviceId, request, true)

  @Throws(IOException::class)
  fun updateGroupV2(request: GroupCipherDTO): GroupCipherDTO? = groups.update(socket.account(), socket.deviceId, request, false)

  @Throws(IOException::class)
  fun updateChannel(request: GroupCipherDTO): GroupCipherDTO? = groups.update(socket.account(), socket.deviceId, request, true)

  @Throws(IOException::class)
  fun leaveGroupV2(request: GroupCipherDTO) = groups.leave(socket.account(), socket.deviceId, request, false)

  @Throws(IOException::class)
  fun leaveChannel(request: GroupCipherDTO) = groups.leave(socket.account(), socket.deviceId, request, true)

  /** Leaves by id, handing the admin role to [newAdmin] (empty for none). */
  @Throws(IOException::class)
  fun leaveGroup(groupId: String?, newAdmin: String?) = groups.leave(socket.account(), socket.deviceId, groupId, newAdmin)

  /** Hands the members' copies of the group key to the server, which then announces the group. */
  @Throws(IOException::class)
  fun setActiveGroupV2(request: GroupCipherDTO) = groups.activate(socket.account(), socket.deviceId, request)

  @Throws(IOException::class)
  fun groupInfoV2(groupId: String?): GroupCipherDTO = groups.info(socket.account(), groupId, false)

  @Throws(IOException::class)
  fun channelInfo(channelId: String?): GroupCipherDTO = groups.info(socket.account(), channelId, true)

  @Throws(IOException::class)
  fun syncGroupV2(request: GroupCipherDTO): GroupCipherDTO = groups.sync(socket.account(), request, false)

  @Throws(IOException::class)
  fun syncChannel(request: GroupCipherDTO): GroupCipherDTO = groups.sync(socket.account(), request, true)

  @Throws(IOException::class)
  fun sendGroupMessages(lists: List<OutgoingPushMessageList>): List<MessageResponse> =
    lists.flatMap { groups.send(socket.account(), socket.deviceId, it) }
}
