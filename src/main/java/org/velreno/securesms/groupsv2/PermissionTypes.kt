/*
 * What a member may be allowed to do in a group, as GroupManagerV2.isPermissionAccess checks it.
 */
package org.velreno.securesms.groupsv2

enum class PermissionTypes(val value: Int) {
    GROUP_EDIT(0),
    ADD_MEMBER(1),
    SEND_MESSAGE(2),
    CAN_EDIT_ADMIN(3)
}
