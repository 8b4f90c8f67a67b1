/*
 * Where the push-to-talk audio stands: not in a channel (IDLE), in one and silent (READY), waiting
 * for the audio route before talking (ARMING), or talking with the microphone open (LIVE).
 */
package org.velreno.securesms.ptt.audio

enum class PttAudioState {
    IDLE,
    READY,
    ARMING,
    LIVE
}
