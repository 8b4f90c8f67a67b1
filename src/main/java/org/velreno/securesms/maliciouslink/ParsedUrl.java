/*
 * A link as the malicious link checks compare it: its lower-case host and its path (null when
 * the link has none).
 */
package org.velreno.securesms.maliciouslink;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

public final class ParsedUrl {

  public final @NonNull  String host;
  public final @Nullable String path;

  public ParsedUrl(@NonNull String host, @Nullable String path) {
    this.host = host;
    this.path = path;
  }
}
