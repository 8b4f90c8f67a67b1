/*
 * Applies incoming poll operations through the PollMessageProcessor helpers. Creations and
 * deletions pass straight through, while a vote refreshes listeners only when updatePollOptions
 * reports a change.
 */
package org.velreno.securesms.poll

import android.content.Context
import org.velreno.securesms.database.DatabaseFactory
import org.velreno.securesms.dependencies.ApplicationDependencies
import org.whispersystems.signalservice.internal.push.PollOperationDTO

class PollIncomingMessageProcessor : PollMessageProcessor() {

    internal fun processCreateMessages(context: Context, poll: PollOperationDTO, sourceAddress: String) {
        createPollMessage(context, poll, sourceAddress)
    }

    internal fun processVoteMessages(context: Context, poll: PollOperationDTO) {
        val mmsDatabase = DatabaseFactory.getMmsDatabase(context)
        val threadDatabase = DatabaseFactory.getThreadDatabase(context)
        val pollUpdated = updatePollOptions(context, poll)
        if (pollUpdated) {
            // POLL - 通知会话和任务列表刷新
            val threadId = mmsDatabase.getThreadIdForPoll(poll.uuid)
            // -1 means no thread is known for the poll's uuid; the conversation refresh is then
            // skipped, but the task list is still notified.
            if (threadId != -1L) {
                threadDatabase.notifyConversationListeners(threadId)
            }
            ApplicationDependencies.getDatabaseObserver().notifyTaskList()
        }
    }

    internal fun processDeleteMessages(context: Context, uuid: String) {
        deletePollOptions(context, uuid)
    }

    companion object
}
