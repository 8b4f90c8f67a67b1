/*
 * Which group permissions an update changed and to what, kept in the group update message.
 */
package org.velreno.securesms.groupsv2

class PermissionChange(
    var editSettingsChange: Boolean = false,
    var editSettingsValue: Boolean = false,
    var addMemberChange: Boolean = false,
    var addMemberValue: Boolean = false,
    var sendMessageChange: Boolean = false,
    var sendMessageValue: Boolean = false,
    var canManageAdminsChange: Boolean = false,
    var canManageAdminsValue: Boolean = false
)
