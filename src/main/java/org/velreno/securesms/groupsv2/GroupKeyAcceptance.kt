/*
 * Stateless decisions used when accepting group keys. Each function depends only on its arguments
 * and is static for Java callers, so the caller supplies whatever state it has already looked up.
 */
package org.velreno.securesms.groupsv2

/**
 * Pure decision helpers for accepting group keys.
 */
object GroupKeyAcceptance {
  /** Whether to open, given whether it is [alreadyOpen]. */
  @JvmStatic
  fun shouldOpen(alreadyOpen: Boolean): Boolean = !alreadyOpen

  /**
   * The cache value to keep after storing: [openedKey] when [keepOpened], otherwise [storedKey]
   * when it is non-empty, otherwise null.
   */
  @JvmStatic
  fun cacheValueAfterStore(keepOpened: Boolean, openedKey: String, storedKey: String?): String? = when {
    // keepOpened takes precedence even over a non-empty storedKey.
    keepOpened -> openedKey
    // An empty stored key is treated like a missing one, giving null.
    storedKey != null && storedKey.isNotEmpty() -> storedKey
    else -> null
  }

  /**
   * Whether to queue an info fetch: only when [isKnownGroup] and not [alreadyFetched].
   */
  @JvmStatic
  fun shouldQueueInfoFetch(isKnownGroup: Boolean, alreadyFetched: Boolean): Boolean =
    isKnownGroup && !alreadyFetched

  /**
   * The members of [localMembers] and [contentMembers], plus [sender] when it is non-empty.
   */
  @JvmStatic
  fun expectedSenders(localMembers: Collection<String>, contentMembers: Collection<String>, sender: String?): Set<String> {
    // LinkedHashSet keeps the order local members, then content members, then sender, and
    // collapses duplicates.
    val senders = LinkedHashSet(localMembers)
    senders.addAll(contentMembers)
    if (!sender.isNullOrEmpty()) senders.add(sender)
    return senders
  }
}
