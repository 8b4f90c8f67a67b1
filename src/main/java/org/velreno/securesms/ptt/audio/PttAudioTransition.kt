/*
 * Pairs an audio snapshot with a list of actions, kept in list order.
 */
package org.velreno.securesms.ptt.audio

data class PttAudioTransition(
    val snapshot: PttAudioSnapshot,
    val actions: List<PttAudioAction>
)
