package org.velreno.securesms.storagemanagement

import org.velreno.securesms.database.MmsSmsDatabase

internal fun audioSize(db: MmsSmsDatabase, threadId: Long): Long =
    db.getMessageSizeInThreadForType(threadId, "audio/*")
