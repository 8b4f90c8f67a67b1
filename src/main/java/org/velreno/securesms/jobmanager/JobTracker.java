/*
 * Remembers the last state of each job JobManager has seen in this process.
 */
package org.velreno.securesms.jobmanager;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.HashMap;
import java.util.Map;

public class JobTracker {

  private final Map<String, JobState> states = new HashMap<>();

  synchronized void update(@NonNull String id, @NonNull JobState state) {
    states.put(id, state);
  }

  synchronized @Nullable JobState getState(@NonNull String id) {
    return states.get(id);
  }

  public enum JobState {
    PENDING, RUNNING, SUCCESS, FAILURE
  }
}
