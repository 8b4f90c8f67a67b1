/*
 * Suspending extension returning the stored size of a thread's "location" messages.
 */
package org.velreno.securesms.storagemanagement

import org.velreno.securesms.database.MmsSmsDatabase

suspend fun MmsSmsDatabase.locationSizeAsync(threadId: Long): Long {
  return getMessageSizeInThreadForType(threadId, "location")
}
