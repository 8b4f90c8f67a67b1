/*
 * Totals the stored size of contact-type attachments in one thread.
 */
package org.velreno.securesms.storagemanagement

import org.velreno.securesms.database.MmsSmsDatabase

internal fun contactSize(db: MmsSmsDatabase, threadId: Long): Long =
    db.getMessageSizeInThreadForType(threadId, "contact")
