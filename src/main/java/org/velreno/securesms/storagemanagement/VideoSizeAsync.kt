package org.velreno.securesms.storagemanagement

import org.velreno.securesms.database.MmsSmsDatabase

suspend fun MmsSmsDatabase.videoSizeAsync(threadId: Long): Long {
  return getMessageSizeInThreadForType(threadId, "video/*")
}
