/*
 * The conversations someone is typing in, from the typing messages received: a start adds its
 * author to the thread until the author stops, sends the message, or is silent for 15 seconds.
 * typingThreads holds one IncomingTypingInfo per thread that had typists; a thread whose typists
 * all stopped stays with an empty list, so the conversation list clears its typing row.
 */
package org.velreno.securesms.components.typing

import android.os.Handler
import android.os.Looper
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import org.velreno.securesms.recipients.Recipient

class TypingStatusRepository {

    private val typists = LinkedHashMap<Long, MutableList<Recipient>>()
    private val timeouts = HashMap<Pair<Long, Recipient>, Runnable>()
    private val handler = Handler(Looper.getMainLooper())
    private val threads = MutableLiveData<Set<IncomingTypingInfo>>(emptySet())

    val typingThreads: LiveData<Set<IncomingTypingInfo>> get() = threads

    @Synchronized
    fun onTypingStarted(threadId: Long, author: Recipient) {
        val list = typists.getOrPut(threadId) { ArrayList() }
        if (!list.contains(author)) list.add(author)

        val key = Pair(threadId, author)
        timeouts.remove(key)?.let { handler.removeCallbacks(it) }
        val timeout = Runnable { onTypingStopped(threadId, author) }
        timeouts[key] = timeout
        handler.postDelayed(timeout, RECIPIENT_TYPING_TIMEOUT)
        publish()
    }

    @Synchronized
    fun onTypingStopped(threadId: Long, author: Recipient) {
        timeouts.remove(Pair(threadId, author))?.let { handler.removeCallbacks(it) }
        val list = typists[threadId] ?: return
        if (list.remove(author)) publish()
    }

    private fun publish() {
        threads.postValue(typists.map { (threadId, recipients) -> IncomingTypingInfo(threadId, ArrayList(recipients)) }.toSet())
    }

    companion object {
        private const val RECIPIENT_TYPING_TIMEOUT = 15_000L
    }
}
