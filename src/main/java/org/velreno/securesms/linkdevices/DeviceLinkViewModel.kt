/*
 * Runs one device-link request using the "data" value from saved state. It exposes whether a
 * request is running as a StateFlow and each outcome as a one-shot event. onLinkClick raises the
 * linking flag, calls the repository on viewModelScope, then clears the flag and sends the result.
 */
package org.velreno.securesms.linkdevices

import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.receiveAsFlow
import kotlinx.coroutines.launch

class DeviceLinkViewModel(savedStateHandle: SavedStateHandle) : ViewModel() {
    private val repository = LinkedDevicesRepository()
    /**
     * Read once at construction; a missing "data" entry falls back to the default.
     */
    private val data: String = savedStateHandle["data"] ?: ""

    private val _linking = MutableStateFlow(false)
    val linking: StateFlow<Boolean> = _linking.asStateFlow()

    /**
     * Buffered, so results sent while nothing is collecting are kept until a collector resumes.
     * receiveAsFlow hands each result to only one collector.
     */
    private val _effects = Channel<LinkResult>(Channel.BUFFERED)
    val effects: Flow<LinkResult> = _effects.receiveAsFlow()

    fun onLinkClick() {
        // Returns early while a request is running, so repeated taps do not start overlapping link
        // attempts.
        if (_linking.value) return
        _linking.value = true
        viewModelScope.launch {
            val result = repository.linkDevice(data)
            // Cleared before sending, so the progress dialog is gone when the result is handled.
            _linking.value = false
            _effects.send(result)
        }
    }
}
