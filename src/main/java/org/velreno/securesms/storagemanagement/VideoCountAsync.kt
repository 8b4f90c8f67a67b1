package org.velreno.securesms.storagemanagement

import org.velreno.securesms.database.MmsSmsDatabase

suspend fun MmsSmsDatabase.videoCountAsync(threadId: Long): Int {
  return getMessageCountInThreadForType(threadId, "video/*")
}
