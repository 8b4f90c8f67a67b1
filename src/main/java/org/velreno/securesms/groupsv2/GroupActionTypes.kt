/*
 * The kinds of group and channel operation, with the number each one travels as in
 * GroupOperationDTO.actionType.
 */
package org.velreno.securesms.groupsv2

enum class GroupActionTypes(val value: Int) {
  UNKNOWN(0),
  CREATE(1),
  ADD(2),
  REMOVE(3),
  TITLE_UPDATE(4),
  AVATAR_UPDATE(5),
  LEAVE_GROUP(6),
  ADDED_ADMIN(7),
  REMOVED_ADMIN(8),
  PERMISSION_UPDATE(9),
  UPDATE_ADMIN_PERMISSION(10),
  SYNC_GROUP(11),
  CREATE_PIN(12),
  DELETE_PIN(13)
}
