package org.velreno.securesms.storagemanagement

import org.velreno.securesms.database.MmsSmsDatabase

internal fun audioCount(db: MmsSmsDatabase, threadId: Long): Int =
    db.getMessageCountInThreadForType(threadId, "audio/*")
