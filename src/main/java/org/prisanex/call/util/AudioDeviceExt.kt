package org.prisanex.call.util

import androidx.annotation.DrawableRes
import com.twilio.audioswitch.AudioDevice
import org.prisanex.call.R

/** The icon of the audio button in the call controls for the device calls play through. */
@DrawableRes
fun getDeviceIconForCallControlHub(device: AudioDevice?): Int = when (device) {
    is AudioDevice.BluetoothHeadset -> R.drawable.ic_call_bluetooth
    is AudioDevice.WiredHeadset -> R.drawable.ic_call_headset
    is AudioDevice.Speakerphone -> R.drawable.ic_call_speaker
    else -> R.drawable.ic_call_earpiece
}

/** The icon of a device in the audio device menu. */
@DrawableRes
fun getDeviceIconForDropdownItem(device: AudioDevice): Int = getDeviceIconForCallControlHub(device)

/** The name of a device in the audio device menu: the name the system gives it. */
fun getDeviceNameForDropdownItem(device: AudioDevice): String = device.name
