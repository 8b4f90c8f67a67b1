package org.prisanex.call.hardware

/**
 * The device side of a call the app keeps (the system's call, its ringer and audio focus).
 */
interface CallHardwareProvider {
    fun startCallIncomingRingAudio()

    fun startCommunication()

    fun endCall()
}
