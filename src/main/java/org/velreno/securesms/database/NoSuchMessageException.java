package org.velreno.securesms.database;

/**
 * No message row has the id asked for.
 */
public class NoSuchMessageException extends Exception {

  public NoSuchMessageException(String message) {
    super(message);
  }

  public NoSuchMessageException(Exception cause) {
    super(cause);
  }
}
