/*
 * Thrown by a job whose work could not be done now but may succeed on a later attempt.
 */
package org.velreno.securesms.transport;

public class RetryLaterException extends Exception {

  public RetryLaterException() {}

  public RetryLaterException(Exception e) {
    super(e);
  }
}
