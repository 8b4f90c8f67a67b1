/*
 * Deletes chats here: the listed threads' messages (favourites only when asked), only their texts
 * (mode 3), only those of some media types (mode 2), or the whole chat of a group or channel this device left or was removed from (a group
 * id, mode 6). Posts a DeleteChatEvent after each thread so a screen can show the progress.
 */
package org.velreno.securesms.jobs

import org.greenrobot.eventbus.EventBus
import org.velreno.securesms.database.Address
import org.velreno.securesms.database.DatabaseFactory
import org.velreno.securesms.database.SmsDatabase
import org.velreno.securesms.jobmanager.Data
import org.velreno.securesms.jobmanager.Job
import org.velreno.securesms.logging.Log
import org.velreno.securesms.util.MediaUtil

/**
 * Every constructor field is written by serialize() under its own key and read back by Factory, so
 * a job restored after a restart deletes the same threads in the same way; groupLeave only reaches
 * deleteConversations in the default branch of onRun.
 */
class DeleteChatJob private constructor(
    parameters: Job.Parameters,
    private val threadIds: Set<Long>,
    private val deleteFavorites: Boolean,
    private val mode: Int,
    private val types: Set<String>,
    private val groupLeave: Boolean,
    private val groupId: String
) : BaseJob(parameters) {

    /**
     * Every job made through this constructor shares the "DeleteChatJob" queue; as onShouldRetry
     * returns false, a thrown exception fails it at once and onFailure posts the closing event.
     */
    constructor(threadIds: Set<Long>, deleteFavorites: Boolean, mode: Int, types: Set<String>, groupLeave: Boolean, excluded: Set<*>, groupId: String) :
        this(Job.Parameters.Builder().setQueue("DeleteChatJob").build(), threadIds, deleteFavorites, mode, types, groupLeave, groupId)

    /** How far a deletion got: [currentSize] of [totalSize] threads done. */
    class DeleteChatEvent(val threadId: Long, val currentSize: Int, val totalSize: Int, val finishProcess: Boolean)

    /**
     * mode goes in as a long and Factory narrows it back with toInt(); the key names have to stay
     * equal to the ones Factory reads.
     */
    override fun serialize(): Data = Data.Builder()
        .putLongArray(KEY_THREADS, threadIds.toLongArray())
        .putBoolean(KEY_FAVORITES, deleteFavorites)
        .putLong(KEY_MODE, mode.toLong())
        .putStringArray(KEY_TYPES, types.toTypedArray())
        .putBoolean(KEY_GROUP_LEAVE, groupLeave)
        .putString(KEY_GROUP_ID, groupId)
        .build()

    override fun getFactoryKey(): String = KEY

    override fun onRun() {
        val threads = DatabaseFactory.getThreadDatabase(context)
        // A LinkedHashSet keeps the listed order for the progress counts and drops a repeat.
        // Example: threadIds {4, 7} with groupId resolving to thread 7 gives targets {4, 7}, so
        // thread 7 is deleted and counted once.
        val targets = LinkedHashSet(threadIds)
        if (groupId.isNotEmpty()) {
            val threadId = threads.getThreadIdForAddress(Address.fromSerialized(groupId))
            // A lookup result of -1 is not added, so a group id with no thread here adds nothing
            // while the listed ids are still handled.
            if (threadId != -1L) targets.add(threadId)
        }
        // With no target the loop below posts nothing, so this single event with threadId -1 and
        // finishProcess true is the only signal a waiting screen gets.
        if (targets.isEmpty()) EventBus.getDefault().post(DeleteChatEvent(-1, 0, 0, true))

        targets.forEachIndexed { index, threadId ->
            when {
                // A non-empty groupId wins over mode for every target, the listed ids too: each
                // thread is deleted whole with deleteConversation, and deleteFavorites is not
                // consulted.
                groupId.isNotEmpty() || mode == MODE_GROUP -> threads.deleteConversation(threadId)
                // Mode 3 deletes rows of the SMS table only, so media messages in the thread stay;
                // unless deleteFavorites is set, rows whose is_favorite is not 0 are kept.
                mode == MODE_TEXT -> DatabaseFactory.getWritableDatabase(context)
                    .delete(SmsDatabase.TABLE_NAME, "thread_id = ?" + (if (deleteFavorites) "" else " AND is_favorite = 0"), arrayOf(threadId.toString()))
                    .also { threads.update(null, threadId, false) }
                // Any mode other than 2, 3 or 6 falls to deleteConversations with deleteFavorites
                // and groupLeave.
                mode == MODE_TYPES -> deleteTypes(threadId)
                else -> threads.deleteConversations(listOf(threadId), deleteFavorites, groupLeave)
            }
            // index counts from 0, so currentSize runs from 1 to targets.size and finishProcess is
            // true on the last thread only. With targets {4, 7}: (4, 1, 2, false), then (7, 2, 2,
            // true).
            EventBus.getDefault().post(DeleteChatEvent(threadId, index + 1, targets.size, index + 1 == targets.size))
        }
    }

    /**
     * Deletes the thread's messages of [types] (image, video and audio filters, "location", "contact",
     * anything else a document), as the storage screens count them, with their attachments.
     */
    private fun deleteTypes(threadId: Long) {
        // Ids from all types go into one set, so a message matching two asked-for filters, such as
        // one with both an image and a PDF, is deleted once.
        val ids = LinkedHashSet<Long>()
        for (type in types) {
            val filter = when {
                // part.quote = 0 leaves out part rows flagged as quote, so a message is not picked
                // for an attachment it only quotes.
                MediaUtil.isImageType(type) -> "part.quote = 0 AND part.ct LIKE 'image/%'"
                MediaUtil.isVideoType(type) -> "part.quote = 0 AND part.ct LIKE 'video/%'"
                MediaUtil.isAudioType(type) -> "part.quote = 0 AND part.ct LIKE 'audio/%'"
                // Location and contact messages are matched on mms columns; the LEFT OUTER JOIN
                // keeps messages without any part row, so they are found with no attachment, and
                // rows with a quote_author are left out.
                type == "location" -> "mms.shared_location IS NOT NULL AND mms.quote_author IS NULL"
                type == "contact" -> "mms.shared_contacts IS NOT NULL AND mms.quote_author IS NULL"
                else -> "part.quote = 0 AND (part.ct LIKE 'application/%' OR part.ct LIKE 'text/%')"
            }
            val favorites = if (deleteFavorites) "" else " AND mms.is_favorite = 0"
            // The join gives one row per part, so a message with three images would come back
            // three times without DISTINCT; the document filter's OR is in parentheses so the
            // thread and favourite conditions apply to both MIME prefixes.
            DatabaseFactory.getWritableDatabase(context).rawQuery(
                "SELECT DISTINCT mms._id FROM mms LEFT OUTER JOIN part ON part.mid = mms._id WHERE mms.thread_id = ? AND $filter$favorites",
                arrayOf(threadId.toString())).use { while (it.moveToNext()) ids.add(it.getLong(0)) }
        }
        // Deletion goes through the MMS database one id at a time, only after every query cursor
        // has been read and closed.
        ids.forEach { DatabaseFactory.getMmsDatabase(context).delete(it) }
    }

    /**
     * No exception is retried: the first one fails the job, and threads deleted before it stay
     * deleted.
     */
    override fun onShouldRetry(e: Exception): Boolean = false

    override fun onFailure() {
        EventBus.getDefault().post(DeleteChatEvent(-1, 0, 0, true))
    }

    class Factory : Job.Factory<DeleteChatJob> {
        /**
         * The arrays and the group id are read with !!, so stored data lacking any of them throws
         * here instead of running.
         */
        override fun create(parameters: Job.Parameters, data: Data): DeleteChatJob =
            DeleteChatJob(parameters, data.getLongArray(KEY_THREADS)!!.toSet(), data.getBoolean(KEY_FAVORITES), data.getLong(KEY_MODE).toInt(),
                          data.getStringArray(KEY_TYPES)!!.toSet(), data.getBoolean(KEY_GROUP_LEAVE), data.getString(KEY_GROUP_ID)!!)
    }

    companion object {
        const val KEY = "DeleteChatJob"
        private const val TAG = "DeleteChatJob"
        /**
         * Mode numbers matched in onRun; any other number, 1 for instance, takes the
         * deleteConversations branch.
         */
        private const val MODE_TYPES = 2
        private const val MODE_TEXT = 3
        private const val MODE_GROUP = 6
        private const val KEY_THREADS = "thread_ids"
        private const val KEY_FAVORITES = "delete_favorites"
        private const val KEY_MODE = "mode"
        private const val KEY_TYPES = "types"
        private const val KEY_GROUP_LEAVE = "group_leave"
        private const val KEY_GROUP_ID = "group_id"
    }
}
