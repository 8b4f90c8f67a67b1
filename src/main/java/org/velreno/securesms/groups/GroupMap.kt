/*
 * The body of a stored group update message (JSON): the members each change touched, the new
 * title, what else changed and the permission changes.
 */
package org.velreno.securesms.groups

import org.velreno.securesms.groupsv2.PermissionChange

class GroupMap(
    var changes: Map<String, Set<String>>? = null,
    var title: String? = null,
    var isAvatarChange: Boolean = false,
    var isGroupCreation: Boolean = false,
    var isAvatarNull: Boolean = false,
    var permissionChange: PermissionChange? = null,
    var isMessagingV2: Boolean = false,
    var permissionChanges: Map<String, PermissionChange>? = null
)
