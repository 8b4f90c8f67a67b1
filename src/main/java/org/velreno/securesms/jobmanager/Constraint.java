/*
 * A condition a job waits for (named in Job.Parameters.Builder.addConstraint).
 */
package org.velreno.securesms.jobmanager;

public interface Constraint {

  boolean isMet();

  interface Factory<T extends Constraint> {
    T create();
  }
}
