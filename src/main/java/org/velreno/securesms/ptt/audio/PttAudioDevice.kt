/*
 * An audio output a push-to-talk session can be routed to, as the platform lists it.
 */
package org.velreno.securesms.ptt.audio

import android.media.AudioDeviceInfo

data class PttAudioDevice(
    val id: Int,
    val name: String,
    val kind: Kind
) {
    enum class Kind { EARPIECE, SPEAKER, WIRED_HEADSET, BLUETOOTH, OTHER }

    companion object {
        /**
         * A device with no product name gets an empty name instead of null.
         */
        fun from(info: AudioDeviceInfo): PttAudioDevice = PttAudioDevice(info.id, info.productName?.toString().orEmpty(), kindOf(info.type))

        fun kindOf(type: Int): Kind = when (type) {
            AudioDeviceInfo.TYPE_BUILTIN_EARPIECE -> Kind.EARPIECE
            AudioDeviceInfo.TYPE_BUILTIN_SPEAKER -> Kind.SPEAKER
            // Wired headsets, wired headphones and USB headsets all become WIRED_HEADSET.
            AudioDeviceInfo.TYPE_WIRED_HEADSET, AudioDeviceInfo.TYPE_WIRED_HEADPHONES, AudioDeviceInfo.TYPE_USB_HEADSET -> Kind.WIRED_HEADSET
            AudioDeviceInfo.TYPE_BLUETOOTH_SCO -> Kind.BLUETOOTH
            // A2DP is counted as OTHER, like unknown types, and PttAudioRouter.refreshDevices
            // drops OTHER, so only SCO Bluetooth outputs can be chosen.
            AudioDeviceInfo.TYPE_BLUETOOTH_A2DP -> Kind.OTHER
            else -> Kind.OTHER
        }
    }
}
