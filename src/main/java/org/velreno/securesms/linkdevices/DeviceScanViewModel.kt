/*
 * The QR scan screen's state: whether the camera may be used, and the scanned link, handed on once
 * per visit of the screen (the scanner keeps reporting the code while it stays in view).
 */
package org.velreno.securesms.linkdevices

import androidx.lifecycle.ViewModel
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.receiveAsFlow

class DeviceScanViewModel : ViewModel() {

  private val _cameraGranted = MutableStateFlow(false)
  val cameraGranted: StateFlow<Boolean> = _cameraGranted.asStateFlow()

  private val _effects = Channel<String>(Channel.BUFFERED)
  val effects: Flow<String> = _effects.receiveAsFlow()

  private var handled = false

  fun onCameraGranted() {
    _cameraGranted.value = true
  }

  /** Back on screen: the next code scanned is handed on again. */
  fun onResumed() {
    handled = false
  }

  fun onQrData(data: String) {
    if (handled) return
    handled = true
    _effects.trySend(data)
  }
}
