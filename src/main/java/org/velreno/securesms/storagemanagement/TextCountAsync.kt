/*
 * Suspending extension that hands a thread's text message count to getTextMessageCount.
 */
package org.velreno.securesms.storagemanagement

import org.velreno.securesms.database.MmsSmsDatabase

suspend fun MmsSmsDatabase.textCountAsync(threadId: Long): Int {
  return getTextMessageCount(threadId)
}
