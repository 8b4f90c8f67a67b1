/*
 * Bytes as lower-case hex text without separators, and back.
 */
package org.velreno.securesms.util;

import java.io.IOException;

public class Hex {

  private static final char[] DIGITS = "0123456789abcdef".toCharArray();

  public static String toStringCondensed(byte[] bytes) {
    StringBuilder out = new StringBuilder(bytes.length * 2);
    for (byte b : bytes) {
      // Writes the high nibble first. The & 0xf after the shift drops the sign-extended bits of a
      // negative byte, so (byte) 0xa5 gives "a5".
      out.append(DIGITS[(b >> 4) & 0xf]).append(DIGITS[b & 0xf]);
    }
    return out.toString();
  }

  public static byte[] fromStringCondensed(String encoded) throws IOException {
    // An odd length or any non-hex character throws IOException. Character.digit also accepts
    // upper case, so "A5" decodes the same as "a5".
    if (encoded.length() % 2 != 0) throw new IOException("Odd number of hex digits");
    byte[] out = new byte[encoded.length() / 2];
    for (int i = 0; i < out.length; i++) {
      int high = Character.digit(encoded.charAt(2 * i), 16);
      int low  = Character.digit(encoded.charAt(2 * i + 1), 16);
      if (high < 0 || low < 0) throw new IOException("Not a hex digit");
      out[i] = (byte) ((high << 4) | low);
    }
    return out;
  }
}
