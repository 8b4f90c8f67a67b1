/*
 * Immutable push-to-talk audio state; by default it is IDLE with all three flags false.
 */
package org.velreno.securesms.ptt.audio

data class PttAudioSnapshot(
    val state: PttAudioState = PttAudioState.IDLE,
    val transmitting: Boolean = false,
    val remoteSpeaking: Boolean = false,
    val lingering: Boolean = false
)
