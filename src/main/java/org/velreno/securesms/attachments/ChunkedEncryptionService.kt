/*
 * Encrypts and decrypts attachment chunks with the attachment's key: each chunk is sealed on its
 * own with AES-GCM (the first 32 bytes of the key), as a 12-byte nonce, the ciphertext and a
 * 16-byte tag, so chunks travel and are checked independently.
 */
package org.velreno.securesms.attachments

import java.io.IOException
import java.io.InputStream
import java.io.OutputStream
import java.security.SecureRandom
import javax.crypto.Cipher
import javax.crypto.spec.GCMParameterSpec
import javax.crypto.spec.SecretKeySpec
import org.whispersystems.signalservice.internal.push.exceptions.ResumableInterruptedFailureException

class ChunkedEncryptionService(attachmentKey: ByteArray) {

    companion object {
        /** The size of every chunk but the last. */
        const val CHUNK_SIZE = 1024L * 1024L
        private const val NONCE = 12
        private const val TAG_BITS = 128
    }

    private val key = SecretKeySpec(attachmentKey.copyOf(32), "AES")

    fun calculateEncryptedLength(chunkSize: Long): Long = NONCE + chunkSize + TAG_BITS / 8

    /**
     * Reads chunkSize bytes from input and writes the sealed chunk; gives the bytes read. onProgress
     * is told of each part read.
     */
    fun encryptChunkToStream(input: InputStream, chunkSize: Long, out: OutputStream, isCanceled: () -> Boolean, onProgress: (Long) -> Unit): Long {
        val nonce = ByteArray(NONCE).also { SecureRandom().nextBytes(it) }
        val cipher = Cipher.getInstance("AES/GCM/NoPadding")
        cipher.init(Cipher.ENCRYPT_MODE, key, GCMParameterSpec(TAG_BITS, nonce))
        out.write(nonce)

        val buffer = ByteArray(8192)
        var read = 0L
        while (read < chunkSize) {
            if (isCanceled()) throw ResumableInterruptedFailureException()
            val n = input.read(buffer, 0, minOf(buffer.size.toLong(), chunkSize - read).toInt())
            if (n < 0) break
            cipher.update(buffer, 0, n)?.let { out.write(it) }
            read += n
            onProgress(n.toLong())
        }
        if (read != chunkSize) throw IOException("Chunk ended after $read of $chunkSize bytes")
        out.write(cipher.doFinal())
        return read
    }

    /** Opens one sealed chunk from input into out; fails when it was altered. */
    fun decryptChunkToStream(input: InputStream, chunkId: Int, out: OutputStream, onProgress: (Long) -> Unit) {
        val sealed = input.readBytes()
        if (sealed.size < NONCE + TAG_BITS / 8) throw IOException("Chunk $chunkId too short")
        val cipher = Cipher.getInstance("AES/GCM/NoPadding")
        cipher.init(Cipher.DECRYPT_MODE, key, GCMParameterSpec(TAG_BITS, sealed, 0, NONCE))
        val plain = cipher.doFinal(sealed, NONCE, sealed.size - NONCE)
        out.write(plain)
        onProgress(plain.size.toLong())
    }
}
