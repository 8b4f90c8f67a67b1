package org.velreno.securesms.storagemanagement

import org.velreno.securesms.database.MmsSmsDatabase

internal fun imageCount(db: MmsSmsDatabase, threadId: Long): Int =
    db.getMessageCountInThreadForType(threadId, "image/*")
