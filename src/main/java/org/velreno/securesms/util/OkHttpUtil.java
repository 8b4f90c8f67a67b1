/*
 * Helpers for OkHttp responses: reading a body whole, with a cap on how much is read.
 */
package org.velreno.securesms.util;

import androidx.annotation.NonNull;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

public final class OkHttpUtil {

  private OkHttpUtil() {}

  /** The whole stream, or an IOException once more than sizeLimit bytes have come. */
  public static @NonNull byte[] readAsBytes(@NonNull InputStream source, long sizeLimit) throws IOException {
    ByteArrayOutputStream buffer = new ByteArrayOutputStream();
    byte[]                chunk  = new byte[8192];
    long                  total  = 0;
    int                   read;

    while ((read = source.read(chunk)) != -1) {
      total += read;
      if (total > sizeLimit) throw new IOException("Body is larger than " + sizeLimit + " bytes");
      buffer.write(chunk, 0, read);
    }
    return buffer.toByteArray();
  }
}
