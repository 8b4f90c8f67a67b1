/*
 * Refreshes the contact directory for the new-chat view model.
 */
package org.velreno.securesms.v2.scenes.new_chat

import android.app.Application
import org.velreno.securesms.util.DirectoryHelper

suspend fun NewChatViewModel.refreshContacts(){
    // Any Exception is dropped silently, so callers cannot tell whether the refresh succeeded.
    try {
        DirectoryHelper.refreshDirectory(getApplication<Application>())
    } catch (ignore: Exception) {

    }
}
