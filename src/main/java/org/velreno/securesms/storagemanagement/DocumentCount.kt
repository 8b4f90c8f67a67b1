/*
 * Counts a thread's documents, meaning messages stored under the application/unknown type.
 */
package org.velreno.securesms.storagemanagement

import org.velreno.securesms.database.MmsSmsDatabase

internal fun documentCount(db: MmsSmsDatabase, threadId: Long): Int =
    db.getMessageCountInThreadForType(threadId, "application/unknown")
