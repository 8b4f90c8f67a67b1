/*
 * Chooses which pending compression jobs may run. selectWinnerIds splits jobs into video and
 * non-video groups. For each group with nothing running, it keeps one idle, due representative per
 * queue, then prefers manual jobs newest first, or all jobs oldest first when none are manual.
 * Flags come from deserializing each job's JSON data.
 */
package org.velreno.securesms.jobs

import org.velreno.securesms.jobmanager.impl.JsonDataSerializer
import org.velreno.securesms.jobmanager.persistence.JobSpec

/**
 * Chooses which pending attachment compression jobs may run.
 */
object AttachmentCompressionPriority {

  /**
   * One shared serializer; isManual and isVideo deserialize the job data again on every call.
   */
  private val dataSerializer = JsonDataSerializer()

  /** Whether [jobSpec]'s data marks it as manual; a missing flag counts as not manual. */
  @JvmStatic
  fun isManual(jobSpec: JobSpec): Boolean =
    dataSerializer
      .deserialize(jobSpec.serializedData)
      .getBooleanOrDefault("manual", false)

  /** Whether [jobSpec]'s data marks it as a video; a missing flag counts as not video. */
  @JvmStatic
  fun isVideo(jobSpec: JobSpec): Boolean =
    dataSerializer
      .deserialize(jobSpec.serializedData)
      .getBooleanOrDefault("is_video", false)

  /** Newest first, then by id. */
  @JvmField
  val MANUAL_COMPARATOR: Comparator<JobSpec> =
    compareByDescending<JobSpec> { it.createTime }
      .thenBy { it.id }

  /** Oldest first, then by id. */
  @JvmField
  val AUTO_COMPARATOR: Comparator<JobSpec> =
    compareBy<JobSpec> { it.createTime }
      .thenBy { it.id }

  /** Picks a queue's oldest member, then by id. */
  @JvmField
  val QUEUE_REPRESENTATIVE_COMPARATOR: Comparator<JobSpec> =
    compareBy<JobSpec> { it.createTime }
      .thenBy { it.id }

  /**
   * Keeps one representative per queue (jobs without a queue key form their own queue), chosen by
   * [QUEUE_REPRESENTATIVE_COMPARATOR], and drops representatives that are running or not yet due
   * at [nowMillis].
   */
  @JvmStatic
  fun filterToEligibleRepresentatives(candidates: List<JobSpec>, nowMillis: Long): List<JobSpec> {
    val oldestByQueue = linkedMapOf<String, JobSpec>()
    for (candidate in candidates) {
      // A job without a queue key uses its own id as the key, so each such job forms its own
      // queue.
      val queueKey = candidate.queueKey ?: candidate.id
      val existing = oldestByQueue[queueKey]
      // A strict comparison keeps the earlier-seen job on a full tie.
      if (existing == null || QUEUE_REPRESENTATIVE_COMPARATOR.compare(candidate, existing) < 0) {
        oldestByQueue[queueKey] = candidate
      }
    }
    // Filtering happens after choosing the representative. If a queue's oldest job is not yet due,
    // that queue contributes nothing, and a later job in the same queue does not stand in for it.
    return oldestByQueue.values.filter { jobSpec ->
      !jobSpec.isRunning && jobSpec.nextRunAttemptTime <= nowMillis
    }
  }

  /** Manual jobs take precedence over automatic ones. */
  @JvmStatic
  fun selectNextToRun(candidates: List<JobSpec>): JobSpec? {
    val manual = candidates.filter { isManual(it) }
    // Example: manual jobs created at 100 and 200 plus an automatic one at 50 give the manual job
    // at 200. With no manual jobs, the one at 50 wins.
    return if (manual.isNotEmpty()) manual.minWithOrNull(MANUAL_COMPARATOR) else candidates.minWithOrNull(AUTO_COMPARATOR)
  }

  /**
   * At most one winner id for video jobs and one for all other jobs.
   */
  @JvmStatic
  fun selectWinnerIds(allCandidates: List<JobSpec>, nowMillis: Long): Set<String> {
    // partition puts jobs whose data marks them as video into the first list.
    val (videoBucket, imageBucket) = allCandidates.partition { isVideo(it) }
    return setOfNotNull(
      selectGroupWinnerId(videoBucket, nowMillis),
      selectGroupWinnerId(imageBucket, nowMillis)
    )
  }

  /** No winner while any job in [group] is running. */
  fun selectGroupWinnerId(group: List<JobSpec>, nowMillis: Long): String? {
    // The running check covers the whole group, so one running video job blocks every video job
    // while the non-video group can still produce a winner.
    if (group.any { it.isRunning }) return null
    val winner = selectNextToRun(filterToEligibleRepresentatives(group, nowMillis)) ?: return null
    return winner.id
  }
}
