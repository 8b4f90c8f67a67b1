/*
 * An image that could not be read or decoded into a bitmap.
 */
package org.velreno.securesms.util;

public class BitmapDecodingException extends Exception {

  public BitmapDecodingException(String message) {
    super(message);
  }

  public BitmapDecodingException(Exception cause) {
    super(cause);
  }
}
