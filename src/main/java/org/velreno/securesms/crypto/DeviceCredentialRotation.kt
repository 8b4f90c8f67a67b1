/*
 * Delivers a device password rotation through two caller-supplied Sender callbacks, one that sends
 * under the old credential and one that sends under the new credential. It also builds the
 * signature proof over the number, password and device id. rotate sends first with the old
 * credential and returns on success. If that send fails with an error that isDefiniteRejection
 * does not recognise, rotate probes with the new credential, waiting longer before each probe.
 * Depending on the probe's exception type, it either re-sends under the old credential or keeps
 * probing. It makes one last probe before throwing the most recent error.
 */
package org.velreno.securesms.crypto

import java.io.IOException

import org.velreno.securesms.logging.Log
import org.whispersystems.libsignal.IdentityKeyPair
import org.whispersystems.libsignal.InvalidKeyException
import org.whispersystems.libsignal.ecc.Curve
import org.whispersystems.signalservice.api.push.exceptions.AuthorizationFailedException
import org.whispersystems.signalservice.api.push.exceptions.IncorrectParameterException
import org.whispersystems.signalservice.api.push.exceptions.InvalidKeyMaterialException
import org.whispersystems.signalservice.api.push.exceptions.RateLimitException
import org.whispersystems.signalservice.internal.util.Base64

/**
 * Delivery of a device password rotation over an injected Sender.
 *
 * The proof is a signature, made with the identity key, over the
 * (number, newPassword, deviceId) binding. An ambiguous outcome is resolved
 * by trying either credential.
 */
object DeviceCredentialRotation {

    @JvmStatic
    fun signaturePayload(number: String, newPassword: String, deviceId: Int): ByteArray {
        // The signer and any verifier must build exactly this UTF-8 text, field order and colons
        // included, or the signature will not match.
        val s = "deviceCredential:$number:$newPassword:$deviceId"
        return s.toByteArray(Charsets.UTF_8)
    }

    @JvmStatic
    @Throws(InvalidKeyException::class)
    fun sign(identityKeyPair: IdentityKeyPair, number: String, newPassword: String, deviceId: Int): String {
        // The signature covers the payload bytes rather than the string, so the encoding chosen in
        // signaturePayload is part of the proof.
        val signature = Curve.calculateSignature(identityKeyPair.privateKey, signaturePayload(number, newPassword, deviceId))
        return Base64.encodeBytesWithoutPadding(signature)
    }

    /** Sends the rotation request under one credential. */
    interface Sender {
        /**
         * Any IOException thrown here is classified by rotate through its concrete type, so
         * implementations should let server exceptions propagate unwrapped.
         */
        @Throws(IOException::class)
        fun send()
    }

    /**
     * Deliver a rotation with bounded retry.
     *
     * The ambiguous state is: one attempt failed with a connection-ish error, so
     * we don't know whether the server applied the new password. We resolve it by
     * probing the NEW password: accepted ⇒ applied; rejected (AuthorizationFailed)
     * ⇒ the first attempt never landed, so re-send. On a final failure the last
     * error is thrown.
     */
    @JvmStatic
    @JvmOverloads
    @Throws(IOException::class, InterruptedException::class)
    fun rotate(
        withOldPassword: Sender,
        withNewPassword: Sender,
        maxProbes: Int = 3,
        backoffMillis: Long = 1500
    ) {
        // A successful first send returns from rotate at once. Otherwise the caught exception
        // becomes the initial lastError, which is thrown if every probe fails.
        var lastError: IOException = try {
            withOldPassword.send()
            return
        } catch (e: IOException) {
            // ambiguous outcome: the server may or may not have applied the new password
            if (isDefiniteRejection(e)) {
                // Known not to have been applied; do not probe.
                throw e
            }
            Log.w(TAG, "Rotation outcome unknown; probing with the new password", e)
            e
        }

        // Backoff grows linearly with the attempt number. With the defaults (3 probes, 1500 ms)
        // the waits are 1500, 3000 and 4500 ms, followed by another 1500 ms before the final
        // probe.
        for (attempt in 1..maxProbes) {
            if (backoffMillis > 0) Thread.sleep(backoffMillis * attempt)
            try {
                withNewPassword.send()
                return // server had applied it; outcome resolved
            } catch (e: AuthorizationFailedException) {
                // The new password is rejected ⇒ the rotation was not applied,
                // so re-send it under the old password.
                Log.i(TAG, "New password rejected: the rotation was not applied, sending it again")
                // The re-send under the old password happens inside the probe loop, so it consumes
                // one of the maxProbes attempts.
                try {
                    withOldPassword.send()
                    return
                } catch (e: IOException) {
                    lastError = e
                    // An AuthorizationFailedException from the old password does not end the loop;
                    // the next iteration probes again. Other definite rejections are thrown at
                    // once.
                    if (isDefiniteRejection(e) && e !is AuthorizationFailedException) throw e
                }
            } catch (e: IOException) {
                // A connection-level failure is stored, and the loop continues to the next probe.
                lastError = e
                if (isDefiniteRejection(e)) {
                    // the new password is accepted, so the rotation WAS applied
                    Log.w(TAG, "New password accepted with a rejection; treating the rotation as applied", e)
                    return
                }
            }
        }

        // Final probe after the backoff window.
        if (backoffMillis > 0) Thread.sleep(backoffMillis)
        // The final probe does not re-send under the old password, and an
        // AuthorizationFailedException here leaves lastError unchanged.
        try {
            withNewPassword.send()
            return
        } catch (e: AuthorizationFailedException) {
            Log.i(TAG, "New password rejected on the final probe: the rotation was not applied")
        } catch (e: IOException) {
            lastError = e
            if (isDefiniteRejection(e)) {
                Log.w(TAG, "New password accepted with a rejection; treating the rotation as applied", e)
                return
            }
        }
        // Reached only when no send succeeded; the exception thrown is the last one recorded, or
        // the first attempt's error if none replaced it.
        throw lastError
    }

    /**
     * Exceptions that are a definite answer from the server rather than an
     * unknown outcome: InvalidKeyMaterialException, IncorrectParameterException,
     * RateLimitException and AuthorizationFailedException.
     *
     * Anything else (a connection-level IOException, …) leaves the outcome
     * ambiguous, so it is probed rather than assumed-failed.
     */
    fun isDefiniteRejection(e: IOException): Boolean =
        e is InvalidKeyMaterialException ||
            e is IncorrectParameterException ||
            e is RateLimitException ||
            e is AuthorizationFailedException

    /**
     * Log tag used by the warning and info messages in rotate.
     */
    private const val TAG = "DeviceCredentialRotation"
}
