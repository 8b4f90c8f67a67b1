/*
 * Totals the stored size of application/unknown attachments, treated as documents, in one thread.
 */
package org.velreno.securesms.storagemanagement

import org.velreno.securesms.database.MmsSmsDatabase

internal fun documentSize(db: MmsSmsDatabase, threadId: Long): Long =
    db.getMessageSizeInThreadForType(threadId, "application/unknown")
