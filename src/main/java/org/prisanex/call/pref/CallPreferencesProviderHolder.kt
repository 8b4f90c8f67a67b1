/*
 * Holds the app's CallPreferencesProvider, set once when the app starts, for the call module and
 * the settings screens to read.
 */
package org.prisanex.call.pref

object CallPreferencesProviderHolder {
    @Volatile
    @JvmStatic
    var provider: CallPreferencesProvider? = null

    @JvmStatic
    fun requireProvider(): CallPreferencesProvider =
        provider ?: throw IllegalStateException("No CallPreferencesProvider has been set")
}
