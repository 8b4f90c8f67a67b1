/*
 * Holds the auto-reply text and its on/off state in LiveData for a screen, and exchanges both with
 * the server. Each request payload is encrypted with `AutoReplyEncryption` and wrapped in
 * `AutoReplyCipherDTO`. `getAutoReplyMessage` polls with a SYNC request, while
 * `sendAutoReplyMessage` pushes one change. Both run on the IO dispatcher and publish results with
 * `postValue`.
 */
package org.velreno.securesms.preferences.autoreply

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch

import org.velreno.securesms.dependencies.ApplicationDependencies
import org.velreno.securesms.util.TextSecurePreferences
import org.whispersystems.libsignal.logging.Log

class AutoReplyViewModel : ViewModel() {

    val messageLiveData = MutableLiveData<String>()
    val isActivatedLiveData = MutableLiveData<Boolean>(false)
    /**
     * Read on every poll pass; while true, the pass makes no request and changes neither LiveData.
     */
    var isDialogShown = false

    // Polls the server every 10 seconds while the dialog is not shown.
    fun getAutoReplyMessage() {
        // Tied to `viewModelScope`, so the loop is cancelled when the ViewModel is cleared. Each
        // call starts another loop.
        viewModelScope.launch(Dispatchers.IO) {
            while (isActive) {
                try {
                    if (!isDialogShown) {
                        val data = AutoReplyOperationDTO(type = AutoReplyActionType.SYNC.type);
                        val cipher = AutoReplyEncryption.encryptAutoReplyMessageWithSignalingKey(data)
                        val autoReplyDTO = ApplicationDependencies.getSignalServiceAccountManager()
                            .getAutoReplyMessage(AutoReplyCipherDTO(cipher))
                        // Falls back to the locally saved preference when the response or its
                        // message is null.
                        messageLiveData.postValue(
                            autoReplyDTO?.message
                                ?: TextSecurePreferences.getAutoReplyMessage(ApplicationDependencies.getApplication())
                        )
                        isActivatedLiveData.postValue(autoReplyDTO?.isActivated ?: false)
                    }
                } catch (exception: Exception) {
                    Log.e(TAG, exception.message)
                    // Any failure ends polling for good; only a new call to `getAutoReplyMessage`
                    // restarts it.
                    break
                }
                delay(10_000)
            }
        }
    }

    fun sendAutoReplyMessage(actionType: AutoReplyActionType, message: String?, isActivated: Boolean) {
        // Runs in its own scope rather than `viewModelScope`, so clearing the ViewModel does not
        // cancel it.
        CoroutineScope(Dispatchers.IO).launch {
            try {
                val data = AutoReplyOperationDTO(isActivated, message, actionType.type)
                val cipher = AutoReplyEncryption.encryptAutoReplyMessageWithSignalingKey(data)
                ApplicationDependencies.getSignalServiceAccountManager()
                    .setAutoMessageAction(AutoReplyCipherDTO(cipher))
                // Reached only if the server call did not throw; on failure the LiveData and
                // preference keep their old values.
                isActivatedLiveData.postValue(isActivated)
                // A null message changes only the activation state and leaves the shown and saved
                // text unchanged.
                if (message != null) {
                    messageLiveData.postValue(message)
                    TextSecurePreferences.setAutoReplyMessage(ApplicationDependencies.getApplication(), message)
                }
            } catch (exception: Exception) {
                Log.e(TAG, exception.message)
            }
        }
    }

    companion object {
        private const val TAG = "AutoReplyViewModel"
    }

}
