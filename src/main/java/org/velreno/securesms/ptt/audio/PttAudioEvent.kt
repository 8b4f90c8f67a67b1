/*
 * What can happen to a push-to-talk audio session: the channel joined or left, the talk button,
 * remote speakers, the audio route's answers and the two timers.
 */
package org.velreno.securesms.ptt.audio

sealed class PttAudioEvent {
    data object ChannelJoined : PttAudioEvent()
    data object ChannelLeft : PttAudioEvent()
    data object PttPressed : PttAudioEvent()
    data object PttReleased : PttAudioEvent()
    data object RemoteSpeakingStarted : PttAudioEvent()
    data object RemoteSpeakingStopped : PttAudioEvent()
    data object RouteReady : PttAudioEvent()
    data object RouteFailed : PttAudioEvent()
    data object FocusLost : PttAudioEvent()
    data object ArmingTimeout : PttAudioEvent()
    data object LingerExpired : PttAudioEvent()
}
