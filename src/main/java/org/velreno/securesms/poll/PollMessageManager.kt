/*
 * Coordinates group polls across sending, receiving and refreshing. createPollMessages optionally
 * encrypts each poll field with the group key, sends a create operation through the message sender
 * and passes the reply to the outgoing processor. Incoming and sync envelopes are parsed by
 * getPollMessage and dispatched by content type to the incoming or sync processor. updatePolls
 * asks the server for poll info keyed by each poll's history count, recomputes per-option
 * percentages and the local user's vote, and writes them to the poll database.
 */
package org.velreno.securesms.poll

import android.content.Context

import java.io.IOException
import java.util.Collections
import java.util.UUID

import org.velreno.securesms.database.DatabaseFactory
import org.velreno.securesms.dependencies.ApplicationDependencies
import org.velreno.securesms.groupsv2.GroupEncryption
import org.velreno.securesms.logging.Log
import org.velreno.securesms.push.AccountManagerFactory
import org.velreno.securesms.util.ExceptionHandlerUtil
import org.velreno.securesms.util.JsonUtils
import org.velreno.securesms.util.TextSecurePreferences
import org.velreno.securesms.util.Util
import org.whispersystems.signalservice.api.messages.SignalServiceEnvelope
import org.whispersystems.signalservice.internal.push.PollInfoRequestDTO
import org.whispersystems.signalservice.internal.push.PollOperationDTO
import org.whispersystems.signalservice.internal.push.PollVoteDTO
import org.whispersystems.signalservice.internal.util.Base64

object PollMessageManager {

    @JvmField
    val pollIncomingMessageProcessor = PollIncomingMessageProcessor()

    @JvmField
    val pollOutgoingMessageProcessor = PollOutgoingMessageProcessor()

    @JvmField
    val pollSyncMessageProcessor = PollSyncMessageProcessor()

    @JvmStatic
    fun taskCompletionOption(options: List<PollOption>): PollOption? {
        // Returns null for an empty list, otherwise the first entry regardless of its votes.
        return options.firstOrNull()
    }

    /**
     * With isPlain the value passes through unchanged; otherwise it is encrypted with the group
     * key and Base64-encoded, so callers always get a string.
     */
    private fun encryptField(
        isPlain: Boolean,
        context: Context,
        groupId: String,
        value: String,
    ): String {
        return if (isPlain) {
            value
        } else {
            val bytes = GroupEncryption.encryptContentWithGroupKey(
                context,
                value.toByteArray(),
                groupId
            )
            Base64.encodeBytes(bytes)
        }
    }

    @JvmStatic
    fun createPollMessages(
        context: Context,
        groupId: String,
        question: String,
        options: List<String>,
        multiSelect: Boolean,
        isPlain: Boolean,
        anonymous: Boolean = false,
        assignedAddresses: List<String> = emptyList(),
        endTime: Long = 0,
        description: String = "",
        hidden: Boolean = false
    ): Boolean {
        val encryptedQuestion = encryptField(isPlain, context, groupId, question)
        val encryptedOptions = options.map { encryptField(isPlain, context, groupId, it) }
        // An empty description stays an empty string instead of being encrypted.
        val encryptedDescription =
            if (description.isEmpty()) "" else encryptField(isPlain, context, groupId, description)
        val encryptedAssigned =
            assignedAddresses.map { encryptField(isPlain, context, groupId, it) }
        // An endTime of 0 is sent as an empty string; any other value is sent as its decimal text,
        // encrypted unless isPlain.
        val encryptedEndTime =
            if (endTime == 0L) "" else encryptField(
                isPlain,
                context,
                groupId,
                endTime.toString()
            )
        // Each poll gets a fresh random UUID and the current time, and the content type travels as
        // the enum ordinal, so reordering PollContentTypes changes the value sent.
        val pollOperationDTO = PollOperationDTO(
            UUID.randomUUID().toString(),
            groupId,
            encryptedQuestion,
            encryptedOptions,
            Collections.emptyList(),
            multiSelect,
            System.currentTimeMillis(),
            PollContentTypes.CREATE.ordinal,
            0,
            isPlain,
            anonymous,
            encryptedAssigned,
            encryptedEndTime,
            encryptedDescription,
            hidden
        )
        // The sender's nullable reply decides the result: a non-null reply counts as success.
        val sendCreatePollMessage: PollOperationDTO? =
            ApplicationDependencies.getSignalServiceMessageSender()
                .sendCreatePollMessage(pollOperationDTO)

        // The reply is handed to the outgoing processor even when it is null.
        pollOutgoingMessageProcessor.processCreateMessages(context, sendCreatePollMessage)

        return sendCreatePollMessage != null
    }

    @JvmStatic
    fun handlePollUpdateMessages(context: Context, envelope: SignalServiceEnvelope) {
        // Envelopes that fail to parse yield null and are ignored, as are content types other than
        // create, update and delete; only create also passes the envelope's source address.
        getPollMessage(envelope)?.let { pollOperationDTO ->
            when (pollOperationDTO.contentType) {
                PollContentTypes.CREATE.ordinal -> {
                    pollIncomingMessageProcessor.processCreateMessages(
                        context,
                        pollOperationDTO,
                        envelope.source
                    )
                }

                PollContentTypes.UPDATE.ordinal -> {
                    pollIncomingMessageProcessor.processVoteMessages(context, pollOperationDTO)
                }

                PollContentTypes.DELETE.ordinal -> {
                    pollIncomingMessageProcessor.processDeleteMessages(context, pollOperationDTO.uuid)
                }
            }
        }
    }

    @JvmStatic
    fun handleSyncPollUpdateMessage(context: Context, envelope: SignalServiceEnvelope) {
        // Same dispatch as handlePollUpdateMessages, but routed to the sync processor for copies
        // of this account's own operations.
        getPollMessage(envelope)?.let { pollOperationDTO ->
            when (pollOperationDTO.contentType) {
                PollContentTypes.CREATE.ordinal -> {
                    pollSyncMessageProcessor.processSyncCreateMessage(
                        context,
                        pollOperationDTO,
                        envelope.source
                    )
                }

                PollContentTypes.UPDATE.ordinal -> {
                    pollSyncMessageProcessor.processSyncVoteMessage(context, pollOperationDTO)
                }

                PollContentTypes.DELETE.ordinal -> {
                    pollSyncMessageProcessor.processSyncDeleteMessage(context, pollOperationDTO.uuid)
                }
            }
        }
    }

    @JvmStatic
    fun sendVote(
        context: Context, uuid: String, threadId: Long, votes: HashMap<Int, Boolean>,
    ): Int {
        // votes maps option index to its selected flag; the returned Int is whatever the outgoing
        // processor reports.
        val message = PollVoteDTO(uuid, votes)
        return pollOutgoingMessageProcessor.processVoteMessages(context, message, threadId)
    }

    @JvmStatic
    fun updatePollMessageInConversation(context: Context, id: Long, address: String) {
        try {
            // Polls from the last seven days
            val pollModels: List<PollModel> = DatabaseFactory.getPollDatabase(context)
                .getPollForSpecificTimeRange(System.currentTimeMillis() - 604800000, address)
            if (pollModels.isNotEmpty()) {
                updatePolls(context, pollModels)
                // Listeners are notified on the main thread, and only when at least one poll was
                // found; an IOException from updatePolls is logged and swallowed.
                Util.runOnMain {
                    DatabaseFactory.getThreadDatabase(context).notifyConversationListeners(id)
                }
            }
        } catch (e: IOException) {
            Log.w("PollMessageManager", "There is a error when updating poll messages \n Error: $e")
        }
    }

    /**
     * Returns a refreshed model for each server entry that matches a local poll with stored
     * options, followed by the unchanged models the server lists as up to date; network failures
     * propagate as IOException.
     */
    @JvmStatic
    @Throws(IOException::class)
    fun updatePolls(context: Context, pollModels: List<PollModel>): List<PollModel> {
        val database = DatabaseFactory.getPollDatabase(context)
        // Each poll uuid is sent with its historyCount; for a duplicate uuid only the last model's
        // count is kept.
        val pollUpdateRequest = PollInfoRequestDTO(pollModels.associate { it.uuid to it.historyCount })

        val signalServiceAccountManager = AccountManagerFactory.createManager(context)
        val infoBase = signalServiceAccountManager.getPollInfo(pollUpdateRequest)
        val result = mutableListOf<PollModel>()
        for (poll in infoBase.pollInfoDTOList) {
            // Server entries are matched to local models by uuid; unmatched entries, or models
            // with empty stored options, are logged and skipped.
            val pollModel = pollModels.firstOrNull { it.uuid == poll.uuid }
            if (pollModel != null && pollModel.optionsObject.isNotEmpty() == true) {
                val options = mutableListOf<PollOption>()
                // The largest voter count among the options becomes the 100% reference.
                val maxResponse = poll.optionsDetails.maxOfOrNull { it.size } ?: 0
                val localNumber = TextSecurePreferences.getLocalNumber(context)
                val pollOptionMap =
                    JsonUtils.fromJson(pollModel.optionsObject, PollOptionsMap::class.java)
                for ((index, detail) in poll.optionsDetails.withIndex()) {
                    // Stored options are matched to server details by position, not by any id.
                    val option = pollOptionMap.options[index]
                    // Options whose details are null are dropped from the rebuilt list.
                    if (detail != null) {
                        // Percentages are relative to the most-voted option, not the total: counts
                        // 4, 2, 0 give 100, 50, 0. With no votes at all, 0/0 gives NaN, which
                        // toInt turns into 0.
                        var progress = ((detail.size * 100).toFloat()) / maxResponse
                        // Any non-zero share is shown as at least one percent
                        if (progress > 0f && progress < 1f) progress = 1f
                        // Marks the option as chosen by the local user when any voter address
                        // equals the local number.
                        val doesResponseExist = detail.any { it.address == localNumber }
                        // Carries over the stored index, text and progress field, and adds the new
                        // percentage, the local-vote flag and the voter list.
                        options.add(
                            PollOption(
                                option.index,
                                option.text,
                                option.progress,
                                progress.toInt(),
                                doesResponseExist,
                                detail
                            )
                        )
                    }
                }
                val newOptionsMap = PollOptionsMap(options)
                val newOptionsJson = JsonUtils.toJson(newOptionsMap)
                // Only the options JSON and history count change; uuid, address, question and
                // multi-select are copied over.
                val newModel = PollModel(
                    pollModel.uuid,
                    pollModel.address,
                    pollModel.question,
                    newOptionsJson!!,
                    pollModel.isMultiSelect,
                    poll.historyCount
                )
                result.add(newModel)

                // Each poll is saved inside the loop, so polls saved earlier stay saved if a later
                // one throws.
                database.updatePollOptions(pollModel.uuid, newOptionsJson, poll.historyCount)
            } else {
                Log.i("PollMessageManager", "This poll message not exist!")
            }
        }
        // Polls the server reports as up to date are returned as they were, after the refreshed
        // ones.
        result.addAll(pollModels.filter { infoBase.upToDatePolls.contains(it.uuid) })
        return result
    }

    fun getPollMessage(envelope: SignalServiceEnvelope): PollOperationDTO? {
        // The envelope content is read as JSON; on IOException the error is reported and null
        // returned, which both handlers treat as nothing to do.
        return try {
            JsonUtils.fromJson(envelope.content, PollOperationDTO::class.java)
        } catch (e: IOException) {
            ExceptionHandlerUtil.captureException(e)
            null
        }
    }
}
