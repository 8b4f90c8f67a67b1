/*
 * Keeps the latest PTT sync info from the server and makes the saved channel list match it.
 * fetchSyncInfo runs only while the app is visible. It stores the result in an atomic reference
 * that the getters read, then passes the saved channel ids to checkChannels. That step fetches
 * channels that are missing locally and deletes saved channels that are no longer synced. Any
 * exception from either step is captured and logged, not rethrown.
 */
package org.velreno.securesms.ptt

import java.util.concurrent.atomic.AtomicReference

import org.ApplicationContext
import org.velreno.securesms.database.DatabaseFactory
import org.velreno.securesms.database.ptt.PTTChannelTable
import org.velreno.securesms.dependencies.ApplicationDependencies
import org.velreno.securesms.ptt.model.PTTSyncChannelInfos
import org.velreno.securesms.ptt.model.PTTSyncInfo
import org.velreno.securesms.ptt.network.PTTOutgoingMessageProcessor
import org.velreno.securesms.ptt.presentation.call.PTTCurrentRoom
import org.velreno.securesms.ptt.util.PTTFetchChannelsManager
import org.velreno.securesms.util.ExceptionHandlerUtil
import org.whispersystems.libsignal.logging.Log

class PTTSyncInfoCache private constructor() {

    companion object {

        @Volatile
        private var instance: PTTSyncInfoCache? = null


        fun getInstance(): PTTSyncInfoCache =
            instance ?: synchronized(this) {
                instance ?: PTTSyncInfoCache().also { instance = it }
            }
    }

    /**
     * Holds null until the first successful fetch. Only fetchSyncInfo writes it, so a failed send
     * keeps the previous value.
     */
    private val cachedSyncInfoRef: AtomicReference<PTTSyncChannelInfos?> = AtomicReference(null)
    private val outgoingMessageProcessor = PTTOutgoingMessageProcessor()


    fun getCachedSyncInfo(): PTTSyncChannelInfos? = cachedSyncInfoRef.get()


    fun getCachedChannelInfo(channelId: String): PTTSyncInfo? {
        // Scans the list in order and returns the first matching id. Returns null if nothing is
        // cached or no entry matches.
        return cachedSyncInfoRef.get()?.infos?.find { it.id == channelId }
    }


    suspend fun refreshSyncInfo() {
        fetchSyncInfo()
    }


    suspend fun fetchSyncInfo() {
        try {
            // Check if app is in foreground
            val app = ApplicationContext.getInstance(ApplicationDependencies.getApplication())
            // While the app is not visible, returns without sending anything and leaves the cache
            // unchanged.
            if (!app.isAppVisible) {
                return
            }

            val syncInfo = outgoingMessageProcessor.sendSyncInfoMessage()
            // Stored before reconciliation, so if a database step throws afterwards, the new info
            // stays cached.
            cachedSyncInfoRef.set(syncInfo)
            Log.d("PTTSyncInfoCache", "Successfully fetched and cached PTT sync info")

            val table = DatabaseFactory.getPttChannelTable(ApplicationDependencies.getApplication())
            val channelIds = table.getAllPTTChannels()
            checkChannels(channelIds, syncInfo, table)

        } catch (e: Exception) {
            ExceptionHandlerUtil.captureException(e)
            Log.e("PTTSyncInfoCache", "Failed to fetch PTT sync info", e)
        }
    }

    private suspend fun checkChannels(
        channelIds: List<String>?,
        syncInfo: PTTSyncChannelInfos,
        pttChannelTable: PTTChannelTable
    ) {
        // A null list skips every step below, including the empty-sync wipe.
        if(channelIds == null){
            return
        }

        val syncChannelIds = syncInfo.infos.map { it.id }.toSet()
        val savedChannelIds = channelIds.toSet()

        // Find channels that are in syncInfo but not in saved channels
        val channelsToFetch = syncChannelIds - savedChannelIds
        // Example: synced {a, b} and saved {b, c} fetches {a} and removes {c}.
        if (channelsToFetch.isNotEmpty()) {
            Log.d("PTTSyncInfoCache", "Found ${channelsToFetch.size} channels in sync info that are not in saved channels")


            val fetchManager = PTTFetchChannelsManager()
            fetchManager.fetchPTTChannelsAndCreate(
                ApplicationDependencies.getApplication(),
                channelsToFetch.toList()
            )
        }
        // Find channels that are saved but not in syncInfo
        val channelsToRemove = savedChannelIds - syncChannelIds
        if (channelsToRemove.isNotEmpty()) {
            Log.d("PTTSyncInfoCache", "Found ${channelsToRemove.size} saved channels that are not in sync info")

            for(channelId in channelsToRemove) {
                pttChannelTable.deletePTTChannel(channelId)

                val current = PTTCurrentRoom
                // If the removed channel is the one currently connected, it is left as well as
                // deleted.
                if(current.isInitialize() && current.isThisChannelConnected(channelId)){
                    current.exitChannel()
                }
                // Sends one notification for each removed channel, not one per batch.
                ApplicationDependencies.getDatabaseObserver().notifyPTTChannels()
            }
        }

        // An empty sync list clears the whole table, after any per-channel removals above.
        if (syncInfo.infos.isEmpty()) {
            pttChannelTable.deleteAllPTTChannels()
            Log.d("PTTSyncInfoCache", "Sync info contains no channels")
        }
    }
}
