/*
 * The receiving end of manual device linking. The new device seals its link with the password
 * the user typed on it next to the code, and the server hands the sealed link to this account (a
 * link-device message). It is opened here with the password of the account's current code
 * (AES-GCM, key the SHA-256 of the password; Base64 of the 12-byte IV and the ciphertext) and given
 * to the listener, the manual code screen while it is on top.
 */
package org.velreno.securesms.qr

import java.security.MessageDigest
import javax.crypto.Cipher
import javax.crypto.spec.GCMParameterSpec
import javax.crypto.spec.SecretKeySpec
import org.velreno.securesms.logging.Log
import org.velreno.securesms.util.Base64

class ManualLinkDeviceManagement private constructor() {

  @Volatile
  private var encryptionCode: String? = null

  @Volatile
  private var listener: LinkDevicesCodeListener? = null

  fun setEncryptionCode(code: String?) {
    encryptionCode = code
  }

  fun setManualLinkDevicesListener(listener: LinkDevicesCodeListener?) {
    this.listener = listener
  }

  /** A sealed link arrived; one that the current password does not open is dropped. */
  fun onLinkDeviceMessage(sealed: String) {
    val code = encryptionCode ?: return Log.w(TAG, "No manual code, link dropped")
    val link = try {
      val bytes = Base64.decode(sealed)
      val key = SecretKeySpec(MessageDigest.getInstance("SHA-256").digest(code.toByteArray()), "AES")
      val cipher = Cipher.getInstance("AES/GCM/NoPadding")
      cipher.init(Cipher.DECRYPT_MODE, key, GCMParameterSpec(128, bytes, 0, 12))
      String(cipher.doFinal(bytes, 12, bytes.size - 12))
    } catch (e: Exception) {
      return Log.w(TAG, "Link not sealed with the current password", e)
    }
    listener?.onLinkReceived(link)
  }

  companion object {
    private const val TAG = "ManualLinkDeviceManagement"
    private val INSTANCE = ManualLinkDeviceManagement()

    @JvmStatic
    fun getInstance(): ManualLinkDeviceManagement = INSTANCE
  }
}
