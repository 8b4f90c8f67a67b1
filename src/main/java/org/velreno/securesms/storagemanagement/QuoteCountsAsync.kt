/*
 * Queries a thread's quote message counts for type "quote" and wraps the result via
 * QuoteCounts.fromList.
 */
package org.velreno.securesms.storagemanagement

import org.velreno.securesms.database.MmsSmsDatabase

suspend fun MmsSmsDatabase.quoteCountsAsync(threadId: Long): StorageDetailsRepository.QuoteCounts? {
  val pair = getQuoteMessageCountInThreadForType(threadId, "quote")
  return StorageDetailsRepository.QuoteCounts.fromList(pair)
}
