package org.velreno.securesms.v2.scenes.approvalsystemmessages.model

/**
 * Where a system message stands with its approver, by the server's code: 0 pending, 1 approved,
 * 2 rejected. An unknown or missing code reads as pending.
 */
enum class SystemMessageStatus(val code: Int) {
    PENDING(0),
    APPROVED(1),
    REJECTED(2);

    companion object {
        @JvmStatic
        fun fromCode(code: Int?): SystemMessageStatus = entries.firstOrNull { it.code == code } ?: PENDING
    }
}
