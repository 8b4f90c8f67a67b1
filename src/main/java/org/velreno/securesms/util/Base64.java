package org.velreno.securesms.util;

import androidx.annotation.NonNull;

import java.io.IOException;

/**
 * Standard Base64 (RFC 4648) for the app's keys, ciphertexts and hashes. Decoding accepts text
 * with or without padding and with line breaks; bad input is an IOException.
 */
public final class Base64 {

  private Base64() {}

  public static @NonNull String encodeBytes(@NonNull byte[] source) {
    return java.util.Base64.getEncoder().encodeToString(source);
  }

  public static @NonNull byte[] decode(@NonNull String s) throws IOException {
    return decode(s, 0);
  }

  /**
   * The options of the old codec's decode (4: don't gunzip) change nothing here: nothing this app
   * encodes is compressed.
   */
  public static @NonNull byte[] decode(@NonNull String s, int options) throws IOException {
    try {
      return java.util.Base64.getMimeDecoder().decode(s);
    } catch (IllegalArgumentException e) {
      throw new IOException(e);
    }
  }
}
