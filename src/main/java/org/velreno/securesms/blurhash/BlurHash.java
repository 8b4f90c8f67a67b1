package org.velreno.securesms.blurhash;

import androidx.annotation.NonNull;

/**
 * An attachment's BlurHash string as a Glide model, decoded by BlurHashResourceDecoder into a
 * blurred placeholder of the picture.
 */
public final class BlurHash {

  private final String hash;

  public BlurHash(@NonNull String hash) {
    this.hash = hash;
  }

  public @NonNull String getHash() {
    return hash;
  }

  @Override
  public boolean equals(Object o) {
    return o instanceof BlurHash && ((BlurHash) o).hash.equals(hash);
  }

  @Override
  public int hashCode() {
    return hash.hashCode();
  }
}
