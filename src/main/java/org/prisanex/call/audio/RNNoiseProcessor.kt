/*
 * Wraps one native frame processor from the rnnoise_jni library behind a Long handle, where 0
 * means no native instance exists. The library loads when the class is initialized. Callers must
 * call create before processFrame takes effect, and destroy to release the native state.
 */
package org.prisanex.call.audio

class RNNoiseProcessor {
    
    companion object {
    
    init {
        System.loadLibrary("rnnoise_jni")
    }
    }
    
    private external fun nativeCreate(): Long
    private external fun nativeDestroy(handle: Long)
    private external fun nativeProcessFrame(handle: Long, audioData: ShortArray, offset: Int): Float
    
    @JvmField
    var nativeHandle: Long = 0L
    
    fun create(): Boolean {
        // If a handle already exists, returns true without allocating again, so repeated calls
        // keep one instance.
        if (nativeHandle != 0L) return true
        nativeHandle = nativeCreate()
        return nativeHandle != 0L
    }
    
    fun destroy() {
        // Resetting to 0 makes a second destroy do nothing instead of freeing the same handle
        // twice.
        if (nativeHandle != 0L) {
            nativeDestroy(nativeHandle)
            nativeHandle = 0L
        }
    }
    
    fun processFrame(audioData: ShortArray, offset: Int): Float {
        // Before create succeeds or after destroy, returns 0.0f without passing audioData to
        // native code.
        if (nativeHandle == 0L) return 0.0f
        return nativeProcessFrame(nativeHandle, audioData, offset)
    }
}
