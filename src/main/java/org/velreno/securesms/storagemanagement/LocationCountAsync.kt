/*
 * Suspending extension counting a thread's messages of the "location" type.
 */
package org.velreno.securesms.storagemanagement

import org.velreno.securesms.database.MmsSmsDatabase

suspend fun MmsSmsDatabase.locationCountAsync(threadId: Long): Int {
  return getMessageCountInThreadForType(threadId, "location")
}
