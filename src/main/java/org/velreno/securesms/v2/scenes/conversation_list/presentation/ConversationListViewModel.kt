/*
 * Keeps the conversation list screen's state: it reads threads from a database cursor one page at
 * a time into conversationList and publishes them through _conversationListItems. It also merges
 * live typing indicators into the rows and applies the active chat filter. Bulk actions on
 * selected rows (delete, archive, mute, pin, read state, favorites) are handed to database calls
 * or helper functions. conversationList and threadIdToIndexMap are shared between the main thread
 * and IO work, so replacing or appending to the list and rebuilding the index happen inside
 * synchronized(threadIdToIndexMap). The pagination fields isCursorClosed, isLoadingMore,
 * hasMoreItems and pageSize decide whether a load runs and how many rows it reads.
 */
package org.velreno.securesms.v2.scenes.conversation_list.presentation

import android.app.Application
import android.content.Context
import android.database.Cursor
import android.net.Uri
import android.view.View
import androidx.databinding.ObservableInt
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Observer
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import java.util.concurrent.ConcurrentHashMap
import org.ApplicationContext
import org.velreno.securesms.broadcast.notification.MarkReadReceiver
import org.velreno.securesms.components.AppProgressDialog
import org.velreno.securesms.components.reminder.ExpiredBuildReminder
import org.velreno.securesms.components.reminder.ExpiringBuildReminder
import org.velreno.securesms.components.reminder.Reminder
import org.velreno.securesms.components.reminder.UnauthorizedReminder
import org.velreno.securesms.components.reminder.UnlockTimeFormatReminder
import org.velreno.securesms.components.typing.IncomingTypingInfo
import org.velreno.securesms.database.Address
import org.velreno.securesms.database.DatabaseFactory
import org.velreno.securesms.dependencies.ApplicationDependencies
import org.velreno.securesms.logging.Log
import org.velreno.securesms.notifications.MessageNotifier
import org.velreno.securesms.recipients.Recipient
import org.velreno.securesms.recipients.RecipientModifiedListener
import org.velreno.securesms.v2.base.BaseViewModel
import org.velreno.securesms.v2.dal.ConversationListCursorLoader
import org.velreno.securesms.v2.scenes.conversation_list.data.ChatFilterType
import org.velreno.securesms.v2.scenes.conversation_list.data.ConversationListModel
import kotlin.math.max

/**
 * Also listens for recipient changes through onModified, so rows redraw when a contact's details
 * change.
 */
class ConversationListViewModel(application: Application) : BaseViewModel(application),
    RecipientModifiedListener {

    /**
     * The list the UI renders. It holds either the full conversationList or a filtered list set by
     * publishFilteredList, so its positions need not match conversationList.
     */
    val _conversationListItems = MutableLiveData<List<ConversationListModel>>(ArrayList())
    val conversationListItems: LiveData<List<ConversationListModel>> get() = _conversationListItems
    /**
     * Three states that gate loading: null before any load, false while a load's cursor is open,
     * and true once it has been closed.
     */
    val isCursorClosed = MutableLiveData<Boolean?>(null)

    val reminder = MutableLiveData<Reminder?>()
    val archived = MutableLiveData(false)
    val returnMessageToView = MutableLiveData<String>()
    var conversationList = mutableListOf<ConversationListModel>()
    /**
     * Created on first use. typing() reads it during init, so the repository is looked up as soon
     * as the view model is built.
     */
    val typingLiveData: LiveData<Set<IncomingTypingInfo>> by lazy {
        ApplicationContext.getInstance(getApplication<Application>()).typingStatusRepository.typingThreads
    }
    private var typingObserver: Observer<Set<IncomingTypingInfo>>? = null
    /**
     * Maps a thread id to (isTyping, typing recipients). The typing observer writes it on the main
     * thread, and fromCursor reads it on the IO dispatcher, which is why it uses a concurrent map.
     */
    val typingCache: MutableMap<Long, Pair<Boolean, List<Recipient>>> = ConcurrentHashMap()
    /**
     * Maps thread id to position in conversationList, not in the published list. It doubles as the
     * lock object for every change to conversationList.
     */
    val threadIdToIndexMap = mutableMapOf<Long, Int>()
    private val emptyListButtonVisibility: ObservableInt = ObservableInt(View.VISIBLE)
    val emptyListFavoritesButtonVisibility: ObservableInt = ObservableInt(View.GONE)
    val manageFavoritesButtonVisibility: ObservableInt = ObservableInt(View.GONE)
    /**
     * The filter currently selected. It is compared by identity so that filter results computed
     * for a filter no longer selected are thrown away.
     */
    var chatFilterLastPosition: ChatFilterType = ChatFilterType.ALL
    val isFilterLoading = MutableLiveData(false)
    val presenceChangeObserver = MutableLiveData<Cursor>()
    val unreadBageNumber = MutableLiveData<Int>()
    var showNoMessageView = MutableLiveData(false)
    var isLoadingMore = false // Prevent multiple concurrent load requests
    /**
     * The number of rows the next load asks for. Each append load sets it to the current size plus
     * the increment, so the cursor is read again from the start with a larger limit.
     */
    private var pageSize = 15
    private var pageIncrement = 15 // Increment for each load more
    var hasMoreItems = true // Track if there are more items to load
    var loadedItemCount = 0 // Track how many items have been loaded
    /**
     * Replaced with a fresh deferred before each append load and cleared once that load has
     * committed its rows.
     */
    var loadMoreSignal: CompletableDeferred<Unit>? = null

    // Preserves scroll position during reset pagination calls
    private var preservedScrollPosition = -1

    val paginationLoading = MutableLiveData(false)


    /**
     * The typing observer is registered before the first load, so typingCache can already hold
     * typing state when the first rows are built from the cursor.
     */
    init {
        typing()
        loadConversationList()
        preservedScrollPosition = -1
    }

    /**
     * Builds a model that carries only the given thread id and filter type. Every other field is a
     * fixed default, and the timestamp is the current time.
     */
    fun createConversationListModel(
        threadID: Long,
        type: ChatFilterType
    ) =
        ConversationListModel(
            threadID, "", "", null, System.currentTimeMillis(), 0, 0, 1L, Uri.parse(""), 0L, 0, 0,
            false, 0L, 0L, 1, 1, false, "", false, "", false, false, null, false, false, type
        )

    /**
     * Called both with and without the lock held. JVM monitors are reentrant, so the nested
     * synchronized blocks in loadConversationList do not deadlock. If a thread id appears twice,
     * its last index wins.
     */
    private fun rebuildThreadIdToIndexMapSynchronized() {
        synchronized(threadIdToIndexMap) {
            threadIdToIndexMap.clear()
            conversationList.forEachIndexed { index, item -> threadIdToIndexMap[item.threadID] = index }
        }
    }

    fun getEmptyListButtonVisibility(): ObservableInt {
        return emptyListButtonVisibility
    }

    /**
     * observeForever is not tied to any lifecycle, so the observer must be removed here or the
     * repository keeps a reference to this view model after it is cleared.
     */
    override fun onCleared() {
        super.onCleared()
        typingObserver?.let { typingLiveData.removeObserver(it) }
    }

    // Loads a page of conversations from the database into conversationList and publishes it.
    fun loadConversationList(
        resetPagination: Boolean = false,
        initialPageSize: Int = 15,
        silentLoad: Boolean = false
    ) {
        launch {

            // A load runs only when no cursor has been recorded yet (null) or the last recorded
            // cursor was closed (true); while a load's cursor is open, later calls return here.
            if (isCursorClosed.value != null && isCursorClosed.value != true) {
                return@launch
            }


            // A reset reloads at least everything already shown. With 40 rows loaded and
            // initialPageSize 15, pageSize becomes 40. With 10 loaded it becomes 15, and the list
            // is cleared first.
            if (resetPagination) {
                val currentList = conversationList
                val currentSize = currentList.size
                hasMoreItems = true
                pageSize = max(initialPageSize, currentSize)
                if (currentSize <= initialPageSize) {
                    currentList.clear()
                }
                loadedItemCount = currentList.size
            }

            // Stops when another load is running, or when the last load came back short. A reset
            // skips the second check, because it has just set hasMoreItems back to true.
            if (isLoadingMore || (!hasMoreItems && !resetPagination)) {
                return@launch
            }

            // Set before the first suspension point, so a second call that arrives while this load
            // is waiting on the cursor returns at the check above.
            isLoadingMore = true

            // Signal UI that pagination is loading
            paginationLoading.value = true

            // A snapshot, so the row limit and the short-page test use the same number even if
            // loadMoreConversations changes pageSize during the load.
            val requestedPageSize = pageSize

            val cursor = ConversationListCursorLoader(
                getApplication<Application>(),
                archived.value ?: false,
                requestedPageSize
            ).getCursor()

            // Emit the cursor used for presence tracking
            presenceChangeObserver.value = cursor

            cursor.run {
                // Records false while the cursor is open, which closes the gate at the top of this
                // method for any other call.
                isCursorClosed.value = cursor.isClosed
                // Only the initial capacity of the buffer, never below 20. The read loop is still
                // bounded by requestedPageSize.
                val targetCount = requestedPageSize.coerceAtLeast(20)
                val loaded = ArrayList<ConversationListModel>(targetCount)
                var added = 0

                withContext(Dispatchers.IO) {
                    // Reads at most requestedPageSize rows. Each row is built with typingCache, so
                    // threads that are typing right now show it as soon as they load.
                    while (added < requestedPageSize && moveToNext()) {
                        val conversationListModel = ConversationListModel.fromCursor(
                            this@ConversationListViewModel.getApplication<Application>(),
                            cursor, typingCache
                        )
                        loaded.add(conversationListModel)
                        added++
                    }

                    loadedItemCount = loaded.size

                    // A short page means the cursor has run out, so no further append loads are
                    // tried.
                    if (loaded.size < requestedPageSize) {
                        hasMoreItems = false
                    }

                    if (resetPagination) {
                        // Make sure the loaded items cover the preserved scroll position
                        val desiredStart = preservedScrollPosition
                        var appendedExtra = false
                        if (desiredStart in 0 until loaded.size) {
                            val needed = desiredStart + 1
                            while (loaded.size < needed && moveToNext()) {
                                val conversationListModel = ConversationListModel.fromCursor(
                                    this@ConversationListViewModel.getApplication<Application>(),
                                    cursor, typingCache
                                )
                                loaded.add(conversationListModel)
                                appendedExtra = true
                            }
                        }

                        // A reset swaps in the new list as a whole and rebuilds the index under
                        // the same lock, so the typing observer never sees a list and an index
                        // that don't match.
                        synchronized(threadIdToIndexMap) {
                        conversationList = loaded
                        rebuildThreadIdToIndexMapSynchronized()
                        }
                        // A reset always hides the empty view, even when nothing was loaded.
                        // postValue is used because this code runs on the IO dispatcher.
                        showNoMessageView.postValue(false)
                        _conversationListItems.postValue(loaded)

                        if (appendedExtra) {
                            // We extended beyond a single page; mark hasMoreItems accordingly
                            hasMoreItems = loaded.size >= requestedPageSize
                        }
                    } else {
                        // The cursor returns rows from the start, so the first
                        // conversationList.size rows are already present. With 15 shown and 30
                        // read, drop(15) appends 15 rows. With 22 read, it appends 7.
                        synchronized(threadIdToIndexMap) {
                            conversationList.addAll(loaded.drop(conversationList.size))
                            rebuildThreadIdToIndexMapSynchronized()
                        }
                        showNoMessageView.postValue(conversationList.isEmpty())
                        _conversationListItems.postValue(conversationList)
                        // A full page may be followed by more rows. A short page ends pagination,
                        // and loadMoreConversations then does nothing.
                        if (loaded.size >= requestedPageSize) {
                            // there may be more items
                            hasMoreItems = true
                        } else {
                            hasMoreItems = false
                        }
                    }
                    // reset pending loadMore signal after commit
                    loadMoreSignal = null
                    // allow further loads and notify UI
                    isLoadingMore = false
                    // isLoadingMore is cleared before the cursor is closed below, but
                    // isCursorClosed still blocks a new load until the close is recorded.
                    paginationLoading.postValue(false)
                }
                // Closing and recording true reopens the gate for the next load. The unread badge
                // is then refreshed, and the active filter is applied again unless the caller
                // asked for a silent load.
                close()
                isCursorClosed.value = isClosed
                getUnreadCount()
                if (!silentLoad) getChatFilterTabList(chatFilterLastPosition, archived.value)
            }
        }
    }

    /**
     * Queries the database on the calling thread. postValue lets this be called from any thread.
     */
    fun getUnreadCount() {
        unreadBageNumber.postValue(
            DatabaseFactory.getThreadDatabase(getApplication()).unreadUnarchivedThreadCount
        )
    }

    // Load more conversations (append next page)
    fun loadMoreConversations(silentLoad: Boolean = false, increment: Int = pageIncrement) {
        // For example, with 15 rows shown and an increment of 15, pageSize becomes 30. The load
        // then reads 30 rows and appends the last 15. The call is ignored while a load is running
        // or after a short page.
        if (!isLoadingMore && hasMoreItems) {
            // append semantics: pageSize grows by `increment` each load
            pageSize = conversationList.size + increment
            // reset any previously pending signal and allow a fresh one
            loadMoreSignal = CompletableDeferred()
            loadConversationList(silentLoad = silentLoad)
        }
    }

    /**
     * Sets both the first page size and the step used for later append loads.
     */
    fun setInitialPageSize(size: Int) {
        pageSize = size
        pageIncrement = size
    }

    fun saveScrollPosition(position: Int) {
        preservedScrollPosition = position
    }

    /**
     * Returns the saved scroll position and resets it to -1.
     */
    fun consumeSavedScrollPosition(): Int {
        val pos = preservedScrollPosition
        preservedScrollPosition = -1
        return pos
    }

    /**
     * Calculate appropriate page size for reset pagination based on saved scroll position
     */
    fun getInitialPageSizeForReset(defaultSize: Int): Int {
        // Covers the saved position plus one default page, up to 100 rows. Position 30 with a
        // default of 15 gives 45, and position 95 gives 100. With no saved position, it keeps at
        // least the current pageSize.
        return if (preservedScrollPosition >= 0) {
            val calculated = (preservedScrollPosition + defaultSize)
                .coerceAtMost(100)
            calculated
        } else {
            max(pageSize, defaultSize)
        }
    }

    fun getChatFilterTabList(
        chatFilterType: ChatFilterType = ChatFilterType.ALL,
        isArchived: Boolean? = false,
    ) {
        // Set before launching, so the UI shows loading at once. The finally block clears it only
        // if this filter is still active, because a newer call owns the flag otherwise.
        isFilterLoading.value = true
        launch {
            try {
                // Publish the filtered list right away.
                publishFilteredList(chatFilterType, isArchived)

                // ALL needs no minimum. Other filters are topped up to at least 15 items and then
                // published again with the larger set.
                if (chatFilterType != ChatFilterType.ALL) {
                    // Make sure the selected filter has at least a minimum number of items.
                    ensureFilteredHasMinimum(chatFilterType, 15)

                    // Recompute if this filter is still the active one.
                    if (chatFilterType === chatFilterLastPosition) {
                        publishFilteredList(chatFilterType, isArchived)
                    }
                }
            } finally {
                if (chatFilterType === chatFilterLastPosition) {
                    isFilterLoading.value = false
                }
            }
        }
    }

    /**
     * Computes the filtered list in a coroutine and publishes it to [_conversationListItems]
     * only if [type] is still the active filter.
     */
    private suspend fun publishFilteredList(type: ChatFilterType, isArchived: Boolean?) {
        // The filtered list is computed on the Default dispatcher. The result is assigned with
        // .value after resuming in the launching coroutine.
        val result = withContext(Dispatchers.Default) {
            createFilteredList(this@ConversationListViewModel, isArchived, type)
        }
        if (type !== chatFilterLastPosition) return  // filter changed while computing
        _conversationListItems.value = result
    }



    /**
     * Runs the top-level helper of the same name on the Default dispatcher, with the arguments in
     * that helper's order and this view model passed in.
     */
    private suspend fun ensureFilteredHasMinimum(
        filter: ChatFilterType, minTarget: Int
    ) {
        withContext(Dispatchers.Default) {
            ensureFilteredHasMinimum(
                minTarget, this@ConversationListViewModel, filter
            )
        }
    }

    /**
     * Works on a copy of the published list. The map indexes conversationList, but the published
     * list may be filtered, so a cached index counts only if the thread id matches there. If the
     * thread isn't shown, nothing is published.
     */
    fun updateConversationListItems(oldItem: ConversationListModel, newItem: ConversationListModel) {
        val currentList = _conversationListItems.value?.toMutableList() ?: return
        // Use the map for O(1) lookup; validate entry then fall back to a linear
        // scan so updates aren't silently dropped when the map is stale/missing.
        val idx = threadIdToIndexMap[oldItem.threadID]?.takeIf { i ->
            i < currentList.size && currentList[i].threadID == oldItem.threadID
        } ?: currentList.indexOfFirst { it.threadID == oldItem.threadID }
        if (idx >= 0) {
            currentList[idx] = newItem
            _conversationListItems.value = currentList
        }
    }

    fun updateReminders(context: Context) {
        // The reminder is chosen on the IO dispatcher, and the result is set with .value once the
        // coroutine resumes.
        launch { reminder.value = setupReminders(context) }
    }

    /**
     * Toggles selection on a copied row and publishes a new list. It uses the same validated-index
     * lookup and fallback as updateConversationListItems.
     */
    fun selectItem(conversationListItem: ConversationListModel) {
        val currentList = _conversationListItems.value?.toMutableList() ?: return
        // O(1) lookup validated against threadID, with linear fallback
        val idx = threadIdToIndexMap[conversationListItem.threadID]?.takeIf { i ->
            i < currentList.size && currentList[i].threadID == conversationListItem.threadID
        } ?: currentList.indexOfFirst { it.threadID == conversationListItem.threadID }
        if (idx >= 0) {
            val item = currentList[idx]
            currentList[idx] = item.copy(selected = !item.selected)
            _conversationListItems.value = currentList
        }
    }

    /**
     * The empty view is shown only in archive mode when the loaded list is empty. Outside archive
     * mode it is hidden.
     */
    fun setShowNoArchiveMessageView() {
        showNoMessageView.value = archived.value == true && conversationList.isEmpty()
    }

    /**
     * The first eligible reminder wins, checked in this order: expired build, unauthorized,
     * expiring build, unlock time format. When none applies, the notifier's reminder is cleared
     * and null is returned.
     */
    private suspend fun setupReminders(context: Context): Reminder? {
        return withContext(Dispatchers.IO) {
            val application = getApplication<Application>()
            when {
                ExpiredBuildReminder.isEligible() -> {
                    ExpiredBuildReminder(context)
                }

                UnauthorizedReminder.isEligible(context) -> {
                    UnauthorizedReminder(context)
                }

                ExpiringBuildReminder.isEligible() -> {
                    ExpiringBuildReminder(context)
                }

                UnlockTimeFormatReminder.isEligible(application) -> {
                    UnlockTimeFormatReminder(context)
                }

                else -> {
                    // clear notifications on normal start up
                    if (!ExpiredBuildReminder.isEligible()) {
                        ApplicationContext.getInstance(context).messageNotifier
                            .clearReminder(context)
                    }

                    null
                }

            }
        }
    }

    /**
     * For each typing update, the cache is written, the matching row in conversationList is
     * patched in place without being published, and the displayed row is then updated through
     * updateConversationListItems.
     */
    fun typing() {
        typingObserver = Observer { typingData ->
            val currentList = _conversationListItems.value ?: emptyList()
            
            // Build a map for O(1) lookup of displayed items by thread
            val threadToItemMap = currentList.associateBy { it.threadID }

            for (typingInfo in typingData) {
                // A thread counts as typing exactly when the update lists at least one recipient.
                // An empty set stores (false, empty) in the cache.
                val isTyping = typingInfo.recipients.isNotEmpty()
                typingCache[typingInfo.threadId] = Pair(isTyping, typingInfo.recipients)

                synchronized(threadIdToIndexMap) {
                val idx = threadIdToIndexMap[typingInfo.threadId]

                if (idx != null && idx < conversationList.size && conversationList[idx].threadID == typingInfo.threadId) {
                    val item = conversationList[idx]
                    if (item.typing != isTyping || item.typingRecipients != typingInfo.recipients) {
                        // The element is replaced with a changed copy, so the object that the
                        // published list may also hold is not changed in place.
                        conversationList[idx] = item.copy().apply {
                            typing = isTyping
                            typingRecipients = typingInfo.recipients
                        }
                    }
                }
                }

                // O(1) lookup for live view list (rare path: displayed item)
                val existing = threadToItemMap[typingInfo.threadId]
                // Publishes only when the typing flag or the recipients differ. threadToItemMap is
                // built from the list as it was when this update arrived.
                if (existing?.let { it.typing != isTyping || it.typingRecipients != typingInfo.recipients } == true) {
                    val updated = existing.copy().apply {
                        typing = isTyping
                        typingRecipients = typingInfo.recipients
                    }
                    updateConversationListItems(existing, updated)
                }
            }
        }

        // Keeps observing until onCleared removes it. LiveData calls the observer on the main
        // thread.
        typingLiveData.observeForever(typingObserver!!)
    }

    /**
     * Finds the displayed row by recipient address and flips isRecipientUpdated, which makes the
     * copy differ so observers redraw it. A null recipient, a null address or no match does
     * nothing.
     */
    override fun onModified(recipient: Recipient?) {
        launch {
            val currentList = _conversationListItems.value ?: emptyList()
            val existing = recipient?.address?.let { addr ->
                currentList.find { it.recipient?.address == addr }
            }
            if (existing != null) {
                val updated = existing.copy().apply { isRecipientUpdated = !isRecipientUpdated }
                updateConversationListItems(existing, updated)
            }
        }
    }

    fun selectAllItems() {
        val currentList = _conversationListItems.value ?: return
        var changed = false
        val newList = currentList.map { item ->
            // never select archive-folder sentinels (threadID == -1)
            if (!item.selected && item.threadID > -1L) {
                changed = true
                item.copy(selected = true)
            } else item
        }
        // A new list is published only if at least one row changed, so repeated calls cause no
        // extra emissions.
        if (changed) _conversationListItems.value = newList
    }

    fun unselectAllItems() {
        val currentList = _conversationListItems.value ?: return
        var changed = false
        val newList = currentList.map { item ->
            if (item.selected) {
                changed = true
                item.copy(selected = false)
            } else item
        }
        if (changed) _conversationListItems.value = newList
    }


    /**
     * Reads the published list, so under a filter only the selected rows that are shown are
     * returned.
     */
    fun getSelectedItems() =
        _conversationListItems.value?.filter { it.selected } ?: emptyList()

    /**
     * Runs one database query per thread on the calling thread, and stops at the first thread that
     * has a favorite.
     */
    fun haveSelectedItemsFavoriteMessage(selectedThreads: List<ConversationListModel>): Boolean {
        if (selectedThreads.isEmpty()) return false
        return selectedThreads.any { item ->
            DatabaseFactory.getMmsSmsDatabase(getApplication()).hasFavorite(item.threadID)
        }
    }

    fun deleteAndArchiveSelectedItems(
        selectedThreads: List<ConversationListModel>,
        isFav: Boolean,
        isBlock: Boolean = false,
        progressDialog: AppProgressDialog
    ) {
        // The delete runs in its own IO scope and the archive in a separate coroutine. Nothing
        // orders one against the other.
        deleteSelectedItemsFromDb(selectedThreads, false, isFav, isBlock, progressDialog)
        launch { archiveSelectedItems(selectedThreads) }
    }

    /**
     * Uses a new CoroutineScope on the IO dispatcher rather than the view model's scope, so
     * clearing the view model does not cancel it.
     */
    fun deleteSelectedItemsFromDb(
        selectedThreads: List<ConversationListModel>,
        isArchived: Boolean,
        isFav: Boolean,
        isBlock: Boolean = false,
        progressDialog: AppProgressDialog,
        isLongClick: Boolean = true,
    ) {
        CoroutineScope(Dispatchers.IO).launch {
            val context = getApplication<Application>()
            // When config is null, every override step and restore step is skipped, and only the
            // delete runs.
            val config = ScheduledMessageBuilderHelper.getDatabaseConfig(isLongClick)

            // ---------- 1. Capture old config ----------
            val previousChatItem = config?.let {
                ScheduledMessageBuilderHelper.captureOldOverrideState(it)
            }

            try {
                // ---------- 2. Disable override so delete isn't blocked ----------
                config?.let { DatabaseFactory.getThreadDatabase(context).setOverView(null, it.config, 2) }
                config?.let { DatabaseFactory.getThreadDatabase(context).setExceptionTypeSchCall(null, it.config, 1) }
                // ---------- 3. Run delete logic ----------
                deleteSelectedItemsFromDb(
                    progressDialog = progressDialog,
                    baseAction = isArchived,
                    chatItems = selectedThreads,
                    model = this@ConversationListViewModel,
                    hasFavoriteMessage = isFav,
                    deleteFavoriteMessage = isBlock,
                    deletePersonalThreadToo = isLongClick
                )

            } finally {
                // ---------- 4. ALWAYS restore override (even on failure) ----------
                if (config?.hasExceptionType() == true) {
                    ScheduledMessageBuilderHelper.restoreChatItemState(
                        config,
                        previousChatItem
                    )
                }
                if (config?.hasOverView() == true) {
                    ScheduledMessageBuilderHelper.restoreSilientMessageState(
                        config,
                        previousChatItem
                    )
                }
            }
        }
    }


    /**
     * Runs the top-level group-leaving helper on the IO dispatcher with this view model passed in.
     */
    suspend fun leaveGroup(viewModelItems: List<ConversationListModel>) {
        withContext(Dispatchers.IO) {
            leaveGroupCoroutine(viewModelItems, this@ConversationListViewModel)
        }
    }

    suspend fun isLastGroupAdmin(recipient: Recipient?): Boolean {
        return withContext(Dispatchers.IO) {
            // A null recipient returns false without calling the helper.
            recipient != null && isLastGroupAdmin(recipient, this@ConversationListViewModel)
        }
    }

    suspend fun clearChat(
        selectedThreads: List<ConversationListModel>,
        deleteFavoriteMessage: Boolean,
        deletePersonalThreadToo: Boolean
    ) {
        withContext(Dispatchers.IO) {
            val threadDatabase = DatabaseFactory.getThreadDatabase(
                getApplication()
            )
            // toSet drops duplicate thread ids, so each thread is deleted once.
            val threadIds = selectedThreads.map { it.threadID }.toSet()
            threadDatabase.deleteConversations(threadIds, deleteFavoriteMessage, deletePersonalThreadToo)
            MessageNotifier.updateSilentNotification(getApplication(), false)
        }
    }

    /**
     * Delegates to the top-level helper in a launched coroutine. Which of the two operations runs
     * is decided by isItForArchive.
     */
    fun archiveUnarchiveSelectedItems(
        selectedThreads: List<ConversationListModel>,
        isItForArchive: Boolean,
        dialog: AppProgressDialog
    ) {
        launch {
            archiveUnarchiveSelectedItems(isItForArchive, this@ConversationListViewModel, selectedThreads, dialog)
        }
    }

    suspend fun archiveSelectedItems(selectedThreads: List<ConversationListModel>) {
        withContext(Dispatchers.IO) {
            val threadDatabase =
                DatabaseFactory.getThreadDatabase(getApplication())
            val threadIds = selectedThreads.map { it.threadID }
            // Archives threads one at a time, then notifies the conversation list observer once at
            // the end.
            threadIds.forEach { threadDatabase.archiveConversation(it) }

            // Notify the observer to refresh UI after DB changes
            ApplicationDependencies.getDatabaseObserver().notifyConversationList()
        }
    }

    suspend fun unarchiveSelectedItems(selectedThreads: List<ConversationListModel>) {
        withContext(Dispatchers.IO) {
            val threadDatabase =
                DatabaseFactory.getThreadDatabase(getApplication())
            val threadIds = selectedThreads.map { it.threadID }
            // Same pattern as archiveSelectedItems: one database call per thread, then a single
            // notification.
            threadIds.forEach { threadDatabase.unarchiveConversation(it) }

            // Notify the observer to refresh UI after DB changes
            ApplicationDependencies.getDatabaseObserver().notifyConversationList()
        }
    }

    fun muteUnMuteSelectedItems(
        recipient: Recipient,
        isItForMuted: Boolean,
        muteUntil: Long,
        silentOverView: Int
    ) {
        launch {
            muteOrUnmuteSelectedItems(isItForMuted, this@ConversationListViewModel, recipient, muteUntil, silentOverView)
        }
    }

    /**
     * Writes through setMuted on the IO dispatcher. The values passed in alone decide the stored
     * mute state.
     */
    suspend fun muteSelectedItems(
        recipient: Recipient,
        muteUntil: Long,
        silentOverView: Int
    ) {
        withContext(Dispatchers.IO) {
            DatabaseFactory.getRecipientDatabase(getApplication()).setMuted(
                recipient, muteUntil, silentOverView
            )
        }
    }

    /**
     * Makes the same setMuted call as muteSelectedItems, so the caller's muteUntil and
     * silentOverView decide what is stored.
     */
    suspend fun unMuteSelectedItems(
        recipient: Recipient,
        muteUntil: Long,
        silentOverView: Int
    ) {
        withContext(Dispatchers.IO) {
            DatabaseFactory.getRecipientDatabase(getApplication()).setMuted(
                recipient, muteUntil, silentOverView
            )
        }
    }

    /**
     * onResult is passed to the helper as its first argument, and the selection is copied into a
     * mutable list first.
     */
    fun pinUnpinSelectedItems(
        selectedThreads: List<ConversationListModel>,
        onResult: Boolean
    ) {
        launch {
            pinOrUnpinSelectedItems(onResult, selectedThreads.toMutableList(), this@ConversationListViewModel)
        }
    }

    /**
     * Counts pinned conversations on the IO dispatcher.
     */
    suspend fun getAllPinnedConversationCount(): Int {
        return withContext(Dispatchers.IO) {
            DatabaseFactory.getThreadDatabase(getApplication()).pinnedConversationListCount
        }
    }

    suspend fun pinSelectedItems(selectedThreads: List<ConversationListModel>) {
        withContext(Dispatchers.IO) {
            pinThreadsInDatabase(this@ConversationListViewModel, selectedThreads.toMutableList())
        }
    }

    suspend fun unpinSelectedItems(selectedThreads: List<ConversationListModel>) {
        withContext(Dispatchers.IO) {
            unpinSelectedItems(selectedThreads, this@ConversationListViewModel)
        }
    }

    fun markAllRead() {
        launch { markAllReadConversations() }
    }

    suspend fun markAllReadConversations() {
        withContext(Dispatchers.IO) {
            val conversations =
                DatabaseFactory.getThreadDatabase(getApplication()).setAllThreadsRead()
            MessageNotifier.updateNotification(getApplication())
            // If setAllThreadsRead returns null, the !! throws NullPointerException inside the
            // coroutine. It throws after the notification has already been updated.
            MarkReadReceiver.process(getApplication(), conversations!!)
        }
    }

    fun markSelectedItemsRead(selectedThreads: List<ConversationListModel>) {
        launch { markSelectedItemsReadConversations(selectedThreads) }
    }

    fun markSelectedItemsUnread(selectedThreads: List<ConversationListModel>) {
        launch { markSelectedItemsUnreadConversations(selectedThreads) }
    }

    fun addOrRemoveFavorite(selectedThreads: List<ConversationListModel>) {
        launch { addOrRemoveSelectedItemsFavorite(selectedThreads) }
    }

    /**
     * Runs on the calling thread. An empty selection returns (true, true), because all is true on
     * an empty list. Any exception is logged and returns (false, false).
     */
    fun itemsWithSameFavoriteType(selectedThreads: List<ConversationListModel>): Pair<Boolean, Boolean> {
        try {
            val threadDatabase = DatabaseFactory.getThreadDatabase(getApplication())

            // Check if all selected conversations are favorites
            val allFavorites = selectedThreads.all { threadDatabase.isFavorite(it.threadID) }

            // Check if all selected conversations are non-favorites
            val allNotFavorites = selectedThreads.all { !threadDatabase.isFavorite(it.threadID) }

            return Pair(allFavorites, allNotFavorites)
        } catch (e: Exception) {
            Log.w("ConversationListViewModel", e)
            return Pair(false, false)
        }
    }

    private suspend fun markSelectedItemsReadConversations(selectedThreads: List<ConversationListModel>) {
        withContext(Dispatchers.IO) {
            markSelectedItemsRead(this@ConversationListViewModel, selectedThreads.toMutableList())
        }
    }

    /**
     * Marks each selected thread unread with one database call per thread on the IO dispatcher.
     */
    private suspend fun markSelectedItemsUnreadConversations(selectedThreads: List<ConversationListModel>) {
        withContext(Dispatchers.IO) {

            val threadDatabase = DatabaseFactory.getThreadDatabase(
                getApplication()
            )
            for (threadRecord in selectedThreads) {
                threadDatabase.setUnread(null, threadRecord.threadID)
            }
        }
    }

    private suspend fun addOrRemoveSelectedItemsFavorite(selectedThreads: List<ConversationListModel>) {
        withContext(Dispatchers.IO) {
            // Check conditions and apply single operation
            try {
                val threadDatabase = DatabaseFactory.getThreadDatabase(getApplication())
                // An empty selection returns before any favorite query. A mixed selection is
                // neither favorited nor unfavorited.
                if (selectedThreads.isEmpty()) return@withContext

                // Check if all selected conversations are favorites
                val allFavorites =
                    selectedThreads.all { threadDatabase.isFavorite(it.threadID) }

                // Check if all selected conversations are non-favorites
                val allNotFavorites =
                    selectedThreads.all { !threadDatabase.isFavorite(it.threadID) }

                // Determine action based on conditions
                when {
                    allFavorites -> {
                        // All are favorites → UNFAVORITE operation
                        for (selectedThread in selectedThreads) {
                            threadDatabase.addOrRemoveFavorite(
                                null,
                                selectedThread.threadID,
                                0
                            ) // 0 = unfavorite
                        }
                    }

                    allNotFavorites -> {
                        // All are non-favorites → FAVORITE operation
                        for (selectedThread in selectedThreads) {
                            threadDatabase.addOrRemoveFavorite(
                                null,
                                selectedThread.threadID,
                                1
                            ) // 1 = favorite
                        }
                    }
                    // else: mixed state → IGNORE the operation
                }
            } catch (e: Exception) {
                Log.w("ConversationListViewModel", e)
            }
        }
    }

    /**
     * Runs synchronously on the calling thread. Each serialized address is resolved to a thread id
     * and then favorited. A null list does nothing.
     */
    fun addSelectedContactsToFavorites(contactsNamePhone: List<String>?) {
        val threadDatabase = DatabaseFactory.getThreadDatabase(getApplication())

        // Convert contact addresses to thread IDs inline
        val threadIds = mutableListOf<Long>()
        contactsNamePhone?.forEach { contact ->
            val address = Address.fromSerialized(contact)
            val threadId = threadDatabase.getThreadIdForAddress(address)
            threadIds.add(threadId)
        }

        // Add each contact to favorites
        threadIds.forEach { threadId ->
            threadDatabase.addOrRemoveFavorite(null, threadId, 1)
        }
    }

    companion object

}
