package org.velreno.securesms.htmlBackup

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

class HtmlBackupViewModel : ViewModel() {

    /**
     * Starts from defaults so value is non-null before any setter runs.
     */
    private val _state = MutableLiveData(HtmlBackupState())
    val state: LiveData<HtmlBackupState> = _state

    fun triggerNext() {
        // Assigning value requires the main thread and notifies observers at once.
        _state.value = _state.value?.copy(onNextClicked = true)
    }

    fun setEventData(value: Boolean) {
        // postValue may be called off the main thread; the copy is built now but delivered later
        // on the main thread.
        _state.postValue(_state.value?.copy(eventData = value))
    }

    fun setStatus(status: Int) {
        _state.postValue(_state.value?.copy(status = status))
    }

    fun setTotalChatsCount(totalChatsCount: Int) {
        _state.postValue(_state.value?.copy(totalChatsCount = totalChatsCount))
    }

    fun setExportedChatsCount(exportedChatsCount: Int) {
        _state.postValue(_state.value?.copy(exportedChatsCount = exportedChatsCount))
    }

    fun setTotalMessagesCount(totalMessagesCount: Int) {
        _state.postValue(_state.value?.copy(totalMessagesCount = totalMessagesCount))
    }

    fun setExportedMessagesCount(exportedMessagesCount: Int) {
        _state.postValue(_state.value?.copy(exportedMessagesCount = exportedMessagesCount))
    }

    fun setChatsName(value: String) {
        _state.postValue(_state.value?.copy(chatsName = value))
    }

    fun addAddress(number: String) {
        val currentState = _state.value ?: HtmlBackupState()
        // Duplicate numbers are ignored, so no update is emitted when the number is already
        // present.
        if (!currentState.address.contains(number)) {
            _state.value = currentState.copy(address = currentState.address + number)
        }
    }

    fun removeAddress(number: String) {
        val currentState = _state.value ?: HtmlBackupState()
        // An absent number emits nothing; minus drops only the first matching entry.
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
        // Messages are included with the media flags, so all five switch together.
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
