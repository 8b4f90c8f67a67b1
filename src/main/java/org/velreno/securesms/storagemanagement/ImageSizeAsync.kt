package org.velreno.securesms.storagemanagement

import org.velreno.securesms.database.MmsSmsDatabase

suspend fun MmsSmsDatabase.imageSizeAsync(threadId: Long): Long {
  return getMessageSizeInThreadForType(threadId, "image/*")
}
