package org.prisanex.call.notification

/**
 * Holds the app's CallNotificationProvider for the call module; null until the app sets it.
 */
object CallNotificationProviderHolder {
    @Volatile
    @get:JvmName("currentProvider")
    var provider: CallNotificationProvider? = null

    @JvmStatic
    fun getProvider(): CallNotificationProvider? = provider
}
