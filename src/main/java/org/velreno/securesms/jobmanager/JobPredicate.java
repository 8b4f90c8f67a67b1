/*
 * Decides, for the jobs of the factories it is registered for, whether one may run now.
 */
package org.velreno.securesms.jobmanager;

import androidx.annotation.NonNull;

import org.velreno.securesms.jobmanager.persistence.JobSpec;

public interface JobPredicate {
  boolean shouldRun(@NonNull JobSpec jobSpec);
}
