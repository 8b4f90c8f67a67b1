/*
 * Loads frequent call recipients for the new-chat view model.
 */
package org.velreno.securesms.v2.scenes.new_chat

import android.app.Application
import org.velreno.securesms.contacts.FrequentRecipientsManager
import org.velreno.securesms.recipients.Recipient

/**
 * Each call builds a new FrequentRecipientsManager from the Application.
 */
suspend fun NewChatViewModel.loadFrequentRecipients(): List<Recipient> =
    FrequentRecipientsManager(getApplication<Application>()).getFrequentCallRecipients()
