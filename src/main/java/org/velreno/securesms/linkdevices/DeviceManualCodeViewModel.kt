/*
 * Drives the manual link-code screen, where state holds the current code and a creating flag and
 * effects carry one-off events. On start, any saved code is shown and its password is set as the
 * encryption code on the shared ManualLinkDeviceManagement instance. Creating a code keeps the
 * previous one if the repository returns null.
 */
package org.velreno.securesms.linkdevices

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.receiveAsFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import org.velreno.securesms.qr.LinkDevicesCodeListener
import org.velreno.securesms.qr.ManualLinkDeviceManagement

/**
 * Gestiona el ciclo de vida del código manual para vincular dispositivos: carga el existente al abrir, permite crear uno nuevo y registra/desregistra el listener que recibe los datos del QR. El listener se suscribe en `onResumed` y se retira en `onPaused`.
 */
class DeviceManualCodeViewModel : ViewModel() {

  private val repository = LinkedDevicesRepository()

  private val _state = MutableStateFlow(DeviceManualCodeUiState())
  val state: StateFlow<DeviceManualCodeUiState> = _state.asStateFlow()

  private val _effects = Channel<DeviceManualCodeEffect>(Channel.BUFFERED)
  val effects: Flow<DeviceManualCodeEffect> = _effects.receiveAsFlow()

  /**
   * Built once, so the same instance is registered on every resume; null or empty links are
   * ignored.
   */
  private val listener =
    LinkDevicesCodeListener { sgntLink: String? ->
      if (!sgntLink.isNullOrEmpty()) {
        _effects.trySend(DeviceManualCodeEffect.OpenLink(sgntLink))
      }
    }

  init {
    viewModelScope.launch {
      repository.savedManualCode()?.let { saved ->
        ManualLinkDeviceManagement.getInstance().setEncryptionCode(saved.password)
        _state.update { it.copy(manualCode = saved) }
      }
    }
  }

  fun onCreateClick() {
    // Ignores clicks while a create is still in flight.
    if (_state.value.creating) return
    _state.update { it.copy(creating = true) }
    viewModelScope.launch {
      val created = repository.createManualCode()
      _state.update {
        // A null result keeps the previous code, and CreateFailed is sent only after the creating
        // flag is cleared.
        it.copy(creating = false, manualCode = created ?: it.manualCode)
      }
      if (created == null) _effects.send(DeviceManualCodeEffect.CreateFailed)
    }
  }

  fun onResumed() {
    ManualLinkDeviceManagement.getInstance().setManualLinkDevicesListener(listener)
  }

  fun onPaused() {
    ManualLinkDeviceManagement.getInstance().setManualLinkDevicesListener(null)
  }

  /**
   * Unregisters the listener so the shared instance does not keep calling into a cleared view
   * model.
   */
  override fun onCleared() {
    onPaused()
  }
}
