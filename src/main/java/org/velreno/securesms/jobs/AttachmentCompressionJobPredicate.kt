/*
 * Gates attachment compression jobs for the job manager. shouldRun admits a job only when its
 * factory key matches and its id is among the current winners. winnerIds recomputes those winners
 * from the pending jobs in the job database and caches them for 50 ms, so a burst of shouldRun
 * checks reuses one database read.
 */
package org.velreno.securesms.jobs

import android.content.Context
import org.velreno.securesms.database.JobDatabase
import org.velreno.securesms.jobmanager.JobPredicate
import org.velreno.securesms.jobmanager.persistence.JobSpec

/**
 * A [JobPredicate] for attachment compression jobs: a job may run only if it is one of the winners
 * chosen by [AttachmentCompressionPriority.selectWinnerIds] from the pending compression jobs.
 */
class AttachmentCompressionJobPredicate(private val context: Context) : JobPredicate {

  companion object {
    @JvmField
    val FACTORY_KEYS: List<String> = listOf("AttachmentCompressionJob")
  }

  /**
   * Starting at 0 makes the first winnerIds call always refresh.
   */
  private var cachedAtMillis: Long = 0
  private var cachedWinnerIds: Set<String> = emptySet()

  override fun shouldRun(jobSpec: JobSpec): Boolean {
    // Jobs of any other factory are never admitted by this predicate.
    if (!FACTORY_KEYS.contains(jobSpec.factoryKey)) return false
    return jobSpec.id in winnerIds()
  }

  /** The current winner ids, re-read from the job database at most every 50 ms. */
  fun winnerIds(): Set<String> {
    val now = System.currentTimeMillis()
    if (now - cachedAtMillis >= 50L) {
      val candidates = JobDatabase.getInstance(context).getPendingJobSpecsForFactory("AttachmentCompressionJob")
      // The same now is used for the due-time check and for the cache stamp.
      cachedWinnerIds = AttachmentCompressionPriority.selectWinnerIds(candidates, now)
      cachedAtMillis = now
    }
    return cachedWinnerIds
  }
}
