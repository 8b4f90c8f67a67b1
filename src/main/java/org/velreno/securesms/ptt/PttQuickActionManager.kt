/*
 * Bridges the push-to-talk room state held in PTTCurrentRoom to quick-action UI and turns user
 * actions into side effects on that room. Observers receive the shared speaker, silence and
 * yield-event objects directly, plus LiveData derived from roomInfo. Each action reads
 * roomInfo.value when it is called and does nothing if no room is set. Talking actions send an
 * encrypted speaking message on a shared IO scope and then switch the local microphone.
 */
package org.velreno.securesms.ptt

import android.content.Context
import android.content.Intent
import android.media.AudioAttributes
import android.media.AudioManager
import android.media.MediaPlayer
import android.os.Build
import android.os.VibrationEffect
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.map
import androidx.lifecycle.switchMap
import androidx.lifecycle.liveData
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import org.msb.vatan.R
import org.velreno.securesms.conferencecall.model.RoomInfo
import org.velreno.securesms.database.DatabaseFactory
import org.velreno.securesms.dependencies.ApplicationDependencies
import org.velreno.securesms.logging.Log
import org.velreno.securesms.ptt.network.PTTOutgoingMessageProcessor
import org.velreno.securesms.ptt.presentation.call.PTTCallActivity
import org.velreno.securesms.ptt.presentation.call.PTTCurrentRoom
import org.velreno.securesms.util.ServiceUtil
import org.velreno.securesms.util.SingleLiveEvent

object PttQuickActionManager {
    /**
     * Private scope on Dispatchers.IO for the send-then-microphone work of both talking actions;
     * nothing here cancels it, so launched jobs do not depend on any caller's lifecycle.
     */
    private val scope = CoroutineScope(Dispatchers.IO)
    private const val TAG = "PttQuickActionManager"

    val activeSpeakerName: MutableLiveData<String> = PTTCurrentRoom.activeSpeakerName
    val floorYieldEvent: SingleLiveEvent<Boolean> = PTTCurrentRoom.floorYieldEvent

    /**
     * Each call builds a new mapped LiveData; a null room reaches toActivePttInfo as a null id.
     */
    fun getActivePtt(): LiveData<ActivePttInfo?> {
        return PTTCurrentRoom.roomInfo.map { roomInfo: RoomInfo? ->
            toActivePttInfo(roomInfo?.roomId)
        }
    }

    val isSilenced: MutableLiveData<Boolean> = PTTCurrentRoom.isSilenced

    fun getChannelTitle(): LiveData<String?> {
        // switchMap drops the previous inner liveData when roomInfo changes, so only the latest
        // room's title is emitted. A null or empty id emits null without a database read, and an
        // unknown channel also emits null.
        return PTTCurrentRoom.roomInfo.switchMap { roomInfo: RoomInfo? ->
            liveData<String?>(Dispatchers.IO) {
                val roomId: String? = roomInfo?.roomId
                if (roomId.isNullOrEmpty()) {
                    emit(null)
                    return@liveData
                }
                val context = ApplicationDependencies.getApplication()
                val channel = DatabaseFactory.getPttChannelTable(context)
                    .getPTTChannel(roomId)
                emit(channel?.title)
            }
        }
    }

    fun toggleSilence() {
        PTTCurrentRoom.toggleSilenced()
    }

    fun startTalking() {
        val roomId = PTTCurrentRoom.roomInfo.value?.roomId ?: return
        // Feedback plays before the asynchronous send, so the user hears it even if the send fails
        // later.
        playTalkFeedback()
        scope.launch {
            try {
                val message = PTTOutgoingMessageProcessor().getCipherSpeakingMessage(roomId, true)
                ApplicationDependencies.getSignalServiceAccountManager()
                    .sendSpeakingMessage(message)
            } catch (e: Exception) {
                Log.e(TAG, e.message ?: "sendSpeakingMessage(true) failed")
            }
            // Runs after the try/catch, so the microphone is enabled even when the speaking
            // message was not sent; it is skipped when there is no current room or local
            // participant.
            PTTCurrentRoom.currentRoom
                ?.localParticipant
                ?.setMicrophoneEnabled(true)
        }
    }

    fun stopTalking() {
        val roomId = PTTCurrentRoom.roomInfo.value?.roomId ?: return
        scope.launch {
            try {
                val message = PTTOutgoingMessageProcessor().getCipherSpeakingMessage(roomId, false)
                ApplicationDependencies.getSignalServiceAccountManager()
                    .sendSpeakingMessage(message)
            } catch (e: Exception) {
                Log.e(TAG, e.message ?: "sendSpeakingMessage(false) failed")
            }
            // As in startTalking, the microphone is turned off whether or not the send succeeded.
            PTTCurrentRoom.currentRoom
                ?.localParticipant
                ?.setMicrophoneEnabled(false)
        }
    }

    fun openCallScreen(context: Context) {
        val roomId = PTTCurrentRoom.roomInfo.value?.roomId ?: return
        val intent = Intent(context, PTTCallActivity::class.java).apply {
            putExtra("CHANNEL_ID", roomId)
            // SINGLE_TOP reuses a PTTCallActivity already on top of the stack instead of stacking
            // a second one.
            flags = Intent.FLAG_ACTIVITY_SINGLE_TOP
        }
        context.startActivity(intent)
    }

    fun playTalkFeedback() {
        try {
            val app = ApplicationDependencies.getApplication()

            // Bring the music stream up to the voice call level before playing the sound
            val am = app.getSystemService(Context.AUDIO_SERVICE) as AudioManager
            // Example: with the voice call stream at 5 and music at 12, music plays the sound at
            // 5, then returns to 12 on completion.
            val currentStreamVolume = am.getStreamVolume(AudioManager.STREAM_VOICE_CALL)
            val previousMusicVolume = am.getStreamVolume(AudioManager.STREAM_MUSIC)
            // Flag 0 shows no volume UI. The music volume is restored when playback ends.
            am.setStreamVolume(AudioManager.STREAM_MUSIC, currentStreamVolume, 0)

            val player = MediaPlayer.create(app, R.raw.ptt_radio_sound)?.apply {
                setAudioAttributes(
                    AudioAttributes.Builder()
                        .setUsage(AudioAttributes.USAGE_VOICE_COMMUNICATION)
                        .build()
                )
            }
            // The listener restores the saved music volume and frees the player once the sound
            // ends.
            player?.setOnCompletionListener {
                am.setStreamVolume(AudioManager.STREAM_MUSIC, previousMusicVolume, 0)
                it.reset()
                it.release()
            }
            // create returned null, so no completion callback will run; the volume is restored
            // here instead.
            if (player == null) {
                am.setStreamVolume(AudioManager.STREAM_MUSIC, previousMusicVolume, 0)
            }

            val vibrator = ServiceUtil.getVibrator(app)
            // Both branches vibrate for 200 ms; the one-shot effect API exists only from Android
            // O.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                vibrator.vibrate(VibrationEffect.createOneShot(200, VibrationEffect.DEFAULT_AMPLITUDE))
            } else {
                @Suppress("DEPRECATION")
                vibrator.vibrate(200)
            }

            // Started last, after the completion listener is attached and the vibration has begun.
            player?.start()
        } catch (e: Exception) {
            Log.e(TAG, e.message ?: "playTalkFeedback failed")
        }
    }
}
