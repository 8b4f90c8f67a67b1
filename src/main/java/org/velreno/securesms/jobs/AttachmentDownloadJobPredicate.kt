/*
 * Gates attachment download jobs for the job manager. shouldRun admits a job only when its factory
 * key is one of FACTORY_KEYS and its id equals the single current winner. winnerId recomputes that
 * winner from the pending jobs of both factory keys and caches it for 50 ms, so repeated checks
 * share one database read.
 */
package org.velreno.securesms.jobs

import android.content.Context
import org.velreno.securesms.database.JobDatabase
import org.velreno.securesms.jobmanager.JobPredicate
import org.velreno.securesms.jobmanager.persistence.JobSpec

/**
 * A [JobPredicate] for attachment download jobs: a job may run only if it is the single winner
 * chosen by [AttachmentDownloadPriority.selectWinnerId] from the pending jobs of [FACTORY_KEYS].
 */
class AttachmentDownloadJobPredicate(private val context: Context) : JobPredicate {

  companion object {
    @JvmField
    val FACTORY_KEYS: List<String> = listOf("AttachmentDownloadJob",
      "LinkPreviewAttachmentDownloadJob")
  }

  /**
   * Starting at 0 makes the first winnerId call always refresh.
   */
  private var cachedAtMillis: Long = 0
  private var cachedWinnerId: String? = null

  override fun shouldRun(jobSpec: JobSpec): Boolean {
    if (!FACTORY_KEYS.contains(jobSpec.factoryKey)) return false
    // When there is no winner, the cached id is null.
    return winnerId() == jobSpec.id
  }

  /** The current winner id, re-read from the job database at most every 50 ms. */
  fun winnerId(): String? {
    val now = System.currentTimeMillis()
    if (now - cachedAtMillis >= 50L) {
      // Pending jobs of both factory keys are pooled, so one winner is chosen across regular and
      // link-preview downloads together.
      val candidates = FACTORY_KEYS.flatMap { factoryKey -> JobDatabase.getInstance(context).getPendingJobSpecsForFactory(factoryKey) }
      cachedWinnerId = AttachmentDownloadPriority.selectWinnerId(candidates, now)
      cachedAtMillis = now
    }
    return cachedWinnerId
  }
}
