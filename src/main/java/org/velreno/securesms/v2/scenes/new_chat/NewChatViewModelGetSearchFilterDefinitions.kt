/*
 * Loads search filter definitions from the account manager for the new-chat view model.
 */
package org.velreno.securesms.v2.scenes.new_chat

import org.velreno.securesms.dependencies.ApplicationDependencies
import org.whispersystems.signalservice.internal.push.SearchFilterDefinitionsDTO

/**
 * No null fallback or catch is applied, so errors reach the caller.
 */
suspend fun NewChatViewModel.fetchSearchFilterDefinitions(): SearchFilterDefinitionsDTO =
    ApplicationDependencies.getSignalServiceAccountManager().searchFilterDefinitions
