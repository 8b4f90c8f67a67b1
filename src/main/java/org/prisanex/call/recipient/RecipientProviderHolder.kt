package org.prisanex.call.recipient

/**
 * Holds the app's RecipientProvider for the call module; null until the app sets it.
 */
object RecipientProviderHolder {
    @Volatile
    private var provider: RecipientProvider? = null

    @JvmStatic
    fun setProvider(provider: RecipientProvider?) {
        this.provider = provider
    }

    @JvmStatic
    fun getProvider(): RecipientProvider? = provider
}
