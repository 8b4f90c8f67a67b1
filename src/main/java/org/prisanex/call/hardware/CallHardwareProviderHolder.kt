package org.prisanex.call.hardware

/**
 * Holds the app's CallHardwareProvider for the call module; null until the app sets it.
 */
object CallHardwareProviderHolder {
    @Volatile
    private var provider: CallHardwareProvider? = null

    @JvmStatic
    fun setProvider(provider: CallHardwareProvider?) {
        this.provider = provider
    }

    @JvmStatic
    fun getProvider(): CallHardwareProvider? = provider
}
