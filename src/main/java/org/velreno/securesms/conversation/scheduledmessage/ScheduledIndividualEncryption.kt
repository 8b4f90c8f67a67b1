/*
 * Seals a scheduled one-to-one message so that the server keeps it unread until it is due: the
 * content is AES-CBC encrypted under a fresh key, signed by the sender's identity key, and the
 * key is sealed for the receiver's identity key (an ephemeral Curve25519 agreement).
 * Layout: IV (16), ciphertext, signature (64) over the ciphertext, then a 148-byte key block:
 * ephemeral public key (32), IV (16), sealed key (80: the content key and the hash of IV and
 * ciphertext), MAC (20).
 */
package org.velreno.securesms.conversation.scheduledmessage

import android.content.Context
import java.security.MessageDigest
import java.security.SecureRandom
import javax.crypto.Cipher
import javax.crypto.Mac
import javax.crypto.spec.IvParameterSpec
import javax.crypto.spec.SecretKeySpec
import org.velreno.securesms.crypto.IdentityKeyUtil
import org.velreno.securesms.database.Address
import org.velreno.securesms.database.DatabaseFactory
import org.whispersystems.libsignal.InvalidKeyException
import org.whispersystems.libsignal.InvalidMessageException
import org.whispersystems.libsignal.ecc.Curve
import org.whispersystems.libsignal.ecc.DjbECPublicKey
import org.whispersystems.libsignal.ecc.ECPublicKey
import org.whispersystems.libsignal.kdf.HKDFv3
import org.whispersystems.libsignal.util.ByteUtil
import org.whispersystems.signalservice.internal.push.ScheduledMessageChatTypes

class ScheduledIndividualEncryption {

    companion object {
        private val INFO = "VatanScheduledMessage".toByteArray()
        private const val IV = 16
        private const val SIGNATURE = 64
        private const val KEY_BLOCK = 148
        private const val MAC = 20
    }

    /** Seals [content] for [destination]'s identity key and signs it with ours. */
    fun encryptScheduledMessageForIndividual(content: ByteArray, context: Context, destination: String): ByteArray {
        val theirKey = identityKeyOf(context, destination)
        val contentKey = ByteArray(32).also { SecureRandom().nextBytes(it) }
        val iv = ByteArray(IV).also { SecureRandom().nextBytes(it) }
        val ciphertext = aes(Cipher.ENCRYPT_MODE, contentKey, iv, content)
        val signature = Curve.calculateSignature(IdentityKeyUtil.getIdentityKeyPair(context).privateKey, ciphertext)

        val ephemeral = Curve.generateKeyPair()
        val keys = deriveKeys(Curve.calculateAgreement(theirKey, ephemeral.privateKey))
        val wrapIv = ByteArray(IV).also { SecureRandom().nextBytes(it) }
        val sealedKey = aes(Cipher.ENCRYPT_MODE, keys[0], wrapIv, ByteUtil.combine(contentKey, sha256(iv, ciphertext)))
        val body = ByteUtil.combine((ephemeral.publicKey as DjbECPublicKey).publicKey, wrapIv, sealedKey)

        return ByteUtil.combine(iv, ciphertext, signature, body, mac(keys[1], body))
    }

    /**
     * Checks the signature of a signed part (IV, ciphertext, signature) against the sender's key;
     * gives the IV and ciphertext.
     */
    @Throws(InvalidKeyException::class)
    fun verifySignature(signed: ByteArray, type: ScheduledMessageChatTypes, key: ECPublicKey): ByteArray {
        if (type != ScheduledMessageChatTypes.INDIVIDUAL || signed.size < IV + SIGNATURE) throw InvalidKeyException("Not an individual scheduled message")
        val parts = ByteUtil.split(signed, IV, signed.size - IV - SIGNATURE, SIGNATURE)
        if (!Curve.verifySignature(key, parts[1], parts[2])) throw InvalidKeyException("Invalid signature")
        return ByteUtil.combine(parts[0], parts[1])
    }

    /**
     * Opens [encrypted] (IV and ciphertext) with the key block sealed for our identity key. [sender]
     * is the other side of the chat; only our own key opens the block.
     */
    @Throws(InvalidMessageException::class)
    fun decryptContentWithGroupKey(context: Context, encrypted: ByteArray, keyBlock: ByteArray, sender: String): ByteArray {
        if (keyBlock.size != KEY_BLOCK || encrypted.size <= IV) throw InvalidMessageException("Malformed scheduled message from $sender")
        val head = ByteUtil.split(keyBlock, 32, IV, KEY_BLOCK - 32 - IV)
        val parts = arrayOf(head[0], head[1], head[2].copyOfRange(0, head[2].size - MAC), head[2].copyOfRange(head[2].size - MAC, head[2].size))
        val ephemeral = Curve.decodePoint(ByteUtil.combine(byteArrayOf(Curve.DJB_TYPE.toByte()), parts[0]), 0)
        val keys = deriveKeys(Curve.calculateAgreement(ephemeral, IdentityKeyUtil.getIdentityKeyPair(context).privateKey))

        if (!MessageDigest.isEqual(mac(keys[1], ByteUtil.combine(parts[0], parts[1], parts[2])), parts[3])) {
            throw InvalidMessageException("Scheduled message key not sealed for us")
        }
        val opened = aes(Cipher.DECRYPT_MODE, keys[0], parts[1], parts[2])
        val iv = encrypted.copyOfRange(0, IV)
        val ciphertext = encrypted.copyOfRange(IV, encrypted.size)
        if (!MessageDigest.isEqual(opened.copyOfRange(32, opened.size), sha256(iv, ciphertext))) {
            throw InvalidMessageException("Scheduled message key belongs to other content")
        }
        return aes(Cipher.DECRYPT_MODE, opened.copyOfRange(0, 32), iv, ciphertext)
    }

    private fun identityKeyOf(context: Context, number: String): ECPublicKey {
        if (number == org.velreno.securesms.util.TextSecurePreferences.getLocalNumber(context)) {
            return IdentityKeyUtil.getIdentityKeyPair(context).publicKey.publicKey
        }
        return DatabaseFactory.getIdentityDatabase(context).getIdentity(Address.fromExternal(context, number)).orNull()?.identityKey?.publicKey
            ?: throw InvalidKeyException("No identity key for $number")
    }

    private fun deriveKeys(secret: ByteArray): Array<ByteArray> {
        val derived = HKDFv3().deriveSecrets(secret, INFO, 64)
        return arrayOf(derived.copyOfRange(0, 32), derived.copyOfRange(32, 64))
    }

    private fun aes(mode: Int, key: ByteArray, iv: ByteArray, data: ByteArray): ByteArray =
        Cipher.getInstance("AES/CBC/PKCS5Padding").run {
            init(mode, SecretKeySpec(key, "AES"), IvParameterSpec(iv))
            doFinal(data)
        }

    private fun mac(key: ByteArray, data: ByteArray): ByteArray =
        Mac.getInstance("HmacSHA256").run {
            init(SecretKeySpec(key, "HmacSHA256"))
            doFinal(data).copyOf(MAC)
        }

    private fun sha256(iv: ByteArray, ciphertext: ByteArray): ByteArray =
        MessageDigest.getInstance("SHA-256").run {
            update(iv)
            digest(ciphertext)
        }
}
