/*
 * The key the app's SQLCipher databases are opened with, as raw bytes and as the hex string
 * SQLCipher takes.
 */
package org.velreno.securesms.crypto;

import androidx.annotation.NonNull;

import org.whispersystems.libsignal.util.Hex;

import java.io.IOException;

public class DatabaseSecret {

  private final byte[] key;
  private final String encoded;

  public DatabaseSecret(@NonNull byte[] key) {
    this.key     = key;
    this.encoded = Hex.toStringCondensed(key);
  }

  public DatabaseSecret(@NonNull String encoded) throws IOException {
    this.key     = Hex.fromStringCondensed(encoded);
    this.encoded = encoded;
  }

  public String asString() {
    return encoded;
  }

  public byte[] asBytes() {
    return key;
  }
}
