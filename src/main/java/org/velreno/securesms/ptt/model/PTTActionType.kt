/*
 * The operations on a PTT channel, as their value travels in a PTTOperationDTO's actionType.
 */
package org.velreno.securesms.ptt.model

enum class PTTActionType(val value: String) {
    CREATE("CREATE"),
    REMOVED_MEMBERS("REMOVED_MEMBERS"),
    ADDED_ADMINS("ADDED_ADMINS"),
    REMOVED_ADMINS("REMOVED_ADMINS"),
    LEAVE("LEAVE"),
    TITLE_CHANGED("TITLE_CHANGED"),
    MUTE("MUTE"),
    ADDED_MEMBERS("ADDED_MEMBERS"),
    SYNC("SYNC")
}
