/*
 * Wraps the native RNNoise suppressor as a LiveKit audio processor that cleans captured audio in
 * place. The companion probes once whether the native code links. Each instance owns one
 * RNNoiseProcessor: initializeAudioProcessing creates its native state, resetAudioProcessing
 * rebuilds it, and release destroys it. processAudio cuts each buffer into fixed frames and writes
 * every cleaned frame back where it was read.
 */
package org.prisanex.call.audio

import io.livekit.android.audio.AudioProcessorInterface
import java.nio.ByteBuffer
import java.nio.ByteOrder

/**
 * Runs the captured audio through RNNoise noise suppression, 480 samples (10 ms at 48 kHz) at a
 * time. Available only where the native rnnoise library loads.
 */
class RNNoiseAudioProcessor : AudioProcessorInterface {

    companion object {
        private const val FRAME_SIZE = 480

        /**
         * Built at the first isAvailable call and cached from then on. Constructing a throwaway
         * processor fails with a LinkageError, such as UnsatisfiedLinkError, when the native
         * library cannot load.
         */
        private val available: Boolean by lazy {
            try {
                RNNoiseProcessor()
                true
            } catch (e: LinkageError) {
                false
            }
        }

        /** Whether the native library loads on this device. */
        @JvmStatic
        fun isAvailable(): Boolean = available
    }

    private val processor = RNNoiseProcessor()
    private val frame = ShortArray(FRAME_SIZE)

    @Volatile
    private var enabled = true

    fun setEnabled(enabled: Boolean) {
        this.enabled = enabled
    }

    override fun isEnabled(): Boolean = enabled

    override fun getName(): String = "rnnoise"

    /**
     * The sample rate and channel count are not passed on; frames are always FRAME_SIZE samples.
     */
    override fun initializeAudioProcessing(sampleRateHz: Int, numChannels: Int) {
        processor.create()
    }

    /**
     * Destroying before creating starts the suppressor from empty state. The new rate is not used.
     */
    override fun resetAudioProcessing(newRate: Int) {
        processor.destroy()
        processor.create()
    }

    override fun processAudio(numBands: Int, numFrames: Int, buffer: ByteBuffer) {
        // The buffer passes through untouched while disabled or while the native handle is zero.
        if (!enabled || processor.nativeHandle == 0L) return
        // Duplicating leaves the caller's position and limit where they were, and the shorts are
        // read in native byte order.
        val samples = buffer.duplicate().order(ByteOrder.nativeOrder()).asShortBuffer()
        var offset = 0
        // Only whole frames are processed. For example, with a limit of 1000 samples, frames start
        // at 0 and 480, and samples 960 to 999 stay as they came.
        while (offset + FRAME_SIZE <= samples.limit()) {
            samples.position(offset)
            samples.get(frame)
            processor.processFrame(frame, 0)
            // Stepping back to the frame's start writes the cleaned samples over the ones just
            // read.
            samples.position(offset)
            samples.put(frame)
            offset += FRAME_SIZE
        }
    }

    fun release() {
        processor.destroy()
    }
}
