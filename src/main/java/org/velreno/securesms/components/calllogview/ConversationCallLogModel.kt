/*
 * Display data for one call log row: title, icon resource, timestamp and optional description.
 */
package org.velreno.securesms.components.calllogview

import androidx.annotation.DrawableRes

data class ConversationCallLogModel(
    val callTypeName: String,
    @DrawableRes
    val callTypeIcon: Int,
    val date: Long,
    val desc: String?
)
