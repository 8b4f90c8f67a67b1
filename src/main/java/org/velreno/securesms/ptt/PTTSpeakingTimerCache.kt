package org.velreno.securesms.ptt

import android.os.Handler
import android.os.Looper

import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.CopyOnWriteArrayList

import org.velreno.securesms.IncomingMessageComponets.IncomingMessage
import org.velreno.securesms.ptt.model.PTTSpeakingDTO
import org.velreno.securesms.recipients.Recipient
import org.whispersystems.libsignal.logging.Log

/**
 * Singleton cache to track PTT speaking entries with timers
 * Automatically removes entries after 60 seconds if no speaking:false message is received
 */
class PTTSpeakingTimerCache private constructor() {
    
    companion object {
        @Volatile
        private var INSTANCE: PTTSpeakingTimerCache? = null
        
        fun getInstance(): PTTSpeakingTimerCache =
            INSTANCE ?: synchronized(this) {
                INSTANCE ?: PTTSpeakingTimerCache().also { INSTANCE = it }
            }
    }
    
    /**
     * Bound to the main looper, so timeouts and all posted listener notifications run on the main
     * thread, whichever thread called in.
     */
    private val handler = Handler(Looper.getMainLooper())
    
    // Map of channel ID to speaking entry with timer
    private val activeSpeeches = ConcurrentHashMap<String, SpeakingEntry>()
    
    // Listeners for speaking state changes
    private val listeners = CopyOnWriteArrayList<SpeakingStateListener>()
    
    /**
     * Data class to hold information about an active speaking entry
     */
    data class SpeakingEntry(
        val channelId: String,
        val sourceRecipient: Recipient,
        val startTime: Long,
        val speakingDTO: PTTSpeakingDTO,
        var timerId: Runnable? = null
    )
    
    /**
     * Interface for listening to speaking state changes
     */
    interface SpeakingStateListener {
        /**
         * Called when someone starts speaking in a channel
         * @param channelId The PTT channel ID
         * @param entry The speaking entry
         */
        fun onSpeakingStarted(channelId: String, entry: SpeakingEntry)
        
        /**
         * Called when someone stops speaking in a channel
         * @param channelId The PTT channel ID
         */
        fun onSpeakingStopped(channelId: String)
    }
    
    /**
     * Add a listener for speaking state changes
     * @param listener The listener to add
     */
    fun addListener(listener: SpeakingStateListener) {
        // Duplicate registrations are skipped, so a listener is never replayed twice or notified
        // twice per event.
        if (!listeners.contains(listener)) {
            listeners.add(listener)
            
            // Notify with current state immediately
            synchronized(this) {
                // The replay runs synchronously on the caller's thread, unlike later
                // notifications, which are posted to the main thread. Holding the lock keeps
                // entries from being added or removed mid-replay.
                for (entry in activeSpeeches.entries) {
                    listener.onSpeakingStarted(entry.key, entry.value)
                }
            }
            
            Log.d("PTTSpeakingTimerCache", "Added speaking state listener, total listeners: ${listeners.size}")
        }
    }
    
    fun removeListener(listener: SpeakingStateListener) {
        listeners.remove(listener)
    }

    /**
     * Process a PTT speaking message
     * @param channelId The PTT channel ID
     * @param dto The speaking DTO from the message
     * @param incomingMessage The incoming message containing speaking information
     * @return true if a speaking entry was started or removed, false otherwise
     */
    fun processSpeakingMessage(
        channelId: String,
        dto: PTTSpeakingDTO,
        incomingMessage: IncomingMessage
    ): Boolean {
        // A null source makes the !! below throw before any timer is posted or entry stored.
        val sourceRecipient = incomingMessage.source
        val currentTime = System.currentTimeMillis()
        
        synchronized(this) {
            // Remove any existing entry and its timer for this channel
            if (dto.speaking) {
                val existingEntry = activeSpeeches[channelId]
                if (existingEntry != null) {
                    Log.d("PTTSpeakingTimerCache", "Replacing existing speaking entry for channel $channelId")
                    // Cancelling the old timeout first leaves only the newest entry's timer
                    // pending, so an earlier timer cannot end this new speech.
                    removeTimer(existingEntry)
                }
                
                // Create new entry with timer
                val entry = SpeakingEntry(
                    channelId = channelId,
                    sourceRecipient = sourceRecipient!!,
                    startTime = currentTime,
                    speakingDTO = dto
                )
                
                // Set up timeout timer
                val timeoutRunnable = createTimeoutRunnable(channelId)
                // Stored before posting so removeTimer can always cancel it.
                entry.timerId = timeoutRunnable
                
                // Example: speaking:true at 0 s and no speaking:false removes the entry and
                // notifies stopped at 60 s. A second speaking:true at 40 s restarts the count,
                // ending at 100 s.
                handler.postDelayed(timeoutRunnable, 60000) // 60 seconds
                
                // A replaced entry gets a new started notification but no stopped one.
                activeSpeeches[channelId] = entry
                
                // Notify listeners that someone started speaking
                notifySpeakingStarted(channelId, entry)
                
                Log.d("PTTSpeakingTimerCache", "Started speaking timer for channel $channelId from ${sourceRecipient.address.serialize()}")
                return true
            } else {
                // Remove entry for speaking=false
                return removeSpeakingEntry(channelId)
            }
        }
    }
    
    /**
     * Create a timeout runnable for this channel
     */
    private fun createTimeoutRunnable(channelId: String): Runnable {
        // Inside this lambda, this is still the cache, so the timeout takes the same lock as
        // processSpeakingMessage. The null check covers an entry already removed by
        // speaking:false.
        return Runnable {
            synchronized(this) {
                val entry = activeSpeeches[channelId]
                if (entry != null) {
                    Log.d("PTTSpeakingTimerCache", "Speaking timer expired for channel $channelId")
                    activeSpeeches.remove(channelId)
                    
                    // Notify listeners that speaking has stopped due to timeout
                    notifySpeakingStopped(channelId)
                }
            }
        }
    }
    
    /**
     * Remove a speaking entry and its timer
     * @param channelId The PTT channel ID
     * @return true if an entry was removed, false otherwise
     */
    fun removeSpeakingEntry(channelId: String): Boolean {
        // An unknown channel returns false and sends no notification.
        synchronized(this) {
            val entry = activeSpeeches[channelId]
            if (entry != null) {
                removeTimer(entry)
                activeSpeeches.remove(channelId)
                
                // Notify listeners that speaking has stopped
                notifySpeakingStopped(channelId)
                
                Log.d("PTTSpeakingTimerCache", "Removed speaking entry for channel $channelId")
                return true
            }
            return false
        }
    }
    
    /**
     * Notify all listeners that speaking has started
     */
    private fun notifySpeakingStarted(channelId: String, entry: SpeakingEntry) {
        // Checked when the event is posted. With no listeners the event is dropped, and a listener
        // added later catches up through the replay in addListener. The list is iterated when the
        // post runs, so listeners added in between are included.
        if (listeners.isNotEmpty()) {
            handler.post {
                for (listener in listeners) {
                    // A failing listener is logged and does not stop the remaining ones.
                    try {
                        listener.onSpeakingStarted(channelId, entry)
                    } catch (e: Exception) {
                        Log.e("PTTSpeakingTimerCache", "Error notifying listener about speaking started", e)
                    }
                }
            }
        }
    }
    
    /**
     * Notify all listeners that speaking has stopped
     */
    private fun notifySpeakingStopped(channelId: String) {
        if (listeners.isNotEmpty()) {
            handler.post {
                for (listener in listeners) {
                    try {
                        listener.onSpeakingStopped(channelId)
                    } catch (e: Exception) {
                        Log.e("PTTSpeakingTimerCache", "Error notifying listener about speaking stopped", e)
                    }
                }
            }
        }
    }
    
    /**
     * Remove timer from a speaking entry
     */
    private fun removeTimer(entry: SpeakingEntry) {
        entry.timerId?.let { timerId ->
            handler.removeCallbacks(timerId)
        }
    }
    
    /**
     * Get the speaking entry for a channel
     * @param channelId The PTT channel ID
     * @return The speaking entry or null if not found
     */
    fun getSpeakingEntry(channelId: String): SpeakingEntry? {
        // Reads without the lock; the concurrent map gives a consistent single lookup.
        return activeSpeeches[channelId]
    }
}
