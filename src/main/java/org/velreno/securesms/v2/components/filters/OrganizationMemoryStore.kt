package org.velreno.securesms.v2.components.filters

import org.whispersystems.signalservice.internal.push.Organization

/**
 * The organisation list fetched from the service, kept for the life of the process so that the
 * screens ask for it once.
 */
object OrganizationMemoryStore {

    @Volatile
    private var organizations: List<Organization>? = null

    fun getOrganizations(): List<Organization>? = organizations

    fun setOrganizations(organizations: List<Organization>) {
        this.organizations = organizations
    }
}
