package org.velreno.securesms.mms;

/**
 * A media message could not be stored, read or sent.
 */
public class MmsException extends Exception {

  public MmsException() {
  }

  public MmsException(String message) {
    super(message);
  }

  public MmsException(Throwable cause) {
    super(cause);
  }

  public MmsException(String message, Throwable cause) {
    super(message, cause);
  }
}
