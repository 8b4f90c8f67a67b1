package org.prisanex.call.telecom

import android.app.Application
import com.twilio.audioswitch.AudioDevice
import io.livekit.android.audio.AudioSwitchHandler
import org.prisanex.call.ActiveCallRoom
import org.prisanex.call.logging.Log

/**
 * Keeps the one call this device is in (its room, whether it is answered and connected) and
 * routes its audio: a request for another room than the current call's is refused.
 */
object CallConflictManager {

    private const val TAG = "CallConflictManager"

    data class TrackedCall(val roomId: String, val callerName: String, val isAccepted: Boolean, val isConnected: Boolean)

    @Volatile
    var currentCall: TrackedCall? = null
        private set

    @Synchronized
    fun notifyCallStarted(application: Application, roomId: String, callerName: String, isAccepted: Boolean) {
        currentCall?.takeIf { it.roomId != roomId }?.let { Log.w(TAG, "[CALL] Call ${it.roomId} replaced by $roomId") }
        currentCall = TrackedCall(roomId, callerName, isAccepted, false)
    }

    @Synchronized
    fun notifyCallConnected(roomId: String) {
        currentCall = currentCall?.let { if (it.roomId == roomId) it.copy(isAccepted = true, isConnected = true) else it }
    }

    @Synchronized
    fun notifyCallEnded(roomId: String) {
        if (currentCall?.roomId == roomId) currentCall = null
    }

    /** Whether a call other than [roomId] holds the device. */
    fun isInOtherCall(roomId: String): Boolean = currentCall?.let { it.roomId != roomId } ?: false

    fun requestAudioRoute(roomId: String, device: AudioDevice): Boolean {
        if (currentCall?.roomId != roomId) return false
        val handler = ActiveCallRoom.getAudioSwitchHandler() ?: return false
        if (handler.selectedAudioDevice != device) handler.selectDevice(device)
        return true
    }

    /** A ringing call plays through the speaker unless a headset is there. */
    fun requestIncomingRingerAudioRoute(roomId: String): Boolean {
        if (currentCall?.roomId != roomId) return false
        val handler: AudioSwitchHandler = ActiveCallRoom.getAudioSwitchHandler() ?: return false
        val devices = handler.availableAudioDevices
        val device = devices.firstOrNull { it is AudioDevice.BluetoothHeadset || it is AudioDevice.WiredHeadset }
            ?: devices.firstOrNull { it is AudioDevice.Speakerphone }
            ?: return false
        handler.selectDevice(device)
        return true
    }
}
