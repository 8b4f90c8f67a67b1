/*
 * One channel member: id string, optional recipient, admin and add-member flags.
 */
package org.velreno.securesms.ptt.presentation.settings

import org.velreno.securesms.recipients.Recipient

data class PTTSettingsUserModel(
    val recipientId: String,
    val recipient: Recipient?,
    val isAdmin: Boolean,
    val isAddMember: Boolean = false
)
