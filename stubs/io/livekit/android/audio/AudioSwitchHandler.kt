// Stand-in for the LiveKit SDK's audio handlers. AudioSwitchHandler hands on to Twilio's
// AudioSwitch (the library the SDK uses): it lists the audio devices, selects one and routes the
// call's audio to it, with the preferred order, audio mode and routing flag the app sets.
package io.livekit.android.audio

import android.content.Context
import android.media.AudioManager
import com.twilio.audioswitch.AudioDevice
import com.twilio.audioswitch.AudioSwitch

/** Starts and stops the audio routing of a room. */
interface AudioHandler {
    fun start()

    fun stop()
}

class AudioSwitchHandler(private val context: Context) : AudioHandler {

    private var audioSwitch: AudioSwitch? = null
    private var preferredDeviceList: List<Class<out AudioDevice>>? = null
    private var audioMode = AudioManager.MODE_IN_COMMUNICATION
    private var forceHandleAudioRouting = false

    var availableAudioDevices: List<AudioDevice> = emptyList()
        private set
    var selectedAudioDevice: AudioDevice? = null
        private set

    /** Called whenever the device list or the selected device changes. */
    var audioDeviceChangeListener: ((List<AudioDevice>, AudioDevice?) -> Unit)? = null

    fun setPreferredDeviceList(list: List<Class<out AudioDevice>>) {
        preferredDeviceList = list
    }

    fun setAudioMode(mode: Int) {
        audioMode = mode
    }

    fun setForceHandleAudioRouting(force: Boolean) {
        forceHandleAudioRouting = force
    }

    @Synchronized
    override fun start() {
        if (audioSwitch != null) return
        val switch = preferredDeviceList?.let { AudioSwitch(context, null, false, {}, it) } ?: AudioSwitch(context)
        audioSwitch = switch
        switch.start { devices, selected ->
            availableAudioDevices = devices
            selectedAudioDevice = selected
            audioDeviceChangeListener?.invoke(devices, selected)
        }
        switch.activate()
        if (forceHandleAudioRouting) {
            (context.getSystemService(Context.AUDIO_SERVICE) as AudioManager).mode = audioMode
        }
    }

    @Synchronized
    override fun stop() {
        audioSwitch?.stop()
        audioSwitch = null
    }

    fun selectDevice(audioDevice: AudioDevice?) {
        audioSwitch?.selectDevice(audioDevice)
        selectedAudioDevice = audioSwitch?.selectedAudioDevice ?: audioDevice
        audioDeviceChangeListener?.invoke(availableAudioDevices, selectedAudioDevice)
    }
}
