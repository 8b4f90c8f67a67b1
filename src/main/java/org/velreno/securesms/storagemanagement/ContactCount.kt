/*
 * Counts the messages in one thread that carry the contact type.
 */
package org.velreno.securesms.storagemanagement

import org.velreno.securesms.database.MmsSmsDatabase

internal fun contactCount(db: MmsSmsDatabase, threadId: Long): Int =
    db.getMessageCountInThreadForType(threadId, "contact")
