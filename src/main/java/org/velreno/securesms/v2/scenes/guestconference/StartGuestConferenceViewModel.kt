/*
 * Requests a guest conference link. It builds a request holding a random room id, serializes it to
 * JSON, encrypts it with SymmetricCipher and sends it through the account manager, then posts url
 * plus token as one string. Nothing is posted when the reply lacks either part or any step throws.
 */
package org.velreno.securesms.v2.scenes.guestconference

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import org.prisanex.call.logging.Log
import org.velreno.securesms.crypto.SymmetricCipher
import org.velreno.securesms.dependencies.ApplicationDependencies
import org.velreno.securesms.util.ExceptionHandlerUtil
import org.velreno.securesms.util.JsonUtils
import org.velreno.securesms.util.Util
import org.whispersystems.libsignal.util.ByteUtil
import org.whispersystems.signalservice.internal.push.CipherDTO
import org.whispersystems.signalservice.internal.push.GuestConferenceRequestDTO

class StartGuestConferenceViewModel : ViewModel() {

    val guestConferenceUrlLiveData = MutableLiveData<String?>()

    fun fetchGuestConferenceInfo() {
        viewModelScope.launch(Dispatchers.IO) {
            try {
                val roomId = generateRoomId()
                val encrypted = encryptContentWithSignalingKey(
                    JsonUtils.toJson(
                        GuestConferenceRequestDTO(
                            roomId
                        )
                    )
                )
                val body =
                    CipherDTO(encrypted)
                val guestConferenceInfo = ApplicationDependencies.getSignalServiceAccountManager()
                    .fetchGuestConferenceInfo(
                        body
                    )
                // A missing url or token leaves the LiveData unchanged, which the screen reports
                // as link not found.
                if (guestConferenceInfo.url.isNullOrEmpty()
                    || guestConferenceInfo.token.isNullOrEmpty()
                ) return@launch

                // For url U and token T this posts U/?token=T.
                guestConferenceUrlLiveData.postValue(guestConferenceInfo.url + "/?token=" + guestConferenceInfo.token)

            } catch (e: Exception) {
                // Errors are only logged; the LiveData keeps its previous value.
                Log.e("StartGuestConferenceViewModel", e)
            }
        }
    }

    // Returns the IV followed by the encrypted content, or an empty array on failure.
    private fun encryptContentWithSignalingKey(content: String): ByteArray {
        return try {
            val cipher = SymmetricCipher()
            val contentData = content.toByteArray(Charsets.UTF_8)
            val encryptedData = cipher.encryptedData(contentData, 1)
            // The IV comes first and the ciphertext follows, in one array that the caller wraps in
            // CipherDTO.
            ByteUtil.combine(cipher.iv, encryptedData)
        } catch (e: Exception) {
            ExceptionHandlerUtil.captureException(e)
            // The caller does not reject the empty array; it is still wrapped and sent.
            ByteArray(0)
        }
    }

    private fun generateRoomId(): String {
        return Util.randomString(16)
    }

}
