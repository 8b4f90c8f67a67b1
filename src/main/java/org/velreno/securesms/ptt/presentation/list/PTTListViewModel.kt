/*
 * Builds the sectioned push-to-talk channel list for a list screen. Channels read from the
 * database are held in a state flow, optionally narrowed by a title search, split into pinned and
 * unpinned sections, and posted as list items. A rebuild is triggered by a database reload signal,
 * a change of current room, a speaking start or stop event, or a five-second poll that finds a new
 * sync snapshot. A second loop refreshes sync info only while the screen reports itself visible.
 * The room observer and speaking listener registered in init are removed again in onCleared.
 */
package org.velreno.securesms.ptt.presentation.list

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Observer
import androidx.lifecycle.LiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.asFlow
import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import kotlinx.coroutines.flow.MutableStateFlow
import org.velreno.securesms.conferencecall.model.RoomInfo
import org.velreno.securesms.database.DatabaseFactory
import org.velreno.securesms.database.ptt.PTTChannelRecord
import org.velreno.securesms.dependencies.ApplicationDependencies
import org.velreno.securesms.ptt.PTTSpeakingTimerCache
import org.velreno.securesms.ptt.PTTSyncInfoCache
import org.velreno.securesms.ptt.model.PTTSyncChannelInfos
import org.velreno.securesms.ptt.presentation.call.PTTCurrentRoom

internal class PTTListViewModel : ViewModel() {
    /**
     * Written only by convertToListItems through postValue, so rebuilds may run on IO threads.
     */
    private val _filteredChannelsLiveData = MutableLiveData<List<PTTListItem>>()
    val filteredChannelsLiveData: LiveData<List<PTTListItem>> = _filteredChannelsLiveData
    /**
     * Starts as an empty string, so before any search every rebuild shows the full list.
     */
    private val searchQuery = MutableLiveData<String>("")

    private val syncInfoCache = PTTSyncInfoCache.getInstance()
    /**
     * Last sync snapshot used for participant counts; updateParticipantsInfo compares it with
     * equals and rebuilds only when it changed.
     */
    private var cachedSyncInfo: PTTSyncChannelInfos? = null
    /**
     * Null until the first database read; the observer and rebuildList return early on null, while
     * filterChannels treats it as an empty list.
     */
    private val channelsLiveData = MutableStateFlow<List<PTTChannelRecord>?>(null)

    /**
     * Volatile because setFragmentVisible writes it while an IO coroutine reads it in its loop.
     */
    @Volatile private var isFragmentVisible = false
    /**
     * Read only while items are built, so a new value shows up at the next rebuild.
     */
    var selectedChannelId: String? = null

    /**
     * The emitted room is not used directly; convertToListItems reads PTTCurrentRoom itself to
     * mark and order the active channel.
     */
    private val roomInfoObserver = Observer<RoomInfo?> { roomInfo ->
        val channels = channelsLiveData.value ?: return@Observer
        if (!searchQuery.value.isNullOrEmpty()) {
            filterChannels(searchQuery.value ?: "")
        } else {
            convertToListItems(channels)
        }
    }

    /**
     * Both events rebuild the whole list so the speaker text is recomputed from the timer cache.
     */
    private val speakingListener = object : PTTSpeakingTimerCache.SpeakingStateListener {
        override fun onSpeakingStarted(channelId: String, entry: PTTSpeakingTimerCache.SpeakingEntry) = rebuildList()
        override fun onSpeakingStopped(channelId: String) = rebuildList()
    }

    init {
        // Loads once, then reloads on every database signal; collect keeps this coroutine alive
        // until the scope is cancelled.
        viewModelScope.launch(Dispatchers.IO) {
            getPTTChannels()

            // Database'deki PTT kanallarinin guncellenmesini dinle
            ApplicationDependencies.getDatabaseObserver().reloadPTTChannels
                .asFlow()
                .collect { getPTTChannels() }
        }

        // While visible, one cycle is refresh plus two 5000 ms delays, so sync info refreshes
        // about every 10 seconds; while hidden it only rechecks visibility every 5 seconds.
        viewModelScope.launch(Dispatchers.IO) {
            while (isActive) {
                // Only refresh sync info when fragment is visible
                if (isFragmentVisible) {
                    syncInfoCache.refreshSyncInfo()
                    delay(5000)
                }
                delay(5000)
            }
        }

        // Runs regardless of visibility but is cheap when nothing changed, since only a new
        // snapshot triggers a rebuild.
        viewModelScope.launch(Dispatchers.IO) {
            while (isActive) {
                updateParticipantsInfo()
                delay(5000)
            }
        }

        viewModelScope.launch(Dispatchers.IO) {
            PTTSpeakingTimerCache.getInstance().addListener(speakingListener)
        }

        // observeForever is not bound to a lifecycle, so onCleared must remove this observer and
        // the speaking listener, or the ViewModel stays referenced.
        PTTCurrentRoom.roomInfo.observeForever(roomInfoObserver)
    }

    /**
     * A null table result becomes an empty list, and it is emitted before building so
     * filterChannels reads the fresh channels.
     */
    suspend fun getPTTChannels() {
        val channels = DatabaseFactory.getPttChannelTable(ApplicationDependencies.getApplication()).getPTTChannels() ?: emptyList()
        channelsLiveData.emit(channels)
        if (!searchQuery.value.isNullOrEmpty()) {
            filterChannels(searchQuery.value ?: "")
        } else {
            convertToListItems(channels)
        }
    }

    fun updateParticipantsInfo() {
        val newSyncInfo = syncInfoCache.getCachedSyncInfo()
        if (newSyncInfo != cachedSyncInfo) {
            cachedSyncInfo = newSyncInfo
            val channels = channelsLiveData.value
            if (channels != null) {
                if (!searchQuery.value.isNullOrEmpty()) {
                    filterChannels(searchQuery.value ?: "")
                } else {
                    convertToListItems(channels)
                }
            }
        }
    }

    private fun rebuildList() {
        val channels = channelsLiveData.value ?: return
        if (!searchQuery.value.isNullOrEmpty()) {
            filterChannels(searchQuery.value ?: "")
        } else {
            convertToListItems(channels)
        }
    }

    /**
     * Forces a refresh even when the screen is not marked visible, then applies the result at
     * once.
     */
    fun fetchPttListInfo() {
        viewModelScope.launch(Dispatchers.IO) {
            syncInfoCache.refreshSyncInfo()
            updateParticipantsInfo()
        }
    }

    override fun onCleared() {
        super.onCleared()
        PTTCurrentRoom.roomInfo.removeObserver(roomInfoObserver)
        PTTSpeakingTimerCache.getInstance().removeListener(speakingListener)
    }

    /**
     * Setting LiveData.value must happen on the main thread; the filter then runs right away on
     * that thread.
     */
    fun setSearchQuery(query: String) {
        searchQuery.value = query
        filterChannels(query)
    }

    fun setFragmentVisible(isFragmentVisible: Boolean) {
        this.isFragmentVisible = isFragmentVisible
    }

    fun refreshChannelList() {
        viewModelScope.launch(Dispatchers.IO) {
            getPTTChannels()
        }
    }

    /**
     * Searches only the last loaded list, returning null before the first load or when no id
     * matches.
     */
    fun findChannelById(channelId: String?): PTTChannelRecord? {
        if (channelId == null) return null
        return channelsLiveData.value?.find { it.channelId == channelId }
    }

    /**
     * Reloads after the write so the channel moves between the pinned and unpinned sections.
     */
    fun setPinStatus(channelId: String, pinned: Boolean) {
        viewModelScope.launch(Dispatchers.IO) {
            DatabaseFactory.getPttChannelTable(ApplicationDependencies.getApplication()).updateChannelPinStatus(channelId, pinned)
            getPTTChannels()
        }
    }

    /**
     * Case-insensitive substring match on the title, e.g. query "ops" keeps a channel titled
     * "Field OPS".
     */
    private fun filterChannels(query: String) {
        val originalChannels = channelsLiveData.value ?: emptyList()
        if (query.isEmpty()) {
            convertToListItems(originalChannels)
            return
        }
        val filteredChannels = originalChannels.filter { channel ->
            channel.title.contains(query, ignoreCase = true)
        }
        convertToListItems(filteredChannels)
    }

    private fun convertToListItems(channels: List<PTTChannelRecord>) {
        val result = mutableListOf<PTTListItem>()
        // Null when there is no current room, so no channel is marked active or moved first.
        val currentRoomId = (PTTCurrentRoom.roomInfo.value as? RoomInfo)?.roomId

        // The channel of the current room comes first
        val pinned = channels.filter { it.isPinned }.sortedByDescending { it.channelId == currentRoomId }
        val unpinned = channels.filter { !it.isPinned }.sortedByDescending { it.channelId == currentRoomId }

        if (pinned.isNotEmpty()) {
            // A section header is added only when its section has channels, so an empty result has
            // no headers.
            result.add(PTTListItem.SectionHeader(org.msb.vatan.R.string.PTT__Pinned))
            for (channel in pinned) {
                // Falls back to 0 / 0 when there is no snapshot yet or the channel is missing from
                // it.
                val (activeParticipants, allParticipants) = getChannelParticipantsInfo(channel.channelId)
                val speaker = PTTSpeakingTimerCache.getInstance().getSpeakingEntry(channel.channelId)?.sourceRecipient?.name
                // Text such as "3 / 8", with the speaker name and suffix appended while someone is
                // speaking.
                val infoText = if (speaker != null) {
                    "$activeParticipants / $allParticipants  $speaker konuşuyor.."
                } else {
                    "$activeParticipants / $allParticipants"
                }
                result.add(PTTListItem.ChannelItem(
                    PTTChannelUiModel(
                        channel = channel,
                        isActive = currentRoomId == channel.channelId,
                        channelDesc = infoText,
                        isSelected = selectedChannelId == channel.channelId 
                    )
                ))
            }
        }

        if (unpinned.isNotEmpty()) {
            result.add(PTTListItem.SectionHeader(org.msb.vatan.R.string.PTT__Channels))
            for (channel in unpinned) {
                val (activeParticipants, allParticipants) = getChannelParticipantsInfo(channel.channelId)
                val speaker = PTTSpeakingTimerCache.getInstance().getSpeakingEntry(channel.channelId)?.sourceRecipient?.name
                val infoText = if (speaker != null) {
                    "$activeParticipants / $allParticipants  $speaker konuşuyor.."
                } else {
                    "$activeParticipants / $allParticipants"
                }
                result.add(PTTListItem.ChannelItem(
                    PTTChannelUiModel(
                        channel = channel,
                        isActive = currentRoomId == channel.channelId,
                        channelDesc = infoText,
                        isSelected = selectedChannelId == channel.channelId
                    )
                ))
            }
        }

        // postValue allows calls from background threads; several posts in quick succession may be
        // delivered as only the last.
        _filteredChannelsLiveData.postValue(result)
    }

    /**
     * Looks the channel up by id in the cached snapshot rather than querying for fresh data.
     */
    fun getChannelParticipantsInfo(channelId: String): Pair<Int, Int> {
        val syncInfo = cachedSyncInfo ?: return Pair(0, 0)
        val channelInfo = syncInfo.infos.find { it.id == channelId }
        return if (channelInfo != null) {
            Pair(channelInfo.activeParticipantsCount, channelInfo.allParticipantsCount)
        } else {
            Pair(0, 0)
        }
    }
}
