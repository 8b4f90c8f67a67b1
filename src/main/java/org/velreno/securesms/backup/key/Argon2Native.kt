/*
 * Hashes a password and salt with Argon2id through the argon2kt library, after first checking the
 * library once against a fixed input and expected digest. hash runs that check under a lock
 * guarded by a volatile flag, then delegates to rawHash. rawHash fixes every cost parameter, so
 * every caller gets the same 32-byte output for the same password and salt.
 */
package org.velreno.securesms.backup.key

import com.lambdapioneer.argon2kt.Argon2Kt
import com.lambdapioneer.argon2kt.Argon2KtResult
import com.lambdapioneer.argon2kt.Argon2Mode
import com.lambdapioneer.argon2kt.Argon2Version

/**
 * Argon2id implementation backed by argon2kt.
 *
 * Before the first hash, a known-answer self-check is run once; if the
 * output does not match, hashing fails with an [IllegalStateException].
 */
internal object Argon2Native : BackupPasswordKdf.Argon2id {

    /**
     * Created the first time rawHash runs, not when the object is loaded.
     */
    private val argon2: Argon2Kt by lazy { Argon2Kt() }

    @Volatile
    private var selfCheckPassed = false

    override fun hash(password: ByteArray, salt: ByteArray): ByteArray {
        // Double-checked: once the check has passed, the volatile read skips the lock, and the
        // second test inside the lock stops a waiting thread from repeating the check. If check
        // throws, the flag stays false and the next call tries again.
        if (!selfCheckPassed) {
            synchronized(this) {
                if (!selfCheckPassed) {
                    val knownPassword = "correct horse battery".toByteArray(Charsets.UTF_8)
                    val knownSalt = fromHex("d095bd63927c18d66f708cbb186660fd")
                    val knownExpectedHex = "918e486d93a8524a4296cec0e05be97b64e593acec30693034aee5c8373cff69"
                    val candidate = rawHash(knownPassword, knownSalt)
                    check(toHex(candidate) == knownExpectedHex) {
                        "Argon2id self-check failed"
                    }
                    selfCheckPassed = true
                }
            }
        }
        return rawHash(password, salt)
    }

    private fun rawHash(password: ByteArray, salt: ByteArray): ByteArray {
        // Argon2id v1.3: 3 iterations, 64 MiB memory, 1 lane, 32-byte output
        val hashResult: Argon2KtResult = argon2.hash(
            mode = Argon2Mode.ARGON2_ID,
            password = password,
            salt = salt,
            tCostInIterations = 3,
            mCostInKibibyte = 65536,
            parallelism = 1,
            hashLengthInBytes = 32,
            version = Argon2Version.V13,
        )
        return hashResult.rawHashAsByteArray()
    }

    private fun toHex(bytes: ByteArray): String = bytes.joinToString("") { "%02x".format(it) }

    private fun fromHex(hex: String): ByteArray {
        // Decodes two hex characters per byte; an odd trailing character is dropped by the integer
        // division.
        val out = ByteArray(hex.length / 2)
        var i = 0
        while (i < out.size) {
            out[i] = hex.substring(2 * i, 2 * i + 2).toInt(16).toByte()
            i++
        }
        return out
    }
}
