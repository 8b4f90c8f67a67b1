/*
 * The app's encryption for the call module: requests sealed with the signaling key, and the room
 * key sealed for each participant's identity key (Curve25519AsymmetricCipher), opened with this
 * account's identity key.
 */
package org.velreno.securesms.call.encryption

import android.content.Context
import org.prisanex.call.encryption.CallEncryptionProvider
import org.prisanex.call.network.model.CallCipherDTO
import org.prisanex.call.network.model.CallMessageType
import org.velreno.securesms.crypto.Curve25519AsymmetricCipher
import org.velreno.securesms.crypto.IdentityKeyUtil
import org.velreno.securesms.database.Address
import org.velreno.securesms.database.DatabaseFactory
import org.velreno.securesms.logging.Log
import org.velreno.securesms.util.Base64

/**
 * Connects the call module to the app's crypto. Signaling-key sealing is handed to
 * CallV3EncryptionManager. The room key is sealed for each participant with
 * Curve25519AsymmetricCipher, using that participant's stored identity key and this account's
 * identity key pair, and is then Base64-encoded into a string. getDecryptedRoomKey opens such a
 * string with this account's private identity key.
 */
class CallV3EncryptionProvider : CallEncryptionProvider {

  override fun encryptContentWithSignalingKey(content: String, messageType: CallMessageType): CallCipherDTO =
    CallV3EncryptionManager().encryptContentWithSignalingKey(content, messageType)

  /** Empty when the participant's identity key is not known here. */
  override fun getEncryptedRoomKey(context: Context, number: String, roomKey: String): String {
    val identity = DatabaseFactory.getIdentityDatabase(context).getIdentity(Address.fromSerialized(number))
    if (!identity.isPresent) {
      Log.w(TAG, "No identity key for a call participant; the room key is not shared")
      // Callers get an empty string here instead of an exception, and getDecryptedRoomKey treats
      // an empty string as no key.
      return ""
    }
    val ours = IdentityKeyUtil.getIdentityKeyPair(context)
    val sealed = Curve25519AsymmetricCipher().encryptBytesForEphemeral(roomKey.toByteArray(Charsets.UTF_8), identity.get().identityKey.publicKey,
                                                                       ours.privateKey, ours.publicKey.publicKey, ours.publicKey.publicKey)
    // Base64 turns the sealed bytes into the string that the call module carries.
    return Base64.encodeBytes(sealed)
  }

  override fun getDecryptedRoomKey(context: Context, encryptedRoomKey: String): String? {
    if (encryptedRoomKey.isEmpty()) return null
    val opened = Curve25519AsymmetricCipher().decryptStringForEphemeral(encryptedRoomKey, null, IdentityKeyUtil.getIdentityKeyPair(context).privateKey)
    // The opened value is itself Base64 and is decoded to UTF-8 text, and a null result from the
    // cipher stays null.
    return opened?.let { String(Base64.decode(it), Charsets.UTF_8) }
  }

  companion object {
    private const val TAG = "CallV3EncryptionProvider"
  }
}
