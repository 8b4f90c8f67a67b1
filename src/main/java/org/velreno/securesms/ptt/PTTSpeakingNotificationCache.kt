package org.velreno.securesms.ptt

import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.TimeUnit

import org.velreno.securesms.dependencies.ApplicationDependencies
import org.whispersystems.libsignal.logging.Log

/**
 * Singleton cache to track when speaking was last recorded for each PTT channel
 */
class PTTSpeakingNotificationCache {
    
    companion object {
        @Volatile
        private var INSTANCE: PTTSpeakingNotificationCache? = null
        
        /**
         * Double-checked locking: the volatile read skips the lock once the instance exists, and
         * the second check inside the lock stops two threads from each creating one.
         */
        fun getInstance(): PTTSpeakingNotificationCache =
            INSTANCE ?: synchronized(this) {
                INSTANCE ?: PTTSpeakingNotificationCache().also { INSTANCE = it }
            }
    }
    
    // Map of channel ID to last speaking timestamp
    private val speakingCache = ConcurrentHashMap<String, Long>()
    /**
     * Check if a speaking notification should be shown for this channel
     * @param channelId The PTT channel ID
     * @return true if notification should be shown, false otherwise
     */
    fun shouldShowNotification(channelId: String): Boolean {
        // This only reads the map. updateSpeakingTime must be called separately, so repeated
        // checks without an update keep returning true.
        val currentTime = System.currentTimeMillis()
        val lastNotificationTime = speakingCache[channelId]
        
        // Entries are never removed here, so in the background a channel is shown at most once per
        // process after its first update.
        if (ApplicationDependencies.getAppForegroundObserver().isForegrounded) {
            // In the foreground, show if never recorded before or more than 5 minutes ago
            return lastNotificationTime == null ||
                    currentTime - lastNotificationTime > TimeUnit.MINUTES.toMillis(5)
        }
        // In the background, show only if never recorded before
        return lastNotificationTime == null
    }
    
    /**
     * Update the speaking time for a channel
     * @param channelId The PTT channel ID
     */
    fun updateSpeakingTime(channelId: String) {
        try {
            speakingCache[channelId] = System.currentTimeMillis()
            Log.d("PTTSpeakingCache", "Updated speaking time for channel $channelId")
        } catch (e: Exception) {
            Log.e("PTTSpeakingCache", "Failed to update speaking time", e)
        }
    }
}
