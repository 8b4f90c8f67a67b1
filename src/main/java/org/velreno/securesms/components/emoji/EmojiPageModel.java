package org.velreno.securesms.components.emoji;

import androidx.annotation.NonNull;

import java.util.List;

/**
 * One page of the emoji picker: a key naming it and its emoji, in order.
 */
public class EmojiPageModel {

  private final String       key;
  private final List<String> emoji;

  public EmojiPageModel(@NonNull String key, @NonNull List<String> emoji) {
    this.key   = key;
    this.emoji = emoji;
  }

  public @NonNull String getKey() {
    return key;
  }

  public @NonNull List<String> getEmoji() {
    return emoji;
  }
}
