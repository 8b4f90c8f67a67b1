package org.velreno.securesms

import java.io.Serializable

/**
 * A message picked to be forwarded: its id, whose message it first was, whether it is an MMS
 * (media or link) message, and whether it carries a link preview.
 */
data class ForwardObject(
    val messageId: Long,
    val forwardOwner: String?,
    val isMms: Boolean,
    val isLinkPreview: Boolean
) : Serializable
