/*
 * Chooses the one attachment download that may run: none while one runs; otherwise, among each
 * queue's due representative, the newest manual download, else the oldest automatic one.
 */
package org.velreno.securesms.jobs

import org.velreno.securesms.jobmanager.persistence.JobSpec

object AttachmentDownloadPriority {

    @JvmStatic
    fun selectWinnerId(candidates: List<JobSpec>, nowMillis: Long): String? {
        candidates.firstOrNull { it.isRunning }?.let { return it.id }
        val eligible = AttachmentCompressionPriority.filterToEligibleRepresentatives(candidates, nowMillis)
        val manual = eligible.filter { AttachmentCompressionPriority.isManual(it) }
        return if (manual.isNotEmpty()) manual.minWithOrNull(AttachmentCompressionPriority.MANUAL_COMPARATOR)?.id
               else eligible.minWithOrNull(AttachmentCompressionPriority.AUTO_COMPARATOR)?.id
    }
}
