/*
 * Wraps one MediaPlayer and mirrors it into a LiveData that the player bar observes. Play, pause
 * and resume publish a State with the current name and playing flag. Stop, the end of the note and
 * the activity's destruction release the player and publish absent.
 */
package org.velreno.securesms.components.voice

import android.media.MediaPlayer
import android.net.Uri
import androidx.activity.ComponentActivity
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import org.whispersystems.libsignal.util.guava.Optional

/**
 * Plays one voice note at a time for a screen and publishes what its player bar shows; absent
 * while nothing plays. Playback ends with the screen.
 */
class VoiceNoteMediaController(activity: ComponentActivity) : DefaultLifecycleObserver {

    private val context = activity.applicationContext
    private val state = MutableLiveData<Optional<VoiceNotePlayerView.State?>>(Optional.absent())
    private var player: MediaPlayer? = null
    private var name: String = ""

    val voiceNotePlayerViewState: LiveData<Optional<VoiceNotePlayerView.State?>> get() = state

    init {
        activity.lifecycle.addObserver(this)
    }

    /** Starts the note at [uri], stopping any note playing before. */
    fun play(uri: Uri, name: String) {
        // Releases the earlier player and clears its state before the new one replaces it.
        stop()
        this.name = name
        player = MediaPlayer().apply {
            // If setting the source or preparing fails, the half-built player is released and the
            // error rethrown, so player stays null and state stays absent from the stop above.
            try {
                setDataSource(context, uri)
                setOnCompletionListener { stop() }
                prepare()
                start()
            } catch (e: Exception) {
                release()
                throw e
            }
        }
        publish(true)
    }

    fun pause() {
        // With no player, or one already paused, this returns without publishing anything.
        player?.takeIf { it.isPlaying }?.pause() ?: return
        publish(false)
    }

    fun resume() {
        player?.start() ?: return
        publish(true)
    }

    fun stop() {
        player?.release()
        player = null
        state.value = Optional.absent()
    }

    override fun onDestroy(owner: LifecycleOwner) {
        stop()
    }

    private fun publish(isPlaying: Boolean) {
        state.value = Optional.of(VoiceNotePlayerView.State(name, isPlaying))
    }
}
