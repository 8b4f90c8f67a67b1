package org.velreno.securesms.v2.scenes.approvalsystemmessages.model

/**
 * Who a system message goes to, by the server's code (the order below). An unknown or missing
 * code reads as a person, whose name then shows as unknown when it is missing too.
 */
enum class SystemMessageRecipientType {
    PERSON,
    GROUP,
    ORGANIZATION,
    EXCEL_LIST,
    OPERATING_SYSTEM,
    ALL_USERS,
    ALL_EXCEPT,
    SELECTED_USERS;

    companion object {
        @JvmStatic
        fun fromCode(code: Int?): SystemMessageRecipientType = entries.getOrNull(code ?: -1) ?: PERSON
    }
}
