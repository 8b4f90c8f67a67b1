/*
 * Fetches the organization list from the account manager for the new-chat view model.
 */
package org.velreno.securesms.v2.scenes.new_chat

import org.velreno.securesms.dependencies.ApplicationDependencies
import org.whispersystems.signalservice.internal.push.Organization

/**
 * A null organizations list becomes an empty list, while exceptions reach the caller.
 */
@Throws(Exception::class)
suspend fun NewChatViewModel.fetchOrganizationList(): List<Organization> =
    ApplicationDependencies.getSignalServiceAccountManager().organizations.organizations ?: emptyList()
