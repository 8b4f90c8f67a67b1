/*
 * Loads per-conversation media sizes, the total message count and a photo/video/file/audio size
 * breakdown for a storage screen, then publishes them first through LiveData and then as a single
 * StateFlow of UI state. Every change to the conversation list goes as an event through one
 * channel to one consumer coroutine started in init; that consumer mutates the shared synchronized
 * list and posts the list and its totals. The first init starts that consumer and then the
 * loaders. The second init bridges the four LiveData into the StateFlow through a MediatorLiveData
 * that stays observed until onCleared. Opening a thread's details records it as pending, so
 * refreshPendingThread can measure it again on return.
 */
package org.velreno.securesms.storagemanagement

import android.annotation.SuppressLint
import android.app.Application
import android.content.Context

import androidx.core.content.ContextCompat
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import androidx.lifecycle.MediatorLiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Observer
import androidx.lifecycle.viewModelScope

import java.util.Collections

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update

import org.msb.vatan.R
import org.velreno.securesms.database.DatabaseFactory
import org.velreno.securesms.database.MediaDatabase
import org.velreno.securesms.database.MmsSmsDatabase
import org.velreno.securesms.database.model.ThreadRecord
import org.velreno.securesms.preferences.data.PreferenceConversationsInfo
import org.velreno.securesms.preferences.widgets.StorageGraphView
import org.velreno.securesms.recipients.Recipient
import org.velreno.securesms.util.Util

class StorageManagementViewModel(application: Application) : AndroidViewModel(application) {
    /**
     *
     *                  DATA DECLARATIONS
     *
     */
    @SuppressLint("StaticFieldLeak")
    private val context: Context = application.applicationContext

    /**
     * Set by onNavigatingToDetails from the list's record for the opened thread. selectedRecipient
     * stays null when that thread is not in the list, which leaves isGroupRecipient false.
     */
    var isGroupRecipient: Boolean = false
    var selectedRecipient: Recipient? = null
    /**
     * Starts at 0 until set. Unlike pendingThread, it is never cleared after use.
     */
    private var selectedThread: Long = 0
    private var selectedSortType: SortType = SortType.BySize

    /**
     * Shared between the channel consumer, which mutates it on an IO thread, and readers on other
     * threads. Single calls are locked by the wrapper, but iteration and copying lock the list
     * itself, as findIndexWithThreadId and the state bridge do. This same list object is what gets
     * posted to the LiveData.
     */
    private var syncOrderedList: MutableList<ThreadRecord> = Collections.synchronizedList(mutableListOf())

    val mmsSmsDatabase: MmsSmsDatabase = DatabaseFactory.getMmsSmsDatabase(context)

    /**
     * Created with no capacity argument, so it is a rendezvous channel: each send suspends until
     * the init consumer receives it.
     */
    private val conversationInfoLoadChannel = Channel<ConversationListEvent>()
    private val conversationInfoLoadJob: Job

    /**
     * Observable value for observers to listen on
     */
    val storageBreakdownLiveData: LiveData<StorageGraphView.StorageBreakdown?> get() = _storageBreakdownLiveData
    val storageTotalMessageCountLiveData: LiveData<Int?> get() = _storageTotalMessageCountLiveData
    val conversationsInfoLiveData: LiveData<PreferenceConversationsInfo?> get() = _conversationsInfoLiveData
    val conversationStorageListLiveData: LiveData<List<ThreadRecord>?> get() = _conversationListLiveData
    /**
     * Mutable values this class has control over
     */
    private val _storageBreakdownLiveData: MutableLiveData<StorageGraphView.StorageBreakdown?> = MutableLiveData()
    private val _storageTotalMessageCountLiveData: MutableLiveData<Int?> = MutableLiveData()
    private val _conversationsInfoLiveData: MutableLiveData<PreferenceConversationsInfo?> = MutableLiveData()
    private val _conversationListLiveData: MutableLiveData<List<ThreadRecord>?> = MutableLiveData()

    /**
     *
     *                      HELPER FUNCTIONS
     *
     */

    fun triggerConversationInfoLoad(event: ConversationListEvent): Job {
        // Each event is sent from its own coroutine, so a caller on any thread returns at once.
        // The returned Job lets a caller wait for the hand-off.
        return viewModelScope.launch() {
            conversationInfoLoadChannel.send(event)
        }
    }

    /**
     * Sorts ConversationList of ThreadRecords according to the sorting type selected
     */
    fun sortConversationList() {
        when (selectedSortType) {
            SortType.BySize -> {
                // Descending by threadSize, with ties broken by the larger count first. For
                // example, sizes 20 and 10 put the 20 row first, and two 10-byte threads with
                // counts 3 and 7 put the 7 first.
                syncOrderedList.sortWith { o1, o2 ->
                    if (o1.threadSize < o2.threadSize) 1
                    else if (o1.threadSize == o2.threadSize) {
                        if (o1.count < o2.count) 1
                        else if (o1.count == o2.count) 0
                        else -1
                    }
                    else -1
                }
            }
            SortType.ByName -> {
                // Null or empty names sort after named rows, and two unnamed rows compare equal.
                // Named rows compare character by character after lowercasing.
                syncOrderedList.sortWith { o1, o2 ->
                    if (o1.recipient.name.isNullOrEmpty() && o2.recipient.name.isNullOrEmpty()) {
                        0
                    } else if (o1.recipient.name.isNullOrEmpty()) {
                        1
                    } else if (o2.recipient.name.isNullOrEmpty()){
                        -1
                    } else {
                        var ret = 0
                        // Stops at the first character that decides the order
                        for ((i, c) in o1.recipient.name!!.lowercase().toCharArray().withIndex()) {
                            // Reaching here means o2's name is a strict prefix of o1's, so o1 goes
                            // after. For example, "anna" against "ann" reaches i = 3 with o2
                            // length 3 and returns 1.
                            if  (o2.recipient.name!!.lowercase().toCharArray().size < i+1) {
                                ret = 1
                                break
                            } else if (c < o2.recipient.name!!.lowercase().toCharArray() [i] ) {
                                ret = -1
                                break
                            } else if (c > o2.recipient.name!!.lowercase().toCharArray() [i] ) {
                                ret = 1
                                break
                            }
                        }
                        // The loop found no differing character, so the shorter name goes first.
                        // For example, "ann" against "anna" ends the loop with 0, and 3 < 4 gives
                        // -1.
                        if (ret == 0 && o1.recipient.name!!.lowercase().length < o2.recipient.name!!.lowercase().length) -1
                        else ret
                    }
                }
            }
        }
    }

    fun getSelectedThread(): Long = selectedThread

    fun setSelectedThread(selectedThread: Long) {
        this.selectedThread = selectedThread
    }


    /**
     *
     *                          STORAGE GRAPH
     *
     */
    suspend fun getTotalMessageCount(context: Context) {
        // coroutineScope waits for its IO child, so this suspend call returns only after the count
        // was read and posted. postValue is used because the write happens off the main thread.
        coroutineScope {
            launch(Dispatchers.IO) {
                val totalMessageCount: Int = DatabaseFactory.getMmsSmsDatabase(context).totalMessageCount
                _storageTotalMessageCountLiveData.postValue(totalMessageCount)
            }
        }
    }

    suspend fun refreshStorageBreakdown(context: Context) {
        coroutineScope {
            launch(Dispatchers.IO) {
                val storageBreakdown: MediaDatabase.StorageBreakdown = DatabaseFactory.getMediaDatabase(context).getStorageBreakdown()
                // The entries are built in photos, videos, files, audio order. The state bridge
                // pairs them with StorageCategory.entries by position, so reordering them here
                // would mislabel the segments.
                val liveData = StorageGraphView.StorageBreakdown(
                    listOf(
                        StorageGraphView.Entry(
                            ContextCompat.getColor(context, R.color.storage_color_photos),
                            storageBreakdown.photoSize
                        ),
                        StorageGraphView.Entry(
                            ContextCompat.getColor(context, R.color.storage_color_videos),
                            storageBreakdown.videoSize
                        ),
                        StorageGraphView.Entry(
                            ContextCompat.getColor(context, R.color.storage_color_files),
                            storageBreakdown.documentSize
                        ),
                        StorageGraphView.Entry(
                            ContextCompat.getColor(context, R.color.storage_color_audio),
                            storageBreakdown.audioSize
                        )
                    )
                )
                _storageBreakdownLiveData.postValue(liveData)
            }
        }
    }

    /**
     * Blocks the calling thread until both refreshes finish. Each suspend call waits for its own
     * IO work, so the breakdown is posted before the count is read.
     */
    @Throws(InterruptedException::class)
    fun refreshForDeletion() = runBlocking {
        refreshStorageBreakdown(context)
        getTotalMessageCount(context)
    }

    /**
     *
     *                      CONVERSATION LIST
     *
     */
    fun deleteFromConversationList(threadId: Long) {
        // With an empty list, found is 0 and this lookup throws IndexOutOfBoundsException. The
        // record itself is sent, so the consumer removes it by equality rather than by index.
        val found = findIndexWithThreadId(threadId)
        val threadRecord = syncOrderedList[found]
        triggerConversationInfoLoad(ConversationListEvent.OnDelete(threadRecord))
    }

    fun reduceFromConversationList(threadId: Long, deletedSize: Long) {
        val found = findIndexWithThreadId(threadId)
        // Only the index is sent, and the consumer applies it later to whatever the list holds at
        // that time.
        triggerConversationInfoLoad(ConversationListEvent.OnReduce(found, deletedSize))
    }

    fun findIndexWithThreadId(threadId: Long): Int {
        // Stays 0 when no record matches. The whole list is scanned, so when several records
        // match, the last matching index wins.
        var found = 0
        synchronized(syncOrderedList) {
            syncOrderedList.forEachIndexed { threadRecordIndex, threadRecord ->
                if (threadRecord.threadId == threadId) {
                    found = threadRecordIndex
                }
            }
        }
        return found
    }

    fun setSortConversationList(newSort: SortType) {
        // Returning early on an unchanged sort means no OnSort event is sent.
        if (selectedSortType == newSort) return
        selectedSortType = newSort
        triggerConversationInfoLoad(ConversationListEvent.OnSort)
    }

    suspend fun refreshConversationStorageList(context: Context) {
        coroutineScope {
            launch(Dispatchers.IO) {
                // runBlocking keeps the cursor loop on this IO thread. It also makes
                // OnLoadFinished below launch only after every row has been handed to
                // triggerConversationInfoLoad.
                runBlocking {
                    val db = DatabaseFactory.getThreadDatabase(context)
                    val cursor = db.getConversationList()

                    if (cursor != null && cursor.moveToFirst()) {
                        do {
                            try {
                                val readerFor = db.readerFor(cursor)
                                val threadRecord = readerFor.current
                                // A null current record throws through !! into the catch and
                                // becomes an OnFailure event, which the consumer's else branch
                                // drops.
                                triggerConversationInfoLoad(ConversationListEvent.OnSuccess(threadRecord!!))
                            } catch (exception: Exception) {
                                triggerConversationInfoLoad(ConversationListEvent.OnFailure(exception.toString()))
                            }
                        } while (cursor.moveToNext())
                    }
                    cursor?.close()
                }
                // Sent even when the cursor was null or empty, so observers still receive a list,
                // possibly empty, and the screen's loading flag clears.
                triggerConversationInfoLoad(ConversationListEvent.OnLoadFinished)
            }
        }
    }

    sealed class ConversationListEvent {
        data class OnSuccess(val record: ThreadRecord): ConversationListEvent()
        data class OnDelete(val record: ThreadRecord): ConversationListEvent()
        data class OnReduce(val index: Int, val deletedSize: Long): ConversationListEvent()
        data class OnFailure(val failExplanation: String): ConversationListEvent()
        data object OnSort: ConversationListEvent()
        data object OnLoadFinished: ConversationListEvent()
    }

    sealed class SortType {
        data object BySize: SortType()
        data object ByName: SortType()
    }

    /**
     * We use this Job to listen to any changes we make to the conversation list and reflect
     * that on our data model.
     */
    init {
        // Runs for the life of viewModelScope and handles one event at a time, so list mutations
        // never interleave with each other.
        conversationInfoLoadJob = viewModelScope.launch(Dispatchers.IO) {
            while (true) {
                when (val event = conversationInfoLoadChannel.receive()) {
                    is ConversationListEvent.OnSuccess -> {
                        val threadRecord = event.record
                        // Each added record is measured here on the consumer's IO thread, so
                        // loading costs one media-size query per thread.
                        threadRecord.threadSize = mmsSmsDatabase.getTotalMediaSizeForThread(threadRecord.threadId)
                        syncOrderedList.add(threadRecord)
                    }
                    is ConversationListEvent.OnDelete -> {
                        val threadRecord = event.record
                        // Removes by equality with the ThreadRecord carried in OnDelete. No
                        // re-sort follows, because removing a row keeps the order of the rest.
                        syncOrderedList.remove(threadRecord)
                        _conversationListLiveData.postValue(syncOrderedList)
                        _conversationsInfoLiveData.postValue(PreferenceConversationsInfo(
                            syncOrderedList.size,
                            syncOrderedList.sumOf { it.threadSize }
                        ))
                    }
                    is ConversationListEvent.OnReduce -> {
                        val index = event.index
                        val deletedSize = event.deletedSize
                        // A 500-byte thread with deletedSize 200 becomes 300, and one whose size
                        // equals deletedSize is set straight to 0. The list is then re-sorted
                        // because the row's size changed.
                        if (syncOrderedList[index].threadSize == deletedSize) {
                            syncOrderedList[index].threadSize = 0
                        } else syncOrderedList[index].threadSize -= deletedSize
                        sortConversationList()
                        _conversationListLiveData.postValue(syncOrderedList)
                        _conversationsInfoLiveData.postValue(
                            PreferenceConversationsInfo(
                                syncOrderedList.size,
                                syncOrderedList.sumOf { it.threadSize }
                            )
                        )
                    }
                    is ConversationListEvent.OnSort -> {
                        sortConversationList()
                        _conversationListLiveData.postValue(syncOrderedList)
                    }
                    is ConversationListEvent.OnLoadFinished -> {
                        // The list is posted before the sort call, and the totals are computed
                        // before sorting too. Sorting does not change them, since size and sum
                        // ignore order.
                        _conversationListLiveData.postValue(syncOrderedList)
                        val info = PreferenceConversationsInfo(
                            syncOrderedList.size,
                            syncOrderedList.sumOf { it.threadSize }
                        )
                        sortConversationList()
                        _conversationsInfoLiveData.postValue(info)
                    }
                    else -> {}
                }
            }
        }
        // Launched on the main dispatcher. Each loader suspends until its IO work finishes, so
        // they run in the order shown: count, breakdown, then the conversation list.
        viewModelScope.launch {
            conversationInfoLoadJob.start()
            getTotalMessageCount(context)
            refreshStorageBreakdown(context)
            refreshConversationStorageList(context)
        }
    }

    /**
     *
     *                  STATE OF THE COMPOSE SCREEN
     *
     * The LiveData above, folded into the one StorageManagementUiState that StorageManagementFragment
     * collects; the rows are ordered by the screen's sort type.
     */
    private val _state = MutableStateFlow(StorageManagementUiState())
    val state: StateFlow<StorageManagementUiState> = _state.asStateFlow()

    /** The thread whose details were opened; measured again when the screen comes back. */
    private var pendingThread: Long = -1

    /**
     * MediatorLiveData listens to its sources only while it has an active observer. The empty
     * stateObserver is therefore attached with observeForever below and removed in onCleared.
     */
    private val stateSources = MediatorLiveData<Unit>()
    private val stateObserver = Observer<Unit> { }

    init {
        // zip stops at the shorter of the categories and the graph entries, and a null breakdown
        // clears the state's breakdown.
        stateSources.addSource(storageBreakdownLiveData) { breakdown ->
            // The graph's entries come in photos, videos, files, audio order, as StorageCategory does.
            _state.update { it.copy(breakdown = breakdown?.let { b -> StorageBreakdown(StorageCategory.entries.zip(b.entries) { c, e -> StorageSegment(c, e.size) }) }) }
        }
        stateSources.addSource(storageTotalMessageCountLiveData) { count -> _state.update { it.copy(totalMessageCount = count) } }
        stateSources.addSource(conversationsInfoLiveData) { info -> _state.update { it.copy(conversationsTotalBytes = info?.size) } }
        // The posted value is the live synchronized list, so it is copied while holding its lock
        // before mapping; this keeps the consumer from changing it mid-copy. A null value yields
        // no rows.
        stateSources.addSource(conversationStorageListLiveData) { list ->
            val rows = list?.let { synchronized(it) { it.toList() } }.orEmpty().map { record ->
                StorageConversationUi(record.threadId, record.recipient.toShortString(), record.threadSize, record.count,
                                      Util.getPrettyFileSize(record.threadSize), record.recipient.isGroupRecipient)
            }
            // The first list post clears isLoading. Rows are ordered by the state's sortType, not
            // by the list's own order.
            _state.update { it.copy(isLoading = false, conversations = sortConversations(rows, it.sortType)) }
        }
        stateSources.observeForever(stateObserver)
    }

    override fun onCleared() {
        stateSources.removeObserver(stateObserver)
    }

    /**
     * Returns null when the thread is not in the list.
     */
    fun recipientFor(threadId: Long): Recipient? =
        synchronized(syncOrderedList) { syncOrderedList.firstOrNull { it.threadId == threadId }?.recipient }

    fun setSortType(sortType: StorageSortType) {
        // The state's rows are re-sorted at once. The call below keeps the list side in step, and
        // the list it later posts is sorted again by the same type in the bridge.
        _state.update { it.copy(sortType = sortType, conversations = sortConversations(it.conversations, sortType)) }
        setSortConversationList(if (sortType == StorageSortType.BY_NAME) SortType.ByName else SortType.BySize)
    }

    fun onNavigatingToDetails(threadId: Long) {
        // Recorded so refreshPendingThread knows which thread to measure again when the screen
        // comes back.
        pendingThread = threadId
        setSelectedThread(threadId)
        selectedRecipient = recipientFor(threadId)
        isGroupRecipient = selectedRecipient?.isGroupRecipient == true
    }

    /** Measures the thread whose details were open again: gone from the list when deleted, else smaller. */
    fun refreshPendingThread() {
        val threadId = pendingThread
        // -1 means nothing is pending. It is reset before the work starts, so a second call does
        // nothing until the next navigation.
        if (threadId == -1L) return
        pendingThread = -1
        viewModelScope.launch(Dispatchers.IO) {
            // If the thread is no longer in the list, nothing is measured and the totals are not
            // refreshed.
            val record = synchronized(syncOrderedList) { syncOrderedList.firstOrNull { it.threadId == threadId } } ?: return@launch
            // A missing recipient for the thread is taken to mean the conversation was deleted.
            if (DatabaseFactory.getThreadDatabase(context).getRecipientForThreadId(threadId) == null) {
                deleteFromConversationList(threadId)
            } else {
                // The argument is how much the thread shrank. A record at 800 bytes that now
                // measures 300 passes 500, and OnReduce leaves it at 300.
                reduceFromConversationList(threadId, record.threadSize - mmsSmsDatabase.getTotalMediaSizeForThread(threadId))
            }
            // Both run inside this IO coroutine, and each waits for its own query before
            // returning.
            getTotalMessageCount(context)
            refreshStorageBreakdown(context)
        }
    }
}
