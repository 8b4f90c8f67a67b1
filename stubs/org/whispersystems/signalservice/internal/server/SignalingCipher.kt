// Part of the in-memory server replacement: the cipher of payloads sealed with an account's
// signaling key (the key the client shares with the server). Format: 16-byte IV followed by
// AES-256-CBC/PKCS5 ciphertext, the AES key being the first 32 bytes of the Base64-decoded key.
package org.whispersystems.signalservice.internal.server

import org.whispersystems.signalservice.internal.util.Base64
import java.security.SecureRandom
import javax.crypto.Cipher
import javax.crypto.spec.IvParameterSpec
import javax.crypto.spec.SecretKeySpec

class SignalingCipher(signalingKey: String) {

  private val key = SecretKeySpec(Base64.decode(signalingKey).copyOfRange(0, 32), "AES")

  fun encrypt(plaintext: ByteArray): ByteArray {
    val iv = ByteArray(16).also { SecureRandom().nextBytes(it) }
    val cipher = Cipher.getInstance("AES/CBC/PKCS5Padding")
    cipher.init(Cipher.ENCRYPT_MODE, key, IvParameterSpec(iv))
    return iv + cipher.doFinal(plaintext)
  }

  fun decrypt(data: ByteArray): ByteArray {
    val cipher = Cipher.getInstance("AES/CBC/PKCS5Padding")
    cipher.init(Cipher.DECRYPT_MODE, key, IvParameterSpec(data, 0, 16))
    return cipher.doFinal(data, 16, data.size - 16)
  }
}
