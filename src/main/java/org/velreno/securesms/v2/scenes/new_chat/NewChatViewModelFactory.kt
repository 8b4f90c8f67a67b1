/*
 * Builds NewChatViewModel, passing the chat type and call flag given at construction plus the
 * Application taken from the creation extras.
 */
package org.velreno.securesms.v2.scenes.new_chat

import android.app.Application
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewmodel.CreationExtras

class NewChatViewModelFactory(
    private val newChatType: String,
    private val isCall: Boolean
) : ViewModelProvider.Factory {
    override fun <T : ViewModel> create(modelClass: Class<T>, extras: CreationExtras): T {
        // Get the Application object from extras
        val application: Application = checkNotNull(extras[ViewModelProvider.AndroidViewModelFactory.APPLICATION_KEY])
        // modelClass is not consulted, so every request yields a NewChatViewModel.
        return NewChatViewModel(application, newChatType, isCall) as T
    }
}
