/*
 * Fetches a thread's quote message sizes, passing no type, and wraps them via QuoteSizes.fromList.
 */
package org.velreno.securesms.storagemanagement

import org.velreno.securesms.database.MmsSmsDatabase

suspend fun MmsSmsDatabase.quoteSizesAsync(threadId: Long): StorageDetailsRepository.QuoteSizes? {
  val pair = getQuoteMessageSizeInThreadForType(threadId)
  return StorageDetailsRepository.QuoteSizes.fromList(pair)
}
