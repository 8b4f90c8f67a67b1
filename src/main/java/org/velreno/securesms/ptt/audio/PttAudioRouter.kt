/*
 * The push-to-talk audio route: it lists the outputs and keeps a chosen one, and on acquire takes
 * audio focus for voice communication and routes to that output, answering through its listener
 * (ready, failed, focus lost later). Its callbacks and work go through the session's post, so
 * they run on the session's thread.
 */
package org.velreno.securesms.ptt.audio

import android.content.Context
import android.media.AudioAttributes
import android.media.AudioDeviceCallback
import android.media.AudioDeviceInfo
import android.media.AudioFocusRequest
import android.media.AudioManager
import android.os.Build

internal class PttAudioRouter(
    context: Context,
    private val listener: Listener,
    private val post: (() -> Unit) -> Unit
) {

    interface Listener {
        fun onRouteReady()
        fun onRouteFailed()
        fun onFocusLost()
        fun onDevicesChanged(devices: List<PttAudioDevice>, selected: PttAudioDevice?)
    }

    private val audioManager = context.getSystemService(Context.AUDIO_SERVICE) as AudioManager
    private var focusRequest: AudioFocusRequest? = null
    private var started = false

    @Volatile
    var availableDevices: List<PttAudioDevice> = emptyList()
        private set

    @Volatile
    var selectedDevice: PttAudioDevice? = null
        private set

    private val deviceCallback = object : AudioDeviceCallback() {
        override fun onAudioDevicesAdded(addedDevices: Array<out AudioDeviceInfo>) = post { refreshDevices() }
        override fun onAudioDevicesRemoved(removedDevices: Array<out AudioDeviceInfo>) = post { refreshDevices() }
    }

    private val focusListener = AudioManager.OnAudioFocusChangeListener { change ->
        if (change == AudioManager.AUDIOFOCUS_LOSS || change == AudioManager.AUDIOFOCUS_LOSS_TRANSIENT) {
            post { listener.onFocusLost() }
        }
    }

    fun start() {
        if (started) return
        started = true
        audioManager.registerAudioDeviceCallback(deviceCallback, null)
        refreshDevices()
    }

    fun stop() {
        if (!started) return
        started = false
        release()
        audioManager.unregisterAudioDeviceCallback(deviceCallback)
    }

    /** Takes focus and routes to the chosen output; the listener hears whether it worked. */
    fun acquire() {
        val request = AudioFocusRequest.Builder(AudioManager.AUDIOFOCUS_GAIN_TRANSIENT)
            .setAudioAttributes(AudioAttributes.Builder()
                .setUsage(AudioAttributes.USAGE_VOICE_COMMUNICATION)
                .setContentType(AudioAttributes.CONTENT_TYPE_SPEECH)
                .build())
            .setOnAudioFocusChangeListener(focusListener)
            .build()
        focusRequest = request
        if (audioManager.requestAudioFocus(request) != AudioManager.AUDIOFOCUS_REQUEST_GRANTED) {
            focusRequest = null
            post { listener.onRouteFailed() }
            return
        }
        audioManager.mode = AudioManager.MODE_IN_COMMUNICATION
        applyRoute()
        post { listener.onRouteReady() }
    }

    fun release() {
        val request = focusRequest ?: return
        focusRequest = null
        audioManager.abandonAudioFocusRequest(request)
        if (Build.VERSION.SDK_INT >= 31) audioManager.clearCommunicationDevice()
        audioManager.mode = AudioManager.MODE_NORMAL
    }

    /** Chooses an output; null goes back to the preferred one. Applied at once while the route is held. */
    fun selectDevice(device: PttAudioDevice?) {
        selectedDevice = device?.takeIf { it in availableDevices } ?: preferred(availableDevices)
        if (focusRequest != null) applyRoute()
        listener.onDevicesChanged(availableDevices, selectedDevice)
    }

    fun preferredOutputDeviceInfo(): AudioDeviceInfo? {
        val selected = selectedDevice ?: return null
        return audioManager.getDevices(AudioManager.GET_DEVICES_OUTPUTS).firstOrNull { it.id == selected.id }
    }

    private fun applyRoute() {
        val info = preferredOutputDeviceInfo()
        if (Build.VERSION.SDK_INT >= 31) {
            if (info != null) audioManager.setCommunicationDevice(info) else audioManager.clearCommunicationDevice()
        } else {
            @Suppress("DEPRECATION")
            audioManager.isSpeakerphoneOn = selectedDevice?.kind == PttAudioDevice.Kind.SPEAKER
        }
    }

    private fun refreshDevices() {
        val devices = audioManager.getDevices(AudioManager.GET_DEVICES_OUTPUTS)
            .map { PttAudioDevice.from(it) }
            .filter { it.kind != PttAudioDevice.Kind.OTHER }
        availableDevices = devices
        if (selectedDevice !in devices) {
            selectedDevice = preferred(devices)
            if (focusRequest != null) applyRoute()
        }
        listener.onDevicesChanged(devices, selectedDevice)
    }

    /** Bluetooth, then a wired headset, then the speaker, then the earpiece. */
    private fun preferred(devices: List<PttAudioDevice>): PttAudioDevice? =
        listOf(PttAudioDevice.Kind.BLUETOOTH, PttAudioDevice.Kind.WIRED_HEADSET, PttAudioDevice.Kind.SPEAKER, PttAudioDevice.Kind.EARPIECE)
            .firstNotNullOfOrNull { kind -> devices.firstOrNull { it.kind == kind } }
}
