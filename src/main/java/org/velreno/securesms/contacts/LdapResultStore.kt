/*
 * Holds directory results in an access-ordered map capped at capacity, each paired with a saved
 * flag. Every method is synchronized on the store, so one instance can be shared across threads.
 */
package org.velreno.securesms.contacts

import org.whispersystems.signalservice.internal.push.LdapAccountInfo

/**
 * Directory lookup results keyed by pbikId, LRU-capped, each with a flag telling whether it
 * has been written into the recipient database.
 *
 * @param capacity maximum number of entries kept.
 */
class LdapResultStore(private val capacity: Int = DEFAULT_CAPACITY) {

  /**
   * saved is mutable so that markSaved can flip it without replacing the entry.
   */
  private class Entry(val info: LdapAccountInfo, var saved: Boolean)

  /**
   * With access order on, get, getAll and needsCheck also refresh recency. At capacity 500,
   * putting a 501st distinct key evicts the least recently accessed entry.
   */
  private val entries = object : LinkedHashMap<String, Entry>(16, 0.75f, true) {
    override fun removeEldestEntry(eldest: MutableMap.MutableEntry<String, Entry>): Boolean =
      size > capacity
  }

  /** Stores [info] under its pbikId, replacing any earlier entry. */
  @Synchronized
  fun put(info: LdapAccountInfo, saved: Boolean) {
    entries[info.pbikId] = Entry(info, saved)
  }

  @Synchronized
  operator fun get(number: String): LdapAccountInfo? = entries[number]?.info

  @Synchronized
  fun getAll(numbers: Collection<String>): List<LdapAccountInfo> =
    numbers.mapNotNull { entries[it]?.info }

  @Synchronized
  fun markSaved(number: String) {
    // An unknown or evicted number is a no-op.
    entries[number]?.saved = true
  }

  /**
   * True when a cached entry exists for [number] and it is not saved yet, or [forcedHit] is set.
   * Without a cached entry the answer is false.
   */
  @Synchronized
  fun needsCheck(number: String, forcedHit: Boolean): Boolean {
    // A missing entry returns false even when forcedHit is true.
    val entry = entries[number] ?: return false
    return !entry.saved || forcedHit
  }

  companion object {
    private const val DEFAULT_CAPACITY: Int = 500
  }
}
