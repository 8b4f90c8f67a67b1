/*
 * Keeps the linked-devices screen state in a StateFlow and sends one-off events such as navigation
 * or an unlink failure through a buffered channel read as a flow. refresh loads the environment
 * from the repository and maps it to screen content, and the dialog actions only change the dialog
 * field. Confirming an unlink removes the device and then calls refresh, so the list is reloaded
 * whether or not removal worked. The encryption code is primed once when the view model is
 * created.
 */
package org.velreno.securesms.linkdevices

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.receiveAsFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

class DeviceListViewModel : ViewModel() {

  /**
   * Holds the running load so that each refresh cancels the previous one and only the latest
   * result reaches state.
   */
  private var loadJob: Job? = null

  private val repository = LinkedDevicesRepository()

  private val _state = MutableStateFlow(DeviceListUiState())
  val state: StateFlow<DeviceListUiState> = _state.asStateFlow()

  private val _effects = Channel<DeviceListEffect>(Channel.BUFFERED)
  val effects: Flow<DeviceListEffect> = _effects.receiveAsFlow()

  init {
    viewModelScope.launch { repository.primeEncryptionCode() }
  }

  fun refresh() {
    loadJob?.cancel()
    loadJob = viewModelScope.launch {
      // Content that is already loaded stays on screen during a reload instead of being replaced
      // by the loading state.
      if (_state.value.content !is DeviceListContent.Loaded) {
        _state.update { it.copy(content = DeviceListContent.Loading) }
      }

      val environment = repository.loadEnvironment()
      val content = buildDeviceListState(environment)

      // A failed load clears any open dialog, while any other result keeps the dialog that was
      // open.
      _state.update { current ->
        current.copy(
          content = content,
          dialog = if (content is DeviceListContent.Failed) null else current.dialog
        )
      }
    }
  }

  fun onConnectClick() {
    _state.update { it.copy(dialog = DeviceListDialog.LinkMethod) }
  }

  fun onMethodQr() {
    onDismissDialog()
    _effects.trySend(DeviceListEffect.OpenScan)
  }

  fun onMethodCode() {
    onDismissDialog()
    _effects.trySend(DeviceListEffect.OpenManualCode)
  }

  fun onUnlinkClick(row: DeviceRow) {
    _state.update { it.copy(dialog = DeviceListDialog.ConfirmUnlink(row)) }
  }

  fun onConfirmUnlink() {
    // Acts only while the confirm dialog is open and takes the row from it, and the unlinking flag
    // blocks a second removal while one is running.
    val row = (_state.value.dialog as? DeviceListDialog.ConfirmUnlink)?.row ?: return
    if (_state.value.unlinking) return
    _state.update { it.copy(dialog = null, unlinking = true) }
    viewModelScope.launch {
      val ok = repository.removeDevice(row.id)
      _state.update { it.copy(unlinking = false) }
      if (!ok) _effects.send(DeviceListEffect.UnlinkFailed)
      refresh()
    }
  }

  fun onLoadFailedDismiss() {
    _effects.trySend(DeviceListEffect.Close)
  }

  fun onHelpClick() {
    // The help dialog opens only when the state reports devices, so otherwise the click does
    // nothing.
    if (_state.value.hasDevices) _state.update { it.copy(dialog = DeviceListDialog.Help) }
  }

  fun onDismissDialog() {
    _state.update { it.copy(dialog = null) }
  }
}
