/*
 * A sealed set of audio actions: acquire or release the route, toggle the mic, play a beep, and
 * start or cancel lingering.
 */
package org.velreno.securesms.ptt.audio

sealed class PttAudioAction {
    object AcquireRoute : PttAudioAction()
    object ReleaseRoute : PttAudioAction()
    data class SetMicEnabled(val enabled: Boolean) : PttAudioAction()
    object PlayBeep : PttAudioAction()
    object StartLinger : PttAudioAction()
    object CancelLinger : PttAudioAction()
}
