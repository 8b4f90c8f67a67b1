/*
 * Refreshes bots in the directory for the new-chat view model.
 */
package org.velreno.securesms.v2.scenes.new_chat

import android.app.Application
import org.velreno.securesms.util.DirectoryHelper

suspend fun NewChatViewModel.refreshBots(){
    // Any Exception is dropped, so callers see no failure.
    try {
        DirectoryHelper.refreshBots(getApplication<Application>())
    } catch (ignore: Exception) {
    }
}
