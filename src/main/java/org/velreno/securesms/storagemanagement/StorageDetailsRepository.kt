/*
 * Gathers per-category message counts and byte sizes for one thread, and queues deletion of a
 * thread's content. loadCounts starts every count and size query at once on the IO dispatcher,
 * then adds the totals from quoted messages into each category before building the StorageCounts
 * map. The group-admin check, recipient lookup and placeholder insert also run on IO. Every delete
 * helper funnels into enqueue, which adds one DeleteChatJob; the helpers differ only in the mode,
 * the type set and the group-leave flag they pass.
 */
package org.velreno.securesms.storagemanagement

import android.content.Context
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.withContext
import org.velreno.securesms.database.DatabaseFactory
import org.velreno.securesms.dependencies.ApplicationDependencies
import org.velreno.securesms.jobs.DeleteChatJob
import org.velreno.securesms.recipients.Recipient

class StorageDetailsRepository(internal val context: Context) {

    data class QuoteCounts(
        val text: Int,
        val image: Int,
        val video: Int,
        val audio: Int,
        val location: Int,
        val contact: Int,
        val document: Int
    ) {
        companion object {
            /**
             * Maps positions 0 to 6 in declared field order: text, image, video, audio, location,
             * contact, document. It returns null when fewer than seven values arrive, and ignores
             * any values beyond seven.
             */
            fun fromList(values: List<Int>): QuoteCounts? {
                if (values.size < 7) return null
                return QuoteCounts(
                    text = values[0],
                    image = values[1],
                    video = values[2],
                    audio = values[3],
                    location = values[4],
                    contact = values[5],
                    document = values[6]
                )
            }
        }
    }

    data class QuoteSizes(
        val text: Long,
        val image: Long,
        val video: Long,
        val audio: Long,
        val document: Long,
        val contact: Long,
        val location: Long
    ) {
        companion object {
            /**
             * The position order differs from QuoteCounts: document is read from index 4 and
             * location from index 6, the reverse of the count list, so the two query results must
             * follow these separate layouts.
             */
            fun fromList(values: List<Long>): QuoteSizes? {
                if (values.size < 7) return null
                return QuoteSizes(
                    text = values[0],
                    image = values[1],
                    video = values[2],
                    audio = values[3],
                    document = values[4],
                    contact = values[5],
                    location = values[6]
                )
            }
        }
    }

    /**
     * Each async child belongs to the withContext scope, so all queries run concurrently, and the
     * call returns only after all of them finish; if one query throws, its siblings are cancelled
     * and the exception propagates to the caller.
     */
    suspend fun loadCounts(threadId: Long): StorageCounts = withContext(Dispatchers.IO) {
        val db = DatabaseFactory.getMmsSmsDatabase(context)

        // Counts
        val textDef = async { db.textCountAsync(threadId) }
        val locationDef = async { db.locationCountAsync(threadId) }
        val photoDef = async { imageCount(db, threadId) }
        val videoDef = async { db.videoCountAsync(threadId) }
        val audioDef = async { audioCount(db, threadId) }
        val documentDef = async { documentCount(db, threadId) }
        val contactDef = async { contactCount(db, threadId) }
        val quoteCountsDef = async { db.quoteCountsAsync(threadId) }

        // Sizes
        val photoSizeDef = async { db.imageSizeAsync(threadId) }
        val videoSizeDef = async { db.videoSizeAsync(threadId) }
        val audioSizeDef = async { audioSize(db, threadId) }
        val documentSizeDef = async { documentSize(db, threadId) }
        val contactSizeDef = async { contactSize(db, threadId) }
        val locationSizeDef = async { db.locationSizeAsync(threadId) }
        val quoteSizesDef = async { db.quoteSizesAsync(threadId) }

        // All queries were started above, so awaiting them one by one only collects results and
        // does not serialise the database work.
        var text = textDef.await()
        var location = locationDef.await()
        var images = photoDef.await()
        var videos = videoDef.await()
        var audio = audioDef.await()
        var documents = documentDef.await()
        var contacts = contactDef.await()

        // qCounts is null when the quote query returned fewer than seven values; the base counts
        // are then used alone. For example, 10 text messages plus 3 quoted texts gives a text
        // count of 13.
        val qCounts = quoteCountsDef.await()
        if (qCounts != null) {
            text += qCounts.text
            images += qCounts.image
            videos += qCounts.video
            audio += qCounts.audio
            location += qCounts.location
            contacts += qCounts.contact
            documents += qCounts.document
        }

        // No size query exists for plain text, so the text size comes only from quoted text sizes
        // and stays 0 when qSizes is null.
        var textSize = 0L
        var photoSize = photoSizeDef.await()
        var videoSize = videoSizeDef.await()
        var audioSize = audioSizeDef.await()
        var docSize = documentSizeDef.await()
        var contactSize = contactSizeDef.await()
        var locationSize = locationSizeDef.await()

        val qSizes = quoteSizesDef.await()
        if (qSizes != null) {
            textSize += qSizes.text
            photoSize += qSizes.image
            videoSize += qSizes.video
            audioSize += qSizes.audio
            docSize += qSizes.document
            contactSize += qSizes.contact
            locationSize += qSizes.location
        }

        // Every category appears exactly once, each pairing its merged count with its merged size.
        val stats = mapOf(
            StorageDetailCategory.TEXT to CategoryStats(text, textSize),
            StorageDetailCategory.CONTACT to CategoryStats(contacts, contactSize),
            StorageDetailCategory.LOCATION to CategoryStats(location, locationSize),
            StorageDetailCategory.IMAGE to CategoryStats(images, photoSize),

            StorageDetailCategory.VIDEO to CategoryStats(videos, videoSize),
            StorageDetailCategory.AUDIO to CategoryStats(audio, audioSize),
            StorageDetailCategory.DOCUMENT to CategoryStats(documents, docSize)
        )
        StorageCounts(stats)
    }

    suspend fun hasFavorite(threadId: Long): Boolean = withContext(Dispatchers.IO) {
        DatabaseFactory.getMmsSmsDatabase(context).hasFavorite(threadId)
    }

    suspend fun recipientFor(threadId: Long): Recipient? = withContext(Dispatchers.IO) {
        DatabaseFactory.getThreadDatabase(context).getRecipientForThreadId(threadId)
    }

    /**
     * requireGroupId requires a group recipient. The result is false when no group record exists
     * or when self is not an admin. With excludeSelf true and admins [self, A], A remains, 1 > 0,
     * so the result is false; with admins [self] alone, none remain, so the result is true. With
     * excludeSelf false, admins [self] gives 1 <= 1, so the result is true.
     */
    suspend fun isLastGroupAdmin(recipient: Recipient, excludeSelf: Boolean): Boolean = withContext(Dispatchers.IO) {
        val groupRecord = DatabaseFactory.getGroupDatabase(context).getGroup(recipient.requireGroupId()).orNull()
        if (groupRecord == null) {
            false
        } else {
            val self = Recipient.self()
            // Admins that stay once the current user is left out of the count
            val admins = if (excludeSelf) groupRecord.admins.filter { it != self.address } else groupRecord.admins
            groupRecord.admins.contains(self.address) && admins.size <= (if (excludeSelf) 0 else 1)
        }
    }

    /**
     * The thread is fetched or created first, so the placeholder always has a thread id to attach
     * to, even for a group with no thread yet.
     */
    suspend fun insertGroupUpdatePlaceholder(groupRecipient: Recipient, timeSent: Long) {
        withContext(Dispatchers.IO) {
            val threadId = DatabaseFactory.getThreadDatabase(context).getThreadIdFor(groupRecipient)
            insertGroupUpdatePlaceholder(groupRecipient as Recipient?, threadId)
        }
    }

    /**
     * Passes mode 0 and an empty type set, and never sets the group-leave flag.
     */
    fun enqueueDeleteThread(threadId: Long, deleteRemotely: Boolean) {
        enqueue(threadId, deleteRemotely, mode = 0, types = emptySet(), groupLeave = false)
    }

    /**
     * Passes mode 3 and an empty type set; only this helper passes the caller's groupLeave
     * through.
     */
    fun enqueueDeleteOnlyText(threadId: Long, deleteRemotely: Boolean, groupLeave: Boolean) {
        enqueue(threadId, deleteRemotely, mode = 3, types = emptySet(), groupLeave = groupLeave)
    }

    /**
     * Passes mode 2 with the caller's type names.
     */
    fun enqueueDeleteForTypes(threadId: Long, deleteRemotely: Boolean, types: Set<String>) {
        enqueue(threadId, deleteRemotely, mode = 2, types = types, groupLeave = false)
    }

    /**
     * Wraps the single thread id in a set and copies types into a new HashSet, so later changes to
     * the caller's set cannot reach the job. The last two job arguments are always an empty set
     * and an empty string.
     */
    fun enqueue(
        threadId: Long,
        deleteRemotely: Boolean,
        mode: Int,
        types: Set<String>,
        groupLeave: Boolean
    ) {
        // Only adds the job and returns; unlike the suspend methods, it does not switch to the IO
        // dispatcher.
        ApplicationDependencies.getJobManager().add(
            DeleteChatJob(
                hashSetOf(threadId),
                deleteRemotely,
                mode,
                HashSet(types),
                groupLeave,
                hashSetOf<String>(),
                ""
            )
        )
    }

    companion object
}
