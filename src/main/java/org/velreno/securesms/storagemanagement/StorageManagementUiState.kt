/*
 * Holds the storage screen's state and orders its conversation rows. sortConversations picks a
 * comparator from the sort type, and ByName hands named rows to compareNamesLikeLegacy, which
 * compares raw characters.
 */
package org.velreno.securesms.storagemanagement

/**
 * Immutable UI state for the manage-storage screen, with the category [breakdown], the
 * per-conversation [conversations] rows and their [conversationsTotalBytes].
 */
data class StorageManagementUiState(
  val isLoading: Boolean = true,
  val breakdown: StorageBreakdown? = null,
  val conversationsTotalBytes: Long? = null,
  val totalMessageCount: Int? = null,
  val conversations: List<StorageConversationUi> = emptyList(),
  val sortType: StorageSortType = StorageSortType.BY_SIZE,
)

/** Largest first, ties broken by higher message count first. */
val BySizeDescending: Comparator<StorageConversationUi> =
  compareByDescending<StorageConversationUi> { it.sizeBytes }.thenByDescending { it.messageCount }

/** Ordered by name sort key, with empty display names sunk to the end. */
val ByName: Comparator<StorageConversationUi> = Comparator { a, b ->
  val aName = a.displayName
  val bName = b.displayName
  if (aName.isEmpty() && bName.isEmpty()) {
    0
  } else if (aName.isEmpty()) {
    1
  } else if (bName.isEmpty()) {
    -1
  } else {
    // Emptiness is judged on displayName, but the order itself comes from nameSortKey.
    compareNamesLikeLegacy(a.nameSortKey, b.nameSortKey)
  }
}

fun sortConversations(
  conversations: List<StorageConversationUi>,
  sortType: StorageSortType,
): List<StorageConversationUi> =
  when (sortType) {
    StorageSortType.BY_SIZE -> conversations.sortedWith(BySizeDescending)
    StorageSortType.BY_NAME -> conversations.sortedWith(ByName)
  }

/** Compares character by character; when one name is a prefix of the other, the longer one sorts first. */
fun compareNamesLikeLegacy(a: String, b: String): Int {
  val end = a.length.coerceAtMost(b.length)
  for (i in 0 until end) {
    val aChar = a[i]
    val bChar = b[i]
    if (aChar != bChar) {
      // Char comparison uses UTF-16 code values with no locale or case folding, so "B" sorts
      // before "a".
      return aChar.compareTo(bChar)
    }
  }
  // Reached only for equal strings or a prefix. For "Ann" vs "Anna", 4.compareTo(3) gives 1, so
  // "Anna" sorts first.
  return b.length.compareTo(a.length)
}
