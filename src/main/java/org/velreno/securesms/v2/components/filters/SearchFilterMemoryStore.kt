package org.velreno.securesms.v2.components.filters

import org.whispersystems.signalservice.internal.push.SearchFilterDefinitionsDTO

/**
 * The search filter definitions (duty stations and ranks) fetched from the service, kept for the
 * life of the process so that the screens ask for them once.
 */
object SearchFilterMemoryStore {

    @Volatile
    private var definitions: SearchFilterDefinitionsDTO? = null

    fun getDefinitions(): SearchFilterDefinitionsDTO? = definitions

    fun setDefinitions(definitions: SearchFilterDefinitionsDTO) {
        this.definitions = definitions
    }
}
