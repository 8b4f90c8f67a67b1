/*
 * Turns outgoing poll operations and votes into calls to the inherited poll handling. New polls go
 * to createPollMessage, and a vote goes through the application's message sender, whose returned
 * model is handed to updatePollOptions.
 */
package org.velreno.securesms.poll

import android.content.Context
import org.velreno.securesms.dependencies.ApplicationDependencies
import org.whispersystems.signalservice.api.push.exceptions.ExamFailureException
import org.whispersystems.signalservice.internal.push.PollOperationDTO
import org.whispersystems.signalservice.internal.push.PollVoteDTO

class PollOutgoingMessageProcessor : PollMessageProcessor() {

    internal fun processCreateMessages(context: Context, voteOperation: PollOperationDTO?) {
        // A null operation does nothing.
        voteOperation?.let {
            createPollMessage(context = context, pollOperationDTO = it, sourceAddress = "")
        }
    }

    // Returns -1 when the options were updated, -2 otherwise, or the exam failure's error type.
    internal fun processVoteMessages(context: Context, pollVote: PollVoteDTO, timestamp: Long): Int {
        val sender = ApplicationDependencies.getSignalServiceMessageSender()
        try {

            // A null result means the sender returned no model, so the options are not updated.
            val pollModel = sender.sendPollVoteMessage(pollVote)
            if (pollModel==null)
                return -2
            return if (updatePollOptions(context, pollModel))
               -1
            else
                -2
        }catch (e: ExamFailureException) {
           // Only ExamFailureException is caught here, and any other exception reaches the caller.
           return e.errorType
        }
    }
}
