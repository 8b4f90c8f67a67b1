/*
 * Groups pending and history system messages into one immutable value.
 */
package org.velreno.securesms.v2.scenes.approvalsystemmessages.domain

import org.velreno.securesms.v2.scenes.approvalsystemmessages.model.SystemMessageUiModel

data class SystemMessagesSnapshot(
    val pending: List<SystemMessageUiModel>,
    val history: List<SystemMessageUiModel>
)
