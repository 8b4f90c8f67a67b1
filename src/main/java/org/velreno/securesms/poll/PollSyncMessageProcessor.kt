/*
 * Takes the create, vote and delete operations that arrive by sync and hands each to the shared
 * PollMessageProcessor methods. After a vote, and only when updatePollOptions returns true, the
 * conversation holding the poll and the task list are told to refresh.
 */
package org.velreno.securesms.poll

import android.content.Context
import org.velreno.securesms.database.DatabaseFactory
import org.velreno.securesms.dependencies.ApplicationDependencies
import org.whispersystems.signalservice.internal.push.PollOperationDTO

/**
 * Applies poll operations made on this account's linked devices.
 */
class PollSyncMessageProcessor : PollMessageProcessor() {

    /** The source is this account, so the poll is stored as sent. */
    internal fun processSyncCreateMessage(context: Context, poll: PollOperationDTO, sourceAddress: String) {
        createPollMessage(context, poll, sourceAddress)
    }

    internal fun processSyncVoteMessage(context: Context, poll: PollOperationDTO) {
        if (updatePollOptions(context, poll)) {
            // A thread id of -1 skips the conversation refresh, but the task list is still
            // notified.
            val threadId = DatabaseFactory.getMmsDatabase(context).getThreadIdForPoll(poll.uuid)
            if (threadId != -1L) {
                DatabaseFactory.getThreadDatabase(context).notifyConversationListeners(threadId)
            }
            ApplicationDependencies.getDatabaseObserver().notifyTaskList()
        }
    }

    internal fun processSyncDeleteMessage(context: Context, uuid: String) {
        deletePollOptions(context, uuid)
    }
}
