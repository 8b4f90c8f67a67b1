/*
 * One line of the dangerous link list as stored: the line itself, its host and its path (null
 * blocks the whole host).
 */
package org.velreno.securesms.maliciouslink;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

public final class MaliciousLinkEntry {

  public final @NonNull  String entry;
  public final @NonNull  String host;
  public final @Nullable String path;

  public MaliciousLinkEntry(@NonNull String entry, @NonNull String host, @Nullable String path) {
    this.entry = entry;
    this.host  = host;
    this.path  = path;
  }
}
