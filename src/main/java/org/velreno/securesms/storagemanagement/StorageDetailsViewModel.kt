/*
 * Drives the storage details screen for one conversation: start loads the recipient and
 * per-category counts through StorageDetailsRepository, user actions change private fields
 * (selection, selection mode, a cached favorite flag), and publish folds those fields into the
 * single StateFlow the UI collects. Navigation and toasts go through a buffered Channel instead,
 * so each collected effect is received once. Clearing runs as a chain of dialogs: ClearConfirm,
 * then Favorite if the conversation has favorites, then LeaveGroup when a group has everything
 * selected, ending in deleteSelectedTypes or leavePushGroup. Both show a Progress dialog, and
 * finishDeletion closes it and navigates back once, whichever of job events, the leave result or
 * user dismissal arrives first.
 */
package org.velreno.securesms.storagemanagement

import android.content.Context

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.receiveAsFlow
import kotlinx.coroutines.flow.update

import org.msb.vatan.R
import org.velreno.securesms.dependencies.ApplicationDependencies
import org.velreno.securesms.jobs.DeleteChatJob
import org.velreno.securesms.recipients.Recipient

/**
 * ViewModel for the per-conversation storage details screen: selection of storage categories,
 * the confirmation dialogs, and the grouped deletion flow.
 */
class StorageDetailsViewModel : ViewModel() {

    /**
     * Resolved from ApplicationDependencies on every read rather than kept in a field.
     */
    private val context: Context
        get() = ApplicationDependencies.getApplication()

    /**
     * Built during construction, so the application must already be available through
     * ApplicationDependencies when this ViewModel is created.
     */
    private val repository = StorageDetailsRepository(context)

    /**
     * Starts with no counts, nothing selected and selection mode off, so the UI has a state to
     * draw before start finishes loading.
     */
    private val _state = MutableStateFlow(StorageDetailsScreenState(uiState = buildStorageDetailsState(null, emptySet(), false)))
    val state: StateFlow<StorageDetailsScreenState> = _state.asStateFlow()

    /**
     * Buffered so that trySend from non-suspending methods can queue effects while no collector is
     * receiving.
     */
    private val _effects = Channel<StorageDetailsEffect>(Channel.BUFFERED)
    val effects: Flow<StorageDetailsEffect> = _effects.receiveAsFlow()

    /**
     * Set by start; the fields below are what publish turns into uiState, so they must change only
     * together with a publish call.
     */
    private var threadId: Long = 0
    private var recipient: Recipient? = null
    private var isGroupConversation: Boolean = false
    private var counts: StorageCounts? = null
    private var selection: Set<StorageDetailCategory> = emptySet()
    private var isSelectionMode: Boolean = false
    /**
     * Cached result of repository.hasFavorite; null means not yet known, and it is reset to null
     * after a return from review so the next check queries again.
     */
    private var hasFavorite: Boolean? = null
    private var reloadOnReturn: Boolean = false
    /**
     * The timer started by showProgress, kept so a later showProgress or finishDeletion can cancel
     * it.
     */
    private var progressWatchdog: Job? = null

    /** Loads the conversation's recipient and storage counts for [threadId]; runs only once. */
    fun start(threadId: Long) {
        // counts doubles as the loaded flag, so later calls do nothing once a load succeeded; if
        // the recipient lookup fails counts stays null and start can run again.
        if (counts != null) return
        this.threadId = threadId
        viewModelScope.launch {
            val loaded = repository.recipientFor(threadId)
            if (loaded == null) {
                _effects.trySend(StorageDetailsEffect.NavigateBack)
                return@launch
            }
            recipient = loaded
            isGroupConversation = loaded.isGroupRecipient
            // Assigned before publish so the rebuilt uiState includes the per-category numbers.
            counts = repository.loadCounts(threadId)
            _state.update { it.copy(toolbarTitle = loaded.toShortString()) }
            publish()
        }
    }

    // region header
    /** Reviews storage: opens the per-chat media overview for the current conversation. */
    fun onReviewStorageClick() {
        val loaded = recipient ?: return
        // Flag a recompute for when the user returns from the overview, in case media was
        // removed there.
        reloadOnReturn = true
        _effects.trySend(StorageDetailsEffect.OpenMediaOverview(loaded.address))
    }

    /** Re-syncs usage from the repository if we just returned from Review. */
    fun reloadIfReturnedFromReview() {
        // The flag is cleared before reloading so only the first return after a review triggers a
        // recompute.
        if (!reloadOnReturn) return
        reloadOnReturn = false
        viewModelScope.launch {
            counts = repository.loadCounts(threadId)
            hasFavorite = null // re-query favorites too in case media was removed
            publish()
        }
    }

    /** Enters selection mode, or asks to confirm clearing while already selecting. */
    fun onActionClick() {
        // The same action does two things: the first tap enters selection mode, a tap while
        // selecting opens ClearConfirm.
        if (!isSelectionMode) enterSelectionMode() else openDialog(StorageDetailsDialog.ClearConfirm)
    }
    // endregion

    // region selection + dialogs
    fun exitSelectionMode() {
        isSelectionMode = false
        selection = emptySet()
        publish()
    }
    fun toggleCategory(category: StorageDetailCategory, selected: Boolean) {
        // Set arithmetic makes repeated toggles harmless: adding a present category or removing an
        // absent one leaves the selection unchanged.
        selection = if (selected) selection + category else selection - category
        publish()
    }
    fun toggleAll(selected: Boolean) {
        // Select all takes only categories with a positive count, so empty categories never enter
        // the selection.
        selection = if (selected) availableCategories() else emptySet()
        publish()
    }

    /** Enters selection mode with every non-empty category included by default. */
    fun enterSelectionMode() {
        // Before counts are loaded there is nothing to select, so the call is ignored.
        if (counts == null) return
        isSelectionMode = true
        selection = availableCategories()
        publish()
        // Prefetch the favorites state for the clear confirmation.
        if (hasFavorite == null) {
            // Runs after publish so the screen updates at once; onClearConfirmed queries itself if
            // this has not finished yet.
            viewModelScope.launch { hasFavorite = repository.hasFavorite(threadId) }
        }
    }

    /**
     * Keeps entries whose statsOf count is positive: if only IMAGE and TEXT have items, the result
     * is {IMAGE, TEXT}. Empty before counts are loaded.
     */
    fun availableCategories(): Set<StorageDetailCategory> =
        counts?.let { c -> StorageDetailCategory.entries.filter { c.statsOf(it).count > 0 } }?.toSet() ?: emptySet()

    /** Closes the current dialog without taking any action. */
    fun onDismissDialog() {
        _state.update { it.copy(openDialog = null) }
    }

    /** Confirm point of ClearConfirm: asks about favorites first if the conversation has any. */
    fun onClearConfirmed() {
        viewModelScope.launch {
            // Uses the value prefetched by enterSelectionMode when present, otherwise queries and
            // caches it.
            val favorite = hasFavorite ?: repository.hasFavorite(threadId).also { hasFavorite = it }
            // With no favorites the question is skipped and deleteFavoriteToo is passed as true.
            if (favorite) openDialog(StorageDetailsDialog.Favorite) else forkOnGroupQuit(deleteFavoriteToo = true)
        }
    }

    /** Favorite answer → continue; the choice carries into the delete/leave step. */
    fun onFavoriteAnswer(deleteFavoriteToo: Boolean) = forkOnGroupQuit(deleteFavoriteToo)

    /** LeaveGroup answer; the favorites choice is read from the open LeaveGroup dialog. */
    fun onLeaveGroupAnswer(leaveGroup: Boolean) {
        // The favorites choice was stored in the LeaveGroup dialog by forkOnGroupQuit; if another
        // dialog is open it defaults to true.
        val pending = _state.value.openDialog as? StorageDetailsDialog.LeaveGroup
        val deleteFavoriteToo = pending?.deleteFavoriteToo ?: true
        // Staying in the group deletes with keepGroupThread true, which inserts a group update
        // placeholder before the delete jobs.
        if (leaveGroup) leavePushGroup() else deleteSelectedTypes(keepGroupThread = true, deleteFavoriteToo = deleteFavoriteToo)
    }

    /** In a group with everything selected, asks whether to leave the group as well. */
    fun forkOnGroupQuit(deleteFavoriteToo: Boolean) {
        // Leaving is offered only when the whole group conversation is selected; partial
        // selections go straight to deletion.
        if (isGroupConversation && _state.value.uiState.isEverythingSelected) {
            val loaded = recipient
            if (loaded == null) {
                onDismissDialog()
                _effects.trySend(StorageDetailsEffect.ShowToast(R.string.ConversationActivity_invalid_recipient))
                return
            }
            // deleteFavoriteToo travels inside the dialog so onLeaveGroupAnswer can read it back.
            openDialog(StorageDetailsDialog.LeaveGroup(loaded.isChannel, deleteFavoriteToo))
        } else {
            deleteSelectedTypes(keepGroupThread = false, deleteFavoriteToo = deleteFavoriteToo)
        }
    }

    /** Deletes the selected categories as queued jobs. */
    fun deleteSelectedTypes(keepGroupThread: Boolean, deleteFavoriteToo: Boolean) {
        // Captured before the coroutine starts, so later selection changes do not alter what gets
        // deleted.
        val snapshot = _state.value.uiState
        showProgress()
        viewModelScope.launch {
            // Everything selected deletes the whole thread in one job, skipping the placeholder
            // and the per-category jobs.
            if (snapshot.isEverythingSelected) {
                repository.enqueueDeleteThread(threadId, deleteFavoriteToo)
                return@launch
            }
            if (keepGroupThread) repository.insertGroupUpdatePlaceholder(recipient, threadId)
            if (StorageDetailCategory.TEXT in snapshot.selectedCategories) {
                repository.enqueueDeleteOnlyText(threadId, deleteFavoriteToo, keepGroupThread)
            }
            // TEXT maps to no media type, so a selection of only TEXT gives an empty set and no
            // media job.
            val mediaTypes = mediaTypesOf(snapshot.selectedCategories)
            if (mediaTypes.isNotEmpty()) {
                repository.enqueueDeleteForTypes(threadId, deleteFavoriteToo, mediaTypes)
            }
        }
    }

    /** Media-type filters for the selected categories; TEXT has none and is enqueued separately. */
    fun mediaTypesOf(selected: Set<StorageDetailCategory>): Set<String> =
        selected.mapNotNull {
            when (it) {
                StorageDetailCategory.IMAGE -> "image/*"
                StorageDetailCategory.VIDEO -> "video/*"
                StorageDetailCategory.AUDIO -> "audio/*"
                StorageDetailCategory.LOCATION -> "location"
                StorageDetailCategory.DOCUMENT -> "application/unknown"
                StorageDetailCategory.CONTACT -> "contact"
                StorageDetailCategory.TEXT -> null
            }
        }.toSet()

    /** Deletion progress; closes the dialog once the job finishes. */
    fun onDeleteChatEvent(event: DeleteChatJob.DeleteChatEvent) {
        // An event with threadId -1 is accepted as well as one for the current thread; others are
        // ignored.
        if (event.threadId == -1L || event.threadId == threadId) {
            // Events arriving while no Progress dialog is open are dropped.
            val progress = _state.value.openDialog as? StorageDetailsDialog.Progress ?: return
            // Integer percentage: currentSize 30 of totalSize 120 gives 3000 / 120 = 25.
            // finishProcess or a zero totalSize yields 100, so the division never runs with a zero
            // divisor.
            val percent = if (event.finishProcess || event.totalSize == 0) 100 else (event.currentSize * 100 / event.totalSize)
            // canDismiss is carried over so a dialog already made dismissible by the watchdog
            // stays so.
            _state.update { it.copy(openDialog = StorageDetailsDialog.Progress(percent, progress.canDismiss)) }
            // Also finishes when the previous percent had already reached 100.
            if (percent >= 100 || progress.percent >= 100) {
                finishDeletion()
            }
        }
    }
    // endregion

    // region leave group + progress
    fun openDialog(dialog: StorageDetailsDialog) {
        _state.update { it.copy(openDialog = dialog) }
    }

    fun publish() {
        // rebuild derives the whole uiState from counts, selection and isSelectionMode, so the UI
        // sees changes to those fields only after this runs.
        _state.update { it.copy(uiState = rebuild()) }
    }

    fun showProgress() {
        // Replaces whatever dialog is open with Progress at 0 percent.
        _state.update { it.copy(openDialog = StorageDetailsDialog.Progress(0)) }
        // Do not leave the user trapped if the deletion job never reports: after the timeout,
        // the progress dialog becomes dismissible even though the deletion keeps running.
        progressWatchdog?.cancel()
        progressWatchdog = viewModelScope.launch {
            delay(15_000)
            _state.update { s ->
                val progress = s.openDialog as? StorageDetailsDialog.Progress ?: return@update s
                s.copy(openDialog = progress.copy(canDismiss = true))
            }
        }
    }

    /** Leaves the push group, then finishes the deletion on success. */
    fun leavePushGroup() {
        val loaded = recipient ?: return
        showProgress()
        viewModelScope.launch {
            // Last-admin status is read before leaving and passed to StorageGroupLeaver.leave,
            // which runs on the IO dispatcher.
            val lastAdmin = repository.isLastGroupAdmin(loaded, isGroupConversation)
            val result = withContext(Dispatchers.IO) {
                StorageGroupLeaver.leave(context, loaded, threadId, lastAdmin)
            }
            when (result) {
                GroupLeaveResult.Completed -> finishDeletion()
                GroupLeaveResult.AwaitingSendJob -> Unit // finishDeletion runs when the delete job completes
                // On failure the progress dialog closes and the user stays on the screen with a
                // toast.
                GroupLeaveResult.Failed -> {
                    onDismissDialog()
                    _effects.trySend(StorageDetailsEffect.ShowToast(R.string.ConversationActivity_error_leaving_group))
                }
            }
        }
    }

    /** Exits once the user dismisses the progress dialog. */
    fun onProgressDismissed() {
        // Reachable once the watchdog made the dialog dismissible; deletion jobs may still be
        // running.
        finishDeletion()
    }

    /**
     * Set once by finishDeletion and never reset in this class.
     */
    private var deletionFinished = false

    /**
     * Deletion is done: close the dialog and navigate back. Guarded so that repeated calls
     * from the different emitters act only once.
     */
    fun finishDeletion() {
        if (deletionFinished) return
        deletionFinished = true
        // Stops the watchdog so it cannot later make a closed dialog dismissible.
        progressWatchdog?.cancel()
        progressWatchdog = null
        onDismissDialog()
        _effects.trySend(StorageDetailsEffect.NavigateBack)
    }

    fun rebuild(): StorageDetailsUiState = buildStorageDetailsState(counts, selection, isSelectionMode)
    // endregion

    companion object
}
