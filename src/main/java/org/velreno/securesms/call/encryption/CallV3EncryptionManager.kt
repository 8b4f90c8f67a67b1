/*
 * The signaling-key side of call messages: a call message travels as a CallCipherDTO whose content
 * is sealed with the signaling key this account shares with the server (IV, then AES-CBC).
 */
package org.velreno.securesms.call.encryption

import javax.crypto.Cipher
import org.prisanex.call.network.model.CallCipherDTO
import org.prisanex.call.network.model.CallMessageType
import org.velreno.securesms.crypto.SymmetricCipher
import org.velreno.securesms.util.JsonUtils
import org.whispersystems.libsignal.util.ByteUtil

class CallV3EncryptionManager {

  /** Seals [content] for the server as a call message of [messageType]. */
  fun encryptContentWithSignalingKey(content: String, messageType: CallMessageType): CallCipherDTO {
    val cipher = SymmetricCipher()
    val sealed = cipher.encryptedData(content.toByteArray(Charsets.UTF_8), Cipher.ENCRYPT_MODE)
    return CallCipherDTO(messageType.messageType, ByteUtil.combine(cipher.iv, sealed))
  }

  /** Opens the content of a call message as received (the JSON of its CallCipherDTO); null without content. */
  fun decryptContentWithSignalingKey(ciphertext: ByteArray?): ByteArray? {
    if (ciphertext == null) return null
    val message = JsonUtils.fromJson(ciphertext, CallCipherDTO::class.java)
    val content = message.content ?: return null
    return SymmetricCipher().decryptData(content, null, null, Cipher.DECRYPT_MODE)
  }
}
