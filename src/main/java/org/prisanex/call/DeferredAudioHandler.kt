/*
 * Gates an audio-switch handler's start behind a flag, with all state changes synchronized on the
 * instance. A start() arriving while deferred is only recorded, and startNow() replays it once. A
 * replayed start makes the next stop() poll on the main thread until it can reset the audio mode.
 */
package org.prisanex.call

import android.content.Context
import android.media.AudioManager
import android.os.Handler
import android.os.Looper
import io.livekit.android.audio.AudioHandler
import io.livekit.android.audio.AudioSwitchHandler

/**
 * Wraps an [AudioSwitchHandler] so that its `start()` can be held back until [startNow].
 *
 * If a start was held back and later released by [startNow], [stop] additionally resets the
 * audio mode to normal once no call is active any more.
 */
class DeferredAudioHandler(
    context: Context,
    private val delegate: AudioSwitchHandler,
    private val isCallActive: () -> Boolean,
) : AudioHandler {
    companion object {
        /** Number of delayed attempts to reset the audio mode after [stop]. */
        private const val stable = 8
    }

    private val audioManager = context.getSystemService(Context.AUDIO_SERVICE) as AudioManager
    private val mainHandler = Handler(Looper.getMainLooper())
    private var deferred = false
    /**
     * Records a start() call so that startNow knows whether there is anything to replay.
     */
    private var startRequested = false
    private var startedWhileRinging = false

    /** Hold the delegate's start until [startNow]. */
    @Synchronized
    fun deferStart() {
        deferred = true
    }

    /** Release a held-back start, if one was requested, and stop deferring. */
    @Synchronized
    fun startNow() {
        // Without a recorded start nothing is replayed, and when not deferred the delegate has
        // already started in start().
        if (deferred && startRequested) {
            startedWhileRinging = true
            delegate.start()
        }
        deferred = false
    }

    @Synchronized
    override fun start() {
        startRequested = true
        if (!deferred) delegate.start()
    }

    @Synchronized
    override fun stop() {
        // Clearing both flags keeps a later startNow from restarting a stopped delegate.
        startRequested = false
        deferred = false
        delegate.stop()
        // Only a start released by startNow() needs the audio mode reset afterwards.
        if (startedWhileRinging) {
            startedWhileRinging = false
            resetAudioMode(stable)
        }
    }

    /** Every 500 ms, set the mode to normal once no call is active, giving up after [retries] tries. */
    fun resetAudioMode(retries: Int) {
        // With stable = 8 there are at most 8 tries over about 4 s; if a call is still active
        // after the last try, the mode is left unchanged.
        mainHandler.postDelayed({
            when {
                !isCallActive() -> audioManager.setMode(AudioManager.MODE_NORMAL)
                retries > 1 -> resetAudioMode(retries - 1)
            }
        }, 500)
    }
}
