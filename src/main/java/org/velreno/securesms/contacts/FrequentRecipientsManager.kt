/*
 * The people talked to most: the one-to-one threads with the most messages, and the people of the
 * most one-to-one calls in the call log.
 */
package org.velreno.securesms.contacts

import android.content.Context
import org.velreno.securesms.database.Address
import org.velreno.securesms.database.DatabaseFactory
import org.velreno.securesms.recipients.Recipient
import org.velreno.securesms.util.TextSecurePreferences

class FrequentRecipientsManager(private val context: Context) {

    /** Serialized addresses of the one-to-one threads with the most messages, most first. */
    fun getFrequentlyMessagedRecipients(): List<String> {
        val counts = mutableListOf<Pair<String, Int>>()
        DatabaseFactory.getThreadDatabase(context).getConversationList().use { cursor ->
            while (cursor.moveToNext()) {
                val address = cursor.getString(cursor.getColumnIndexOrThrow("recipient_ids")) ?: continue
                val messageCount = cursor.getInt(cursor.getColumnIndexOrThrow("message_count"))
                if (isPerson(address) && messageCount > 0) counts.add(Pair(address, messageCount))
            }
        }
        return counts.sortedByDescending { it.second }.take(LIMIT).map { it.first }
    }

    /** The other people of the most one-to-one calls among the recent ones, most first. */
    fun getFrequentCallRecipients(): List<Recipient> {
        val counts = LinkedHashMap<String, Int>()
        DatabaseFactory.getCallTable(context).getCallRecords(CALLS_READ).use { cursor ->
            while (cursor.moveToNext()) {
                if (cursor.getInt(cursor.getColumnIndexOrThrow("is_conference")) == 1) continue
                val participants = cursor.getString(cursor.getColumnIndexOrThrow("call_participants")).orEmpty()
                participants.split(",").map { it.substringBefore(":").trim() }
                    .filter { it.isNotEmpty() && isPerson(it) }
                    .forEach { counts[it] = (counts[it] ?: 0) + 1 }
            }
        }
        return counts.entries.sortedByDescending { it.value }.take(LIMIT)
            .map { Recipient.from(context, Address.fromSerialized(it.key), false) }
    }

    private fun isPerson(address: String): Boolean {
        val parsed = Address.fromSerialized(address)
        return !parsed.isGroup && !address.startsWith("!") && address != TextSecurePreferences.getLocalNumber(context)
    }

    companion object {
        private const val LIMIT = 10
        private const val CALLS_READ = 200
    }
}
