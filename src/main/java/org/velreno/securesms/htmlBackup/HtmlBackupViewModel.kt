/*
 * Keeps the backup state in a LiveData that observers read, and replaces the whole snapshot with a
 * copy on every change. Selection methods (flags, addresses, next) assign the value directly, so
 * they must run on the main thread. Progress and status setters post a transform to the main
 * looper instead. Each transform applies to whatever state is current when it runs, so earlier
 * direct changes are kept.
 */
package org.velreno.securesms.htmlBackup

import android.os.Handler
import android.os.Looper
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

class HtmlBackupViewModel : ViewModel() {

    private val _state = MutableLiveData(HtmlBackupState())
    val state: LiveData<HtmlBackupState> = _state

    private val mainHandler = Handler(Looper.getMainLooper())

    /**
     * The lambda reads _state.value only when it runs, so queued updates build on each other:
     * setStatus(2) followed by setExportedChatsCount(5) ends with both values set.
     */
    private fun postUpdate(transform: (HtmlBackupState) -> HtmlBackupState) {
        mainHandler.post { _state.value = _state.value?.let(transform) }
    }

    fun triggerNext() {
        _state.value = _state.value?.copy(onNextClicked = true)
    }

    fun setEventData(value: Boolean) {
        // May be called off the main thread; the copy is built later on the main thread from the
        // latest state.
        postUpdate { it.copy(eventData = value) }
    }

    fun setStatus(status: Int) {
        postUpdate { it.copy(status = status) }
    }

    fun setTotalChatsCount(totalChatsCount: Int) {
        postUpdate { it.copy(totalChatsCount = totalChatsCount) }
    }

    fun setExportedChatsCount(exportedChatsCount: Int) {
        postUpdate { it.copy(exportedChatsCount = exportedChatsCount) }
    }

    fun setTotalMessagesCount(totalMessagesCount: Int) {
        postUpdate { it.copy(totalMessagesCount = totalMessagesCount) }
    }

    fun setExportedMessagesCount(exportedMessagesCount: Int) {
        postUpdate { it.copy(exportedMessagesCount = exportedMessagesCount) }
    }

    fun setChatsName(value: String) {
        postUpdate { it.copy(chatsName = value) }
    }

    /**
     * Keeps the list free of duplicates in insertion order: [a] plus b gives [a, b], while adding
     * a again changes nothing and notifies no observer.
     */
    fun addAddress(number: String) {
        val currentState = _state.value ?: HtmlBackupState()
        if (!currentState.address.contains(number)) {
            _state.value = currentState.copy(address = currentState.address + number)
        }
    }

    /**
     * List minus removes the first match, which is the only match when addresses come from
     * addAddress. An absent number leaves the state and observers untouched.
     */
    fun removeAddress(number: String) {
        val currentState = _state.value ?: HtmlBackupState()
        if (currentState.address.contains(number)) {
            _state.value = currentState.copy(address = currentState.address - number)
        }
    }

    fun setIsMessage(value: Boolean) {
        _state.value = _state.value?.copy(isMessage = value)
    }

    fun setIsImage(value: Boolean) {
        _state.value = _state.value?.copy(isImage = value)
    }

    fun setIsVideo(value: Boolean) {
        _state.value = _state.value?.copy(isVideo = value)
    }

    fun setIsAudio(value: Boolean) {
        _state.value = _state.value?.copy(isAudio = value)
    }

    fun setIsDocument(value: Boolean) {
        _state.value = _state.value?.copy(isDocument = value)
    }

    // Function to select all media types
    fun selectAllMedia() {
        // A single copy gives observers one emission with all five flags set, rather than five
        // partial ones.
        _state.value = _state.value?.copy(
            isMessage = true,
            isImage = true,
            isVideo = true,
            isAudio = true,
            isDocument = true
        )
    }

    // Function to deselect all media types
    fun deselectAllMedia() {
        _state.value = _state.value?.copy(
            isMessage = false,
            isImage = false,
            isVideo = false,
            isAudio = false,
            isDocument = false
        )
    }

}
