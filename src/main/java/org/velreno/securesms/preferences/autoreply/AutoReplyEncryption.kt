/*
 * Seals an auto reply operation for the server: its JSON encrypted under the signaling key, with
 * the IV in front of the ciphertext.
 */
package org.velreno.securesms.preferences.autoreply

import javax.crypto.Cipher
import org.velreno.securesms.crypto.SymmetricCipher
import org.velreno.securesms.util.JsonUtils

object AutoReplyEncryption {

    fun encryptAutoReplyMessageWithSignalingKey(operation: AutoReplyOperationDTO): ByteArray {
        val cipher = SymmetricCipher()
        return cipher.iv + cipher.encryptedData(JsonUtils.toJson(operation).toByteArray(), Cipher.ENCRYPT_MODE)
    }
}
