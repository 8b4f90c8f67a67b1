package org.prisanex.call.watermark

/**
 * Holds the app's WatermarkProvider for the call module; null until the app sets it.
 */
object WatermarkProviderHolder {
    @Volatile
    private var provider: WatermarkProvider? = null

    @JvmStatic
    fun setProvider(provider: WatermarkProvider?) {
        this.provider = provider
    }

    @JvmStatic
    fun getProvider(): WatermarkProvider? = provider
}
