// Stand-ins for the service library's group and channel transfer objects: the encrypted payloads,
// members, permissions and the sync reply of the group server.
package org.whispersystems.signalservice.internal.push

/** A group or channel operation sealed with the signaling key; the server opens and answers it. */
class GroupCipherDTO(var content: ByteArray? = null)

/** The group-wide (or one admin's) rights. By default members may edit, add and write. */
class GroupPermission(
  var isEditSettings: Boolean = true,
  var isSendMessage: Boolean = true,
  var isAddMember: Boolean = true,
  var isCanManageAdmins: Boolean = false
) {
  /** Whether all four rights are held, or none (a member's options offer to give or revoke all). */
  val isAllPermissionsTrue: Boolean get() = isEditSettings && isSendMessage && isAddMember && isCanManageAdmins
  val isAllPermissionsFalse: Boolean get() = !isEditSettings && !isSendMessage && !isAddMember && !isCanManageAdmins
}

class GroupMember(
  var number: String? = null,
  var isAdmin: Boolean = false,
  var isOwner: Boolean = false,
  var permission: GroupPermission? = null
)

/** A member's copy of the group key, sealed for that member. */
class GroupMemberKeys(var key: String? = null, var signature: String? = null)

class AdminPermission(var id: String = "", var adminPermission: GroupPermission = GroupPermission())

class AdminPermissions(var adminPermission: List<AdminPermission>? = null)

/** What one past operation changed, as the sync reply lists it. */
class GroupHistoryPermission(
  var isChangeSendMessage: Boolean = false,
  var isSendMessage: Boolean = false,
  var isChangeAddMember: Boolean = false,
  var isAddMember: Boolean = false,
  var isChangeEditSettings: Boolean = false,
  var isEditSettings: Boolean = false,
  var isChangeManageAdmins: Boolean = false,
  var isManageAdmins: Boolean = false
)

class GroupHistory(
  var source: String = "",
  var actionType: Int = 0,
  var destinations: List<String> = emptyList(),
  var permission: GroupHistoryPermission = GroupHistoryPermission(),
  var timestamp: Long = 0
)

/** The group server's answer to a sync request: the group now and the operations since. */
class GroupV2SyncInfo(
  var groupId: String = "",
  var title: String? = null,
  var avatar: ByteArray? = null,
  var currentHistoryCount: Int = 0,
  var allMembers: HashMap<String, GroupMember> = HashMap(),
  var admins: List<String> = emptyList(),
  var permission: GroupPermission = GroupPermission(),
  var pinMessageTimestamp: List<Long> = emptyList(),
  var groupHistory: List<GroupHistory> = emptyList()
)

/** One message for one destination (a number, a group or a channel), Base64 content. */
class OutgoingPushMessage(
  var type: Int = 0,
  var authorizationType: Int = 1,
  var destinationRegistrationId: Int = 0,
  var content: String? = null,
  var isUrgent: Boolean = true
)

class OutgoingPushMessageList(
  var destination: String? = null,
  var timestamp: Long = 0,
  var relay: String? = null,
  var messages: List<OutgoingPushMessage> = emptyList(),
  var deviceId: Int = 1,
  var flags: Int = 0
)
