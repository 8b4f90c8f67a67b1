package org.prisanex.call.database

/**
 * Holds the app's GroupDatabaseProvider for the call module; null until the app sets it.
 */
object GroupDatabaseProviderHolder {
    @Volatile
    @JvmStatic
    var provider: GroupDatabaseProvider? = null
}
