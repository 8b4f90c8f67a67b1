/*
 * Serializable arguments for the call-back sheet: recipient address, video flag and optional group
 * id.
 */
package org.velreno.securesms.components.calllogview

import java.io.Serializable

data class ConversationCallLogBottomSheetModel(
    val recipient: String,
    val isVideo: Boolean,
    val groupId: String?
) : Serializable
