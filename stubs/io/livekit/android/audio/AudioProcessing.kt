// Stand-in for the LiveKit SDK's audio processing hooks: a processor the captured audio passes
// through before it is sent. No audio is captured on the JVM.
package io.livekit.android.audio

import java.nio.ByteBuffer

interface AudioProcessorInterface {
    fun isEnabled(): Boolean

    fun getName(): String

    fun initializeAudioProcessing(sampleRateHz: Int, numChannels: Int)

    fun resetAudioProcessing(newRate: Int)

    fun processAudio(numBands: Int, numFrames: Int, buffer: ByteBuffer)
}

data class AudioProcessorOptions(
    val capturePostProcessor: AudioProcessorInterface? = null,
    val renderPreProcessor: AudioProcessorInterface? = null,
)
