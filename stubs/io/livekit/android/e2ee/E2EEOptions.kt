// Stand-in for the LiveKit SDK's end-to-end encryption options: the key provider holding the
// room's shared key. No media is encrypted on the JVM; the room only keeps the key it was given.
package io.livekit.android.e2ee

class BaseKeyProvider {
    var sharedKey: String? = null
        private set

    fun setSharedKey(key: String): Boolean {
        sharedKey = key
        return true
    }
}

class E2EEOptions(val keyProvider: BaseKeyProvider = BaseKeyProvider())
