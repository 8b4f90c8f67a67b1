/*
 * The kw2 key wrap: a 32-byte key sealed from one identity to another. The sender's and the
 * recipient's identity keys agree on a secret (Curve25519), HKDF turns it and a random salt into
 * an AES-256-GCM key, and the header (version, panel flag, sender key and number, salt, iv) is
 * authenticated with the sealed key. Wire form: version, flags, sender key (32), number length,
 * number (UTF-8), salt (32), iv (12), sealed key (48).
 */
package org.velreno.securesms.crypto.kw2

import java.io.ByteArrayOutputStream
import java.security.SecureRandom
import javax.crypto.Cipher
import javax.crypto.spec.GCMParameterSpec
import javax.crypto.spec.SecretKeySpec
import org.whispersystems.libsignal.IdentityKeyPair
import org.whispersystems.libsignal.ecc.Curve
import org.whispersystems.libsignal.ecc.DjbECPublicKey
import org.whispersystems.libsignal.ecc.ECPrivateKey
import org.whispersystems.libsignal.ecc.ECPublicKey
import org.whispersystems.libsignal.kdf.HKDFv3

object Kw2KeyWrap {

    private const val VERSION = 2
    private const val FLAG_PANEL = 1
    private const val SALT_LENGTH = 32
    private const val IV_LENGTH = 12
    private const val SEALED_LENGTH = 32 + 16
    private val INFO = "kw2-key-wrap".toByteArray(Charsets.UTF_8)

    enum class Failure { TRUNCATED, VERSION, NUMBER, KEY, DECRYPT }

    class Kw2Exception(val failure: Failure) : Exception("kw2 wrap: $failure")

    /** A wrap read apart; [header] is what the sealed key authenticates. */
    class Parsed(
        val isPanel: Boolean,
        val senderIdPub: ByteArray,
        val senderNumber: String,
        val salt: ByteArray,
        val iv: ByteArray,
        val sealed: ByteArray,
        val header: ByteArray
    )

    /** Seals [rawKey32] for the holder of [recipient], from [ourIdentity] and [localNumber]. */
    fun wrap(rawKey32: ByteArray, recipient: ECPublicKey, ourIdentity: IdentityKeyPair, localNumber: String): ByteArray {
        val senderPub = (ourIdentity.publicKey.publicKey as DjbECPublicKey).publicKey
        val number = localNumber.toByteArray(Charsets.UTF_8)
        require(number.size in 1..255) { "wrap: bad number" }
        val random = SecureRandom()
        val salt = ByteArray(SALT_LENGTH).also { random.nextBytes(it) }
        val iv = ByteArray(IV_LENGTH).also { random.nextBytes(it) }

        val header = ByteArrayOutputStream().apply {
            write(VERSION)
            write(0)
            write(senderPub)
            write(number.size)
            write(number)
            write(salt)
            write(iv)
        }.toByteArray()
        val secret = Curve.calculateAgreement(recipient, ourIdentity.privateKey)
        return header + cipher(Cipher.ENCRYPT_MODE, secret, salt, iv, header).doFinal(rawKey32)
    }

    @Throws(Kw2Exception::class)
    fun parse(ad: ByteArray): Parsed {
        if (ad.size < 35) throw Kw2Exception(Failure.TRUNCATED)
        if (ad[0].toInt() != VERSION) throw Kw2Exception(Failure.VERSION)
        val isPanel = ad[1].toInt() and FLAG_PANEL != 0
        val senderIdPub = ad.copyOfRange(2, 34)
        val numberLength = ad[34].toInt() and 0xff
        if (numberLength == 0) throw Kw2Exception(Failure.NUMBER)
        val numberEnd = 35 + numberLength
        if (ad.size != numberEnd + SALT_LENGTH + IV_LENGTH + SEALED_LENGTH) throw Kw2Exception(Failure.TRUNCATED)
        val senderNumber = String(ad, 35, numberLength, Charsets.UTF_8)
        val salt = ad.copyOfRange(numberEnd, numberEnd + SALT_LENGTH)
        val ivStart = numberEnd + SALT_LENGTH
        val iv = ad.copyOfRange(ivStart, ivStart + IV_LENGTH)
        val sealedStart = ivStart + IV_LENGTH
        return Parsed(isPanel, senderIdPub, senderNumber, salt, iv, ad.copyOfRange(sealedStart, ad.size), ad.copyOfRange(0, sealedStart))
    }

    /** Opens a parsed wrap with the sender's raw key [idPub] and our private key. */
    @Throws(Kw2Exception::class)
    fun open(parsed: Parsed, idPub: ByteArray, ourPrivate: ECPrivateKey): ByteArray {
        if (idPub.size != 32) throw Kw2Exception(Failure.KEY)
        val secret = try {
            Curve.calculateAgreement(Curve.decodePoint(byteArrayOf(Curve.DJB_TYPE.toByte()) + idPub, 0), ourPrivate)
        } catch (e: Exception) {
            throw Kw2Exception(Failure.KEY)
        }
        return try {
            cipher(Cipher.DECRYPT_MODE, secret, parsed.salt, parsed.iv, parsed.header).doFinal(parsed.sealed)
        } catch (e: Exception) {
            throw Kw2Exception(Failure.DECRYPT)
        }
    }

    private fun cipher(mode: Int, secret: ByteArray, salt: ByteArray, iv: ByteArray, header: ByteArray): Cipher {
        val key = HKDFv3().deriveSecrets(secret, salt, INFO, 32)
        return Cipher.getInstance("AES/GCM/NoPadding").apply {
            init(mode, SecretKeySpec(key, "AES"), GCMParameterSpec(128, iv))
            updateAAD(header)
        }
    }
}
