package org.velreno.securesms.v2.scenes.approvalsystemmessages.domain

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.velreno.securesms.dependencies.ApplicationDependencies
import org.velreno.securesms.v2.scenes.approvalsystemmessages.model.SystemMessageStatus
import org.velreno.securesms.v2.scenes.approvalsystemmessages.model.SystemMessageUiModel
import org.velreno.securesms.v2.scenes.approvalsystemmessages.model.toUiModel

/**
 * The system messages this account approves: the pending ones and the decided history, fetched
 * from the server, newest first. The last lists fetched are kept for the next screen to show at
 * once.
 */
class SystemMessagesRepository {

    companion object {
        @Volatile private var cachedPending: List<SystemMessageUiModel> = emptyList()
        @Volatile private var cachedHistory: List<SystemMessageUiModel> = emptyList()
    }

    fun getCachedPendingMessages(): List<SystemMessageUiModel> = cachedPending

    fun getCachedHistoryMessages(): List<SystemMessageUiModel> = cachedHistory

    suspend fun refreshPendingMessages(): List<SystemMessageUiModel> = withContext(Dispatchers.IO) {
        ApplicationDependencies.getSignalServiceAccountManager().pendingSystemMessages
            .map { it.toUiModel() }
            .sortedByDescending { it.createdAtEpochMillis }
            .also { cachedPending = it }
    }

    suspend fun refreshHistoryMessages(): List<SystemMessageUiModel> = withContext(Dispatchers.IO) {
        ApplicationDependencies.getSignalServiceAccountManager().systemMessageHistory
            .map { it.toUiModel() }
            .sortedByDescending { it.createdAtEpochMillis }
            .also { cachedHistory = it }
    }

    /** Sends the decision on one message, then reads both lists again. */
    suspend fun sendDecision(messageId: Long, status: SystemMessageStatus): SystemMessagesSnapshot {
        withContext(Dispatchers.IO) {
            ApplicationDependencies.getSignalServiceAccountManager().sendSystemMessageDecision(messageId.toString(), status.code)
        }
        return SystemMessagesSnapshot(refreshPendingMessages(), refreshHistoryMessages())
    }
}
