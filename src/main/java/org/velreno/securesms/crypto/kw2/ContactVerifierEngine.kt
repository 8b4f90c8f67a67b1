/*
 * Verifies contacts' identity keys. It fetches signed account records from a directory, checks
 * each one against the sender signing key, and keeps the resulting keys in a store. Batch calls
 * split numbers into chunks and fetch each chunk with optional backoff. Each successful fetch
 * stamps the time per number, which later lets a cached check turn a key mismatch into Invalid
 * rather than Transient. The clock, sleep and logging are injectable.
 */
package org.velreno.securesms.crypto.kw2

import java.io.IOException
import java.security.MessageDigest
import java.util.concurrent.ConcurrentHashMap
import org.prisanex.call.Kw2Number
import org.whispersystems.libsignal.IdentityKey
import org.whispersystems.libsignal.ecc.DjbECPublicKey
import org.whispersystems.signalservice.api.push.exceptions.NonSuccessfulResponseCodeException
import org.whispersystems.signalservice.api.push.exceptions.RateLimitException
import org.whispersystems.signalservice.internal.push.SignedAccountInfo

class ContactVerifierEngine(
  private val directory: Directory,
  private val signKey: () -> ByteArray?,
  private val store: SignedAccountStore,
  private val localKey: (String) -> IdentityKey?,
  private val sleep: (Long) -> Unit = { Thread.sleep(it) },
  private val now: () -> Long = { System.currentTimeMillis() },
  private val warn: (String) -> Unit = {}
) : ContactVerification {

  fun interface Directory {
    @Throws(IOException::class)
    fun fetch(numbers: List<String>): List<SignedAccountInfo>
  }

  // Holds the last successful fetch time per normalized number. verifyChunk writes it and
  // verifyCached reads it; a concurrent map allows concurrent updates.
  private val lastFreshAt = ConcurrentHashMap<String, Long>()

  override fun verifyFresh(numbers: Collection<String>): Map<String, Verification> = verifyAll(numbers, retry = true)

  override fun verifyOnce(numbers: Collection<String>): Map<String, Verification> = verifyAll(numbers, retry = false)

  private fun verifyAll(numbers: Collection<String>, retry: Boolean): Map<String, Verification> {
    val unique = numbers.distinct()
    val result = LinkedHashMap<String, Verification>()
    if (unique.isEmpty()) return result
    val key = signKey()
    // For example, 1,200 numbers become chunks of 500, 500 and 200, each fetched separately. The
    // signing key is read once for all of them.
    for (chunk in unique.chunked(ACCOUNT_INFO_CHUNK)) {
      result.putAll(verifyChunk(chunk, key, retry))
    }
    return result
  }

  override fun verifyCached(number: String, senderIdPub: ByteArray): Verification {
    val key = signedKey(number) ?: return Verification.Transient
    if (MessageDigest.isEqual(raw32(key), senderIdPub)) return Verification.Valid(key)
    // Shortly after a fresh fetch the stored key is current, so a differing sender key is a mismatch.
    val lastFresh = lastFreshAt[Kw2Number.normalize(number)]
    // With a fetch at t, a mismatch at t+30 s is Invalid. At t+61 s, or with no fetch recorded, it
    // stays Transient.
    if (lastFresh != null && now() - lastFresh < FRESH_WINDOW_MS) return Verification.Invalid
    return Verification.Transient
  }

  override fun verifyForOpen(number: String, senderIdPub: ByteArray): Verification {
    val cached = verifyCached(number, senderIdPub)
    if (cached != Verification.Transient) return cached
    return verifyChunk(listOf(number), signKey(), retry = false).getValue(number)
  }

  override fun signedKey(number: String): IdentityKey? {
    val key = storedKey(number) ?: return null
    val local = localKey(number)
    // A stored key is trusted only when no local identity exists or the local identity equals the
    // stored key.
    if (local != null && local != key) return null
    return key
  }

  fun storedKey(number: String): IdentityKey? = store.get(Kw2Number.normalize(number))

  fun forget(numbers: Collection<String>) {
    store.remove(numbers.map { Kw2Number.normalize(it) })
  }

  private fun verifyChunk(
    chunk: List<String>,
    senderSignKey: ByteArray?,
    retry: Boolean
  ): Map<String, Verification> {
    val delays = if (retry) RETRY_DELAYS_MS else longArrayOf()
    var accountInfos: List<SignedAccountInfo>? = null
    // With retry, delays has three entries, giving up to four attempts with sleeps of 1, 3 and 9 s
    // between them, 13 s in all. Without retry there is one attempt and no sleep.
    for (attempt in 0..delays.size) {
      try {
        accountInfos = directory.fetch(chunk)
        break
      } catch (e: IOException) {
        warn("accountInfoList failed on attempt ${attempt + 1}: ${e.javaClass.simpleName}")
        // A non-5xx response other than a rate limit ends the retries at once. Runtime exceptions
        // always continue to the next attempt.
        if (isClientError(e)) break
      } catch (e: RuntimeException) {
        warn("accountInfoList failed on attempt ${attempt + 1}: ${e.javaClass.simpleName}")
      }
      if (attempt < delays.size) {
        try {
          sleep(delays[attempt])
        } catch (e: InterruptedException) {
          // Restores the interrupt flag and stops retrying. If no fetch has succeeded, the chunk
          // falls through as Transient.
          Thread.currentThread().interrupt()
          break
        }
      }
    }
    if (accountInfos == null) {
      return chunk.associateWith { Verification.Transient }
    }
    // Stamped only after a successful fetch, using normalized numbers so verifyCached matches any
    // formatting of the same number.
    val now = now()
    for (number in chunk) {
      lastFreshAt[Kw2Number.normalize(number)] = now
    }

    val byNumber = HashMap<String, SignedAccountInfo>()
    for (info in accountInfos) {
      val number = info.number ?: continue
      // Records without a number are skipped, and the first record for each normalized number
      // wins.
      byNumber.putIfAbsent(Kw2Number.normalize(number), info)
    }

    val result = LinkedHashMap<String, Verification>()
    val newKeys = LinkedHashMap<String, IdentityKey>()
    val failed = mutableListOf<String>()
    for (number in chunk) {
      val info = byNumber[Kw2Number.normalize(number)]
      // A null sender signing key, a missing record, a null from the signature rule or unparsable
      // key bytes all yield null, and so Invalid.
      val key = info
        ?.takeIf { senderSignKey != null }
        ?.let { AccountSignatureRule.verify(it, senderSignKey!!) }
        ?.let { try { IdentityKey(it, 0) } catch (e: Exception) { null } }
      if (key == null) {
        failed += Kw2Number.normalize(number)
        // Result keys keep the caller's spelling of the number, while store keys are normalized.
        result[number] = Verification.Invalid
      } else {
        newKeys[Kw2Number.normalize(number)] = key
        result[number] = Verification.Valid(key)
      }
    }
    if (newKeys.isNotEmpty()) store.putAll(newKeys)
    // Keys confirmed in this round are stored, and failed numbers lose any earlier key, so a later
    // signedKey for them returns null.
    if (failed.isNotEmpty()) store.remove(failed)
    return result
  }

  private fun raw32(key: IdentityKey): ByteArray = (key.publicKey as DjbECPublicKey).publicKey

  private companion object {
    const val FRESH_WINDOW_MS = 60_000L
    const val ACCOUNT_INFO_CHUNK = 500
    val RETRY_DELAYS_MS = longArrayOf(1_000L, 3_000L, 9_000L)

    /**
     * True for response-code failures outside 5xx, other than rate
     * limits; these end the retries at once.
     */
    internal fun isClientError(e: IOException): Boolean {
      // 429 is a rate limit, not a client rejection; it stays on the
      // retry path.
      if (e is NonSuccessfulResponseCodeException && e !is RateLimitException &&
        (e.statusCode !in 500..599) && e.statusCode != 429
      ) return true
      return false
    }
  }
}
