/*
 * Holds a group id, possibly null, and three mutable boolean flags.
 */
package org.velreno.securesms.v2.scenes.group_settings

data class GroupSettingsModel (
    var groupId: String?,
    var editSettings: Boolean,
    var sendMessage: Boolean,
    var addMember: Boolean

)
