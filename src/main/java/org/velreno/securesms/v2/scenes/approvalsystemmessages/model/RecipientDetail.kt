package org.velreno.securesms.v2.scenes.approvalsystemmessages.model

/**
 * One named recipient of a system message, with the title and department shown under the name.
 */
data class RecipientDetail(
    val name: String,
    val lastname: String,
    val title: String?,
    val department: String?
)
