/*
 * In-memory cache of what group messages read on every send and receive: each group's opened key,
 * history count, permissions, admin permissions and kind, and which channels are known. Keyed by
 * the extended group (or channel) id; the group table stays the record, this only spares reads.
 */
package org.velreno.securesms.groupsv2

import org.whispersystems.signalservice.internal.push.GroupPermission

object GroupCache {

  /**
   * Keys are nullable, so a null id is an entry of its own. Group keys are held in their string
   * form, which GroupEncryption turns back into a Key on each read.
   */
  private val keys = HashMap<String?, String>()
  private val histories = HashMap<String?, Int>()
  private val permissions = HashMap<String?, GroupPermission>()
  private val restrictedPermissions = HashMap<String?, MutableMap<String, GroupPermission>>()
  /**
   * A missing entry gives null, meaning not yet known, which callers can tell apart from a cached
   * false.
   */
  private val groupV2 = HashMap<String?, Boolean>()
  private val channels = HashMap<String?, Boolean>()

  @Synchronized fun getGroupKey(groupId: String?): String? = keys[groupId]
  @Synchronized fun setGroupKey(groupId: String?, key: String) { keys[groupId] = key }
  @Synchronized fun deleteGroupKey(groupId: String?) { keys.remove(groupId) }
  /**
   * Removes many groups under one lock; ids that are not present are skipped.
   */
  @Synchronized fun deleteGroupKeys(groupIds: Set<String>) { groupIds.forEach { keys.remove(it) } }

  @Synchronized fun getGroupHistory(groupId: String?): Int? = histories[groupId]
  @Synchronized fun setGroupHistory(groupId: String?, historyCount: Int) { histories[groupId] = historyCount }
  @Synchronized fun deleteGroupHistory(groupId: String?) { histories.remove(groupId) }
  @Synchronized fun deleteGroupHistories(groupIds: Set<String>) { groupIds.forEach { histories.remove(it) } }

  @Synchronized fun getGroupPermission(groupId: String?): GroupPermission? = permissions[groupId]
  @Synchronized fun setGroupPermission(groupId: String?, permission: GroupPermission) { permissions[groupId] = permission }
  @Synchronized fun deleteGroupPermission(groupId: String?) { permissions.remove(groupId) }
  @Synchronized fun deleteGroupPermissions(groupIds: Set<String>) { groupIds.forEach { permissions.remove(it) } }

  /**
   * Returns the cached map itself, so a caller that changes it changes what every later reader
   * sees, and does so outside the lock.
   */
  @Synchronized fun getRestrictedGroupPermissions(groupId: String?): MutableMap<String, GroupPermission>? = restrictedPermissions[groupId]
  @Synchronized fun setRestrictedGroupPermission(groupId: String?, adminPermissions: MutableMap<String, GroupPermission>) {
    restrictedPermissions[groupId] = adminPermissions
  }
  @Synchronized fun deleteRestrictedGroupPermissions(groupIds: Set<String>) { groupIds.forEach { restrictedPermissions.remove(it) } }

  @Synchronized fun isGroupV2(groupId: String?): Boolean? = groupV2[groupId]
  @Synchronized fun setGroupV2(groupId: String?, isV2: Boolean) { groupV2[groupId] = isV2 }

  /**
   * As with isGroupV2, null means the channel was never recorded here.
   */
  @Synchronized fun getChannel(channelId: String?): Boolean? = channels[channelId]
  @Synchronized fun setChannel(channelId: String?, known: Boolean) { channels[channelId] = known }
}
