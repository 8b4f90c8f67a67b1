package org.velreno.securesms.components.emoji;

import androidx.annotation.NonNull;

/**
 * Emoji helpers for reactions.
 */
public final class EmojiUtil {

  private EmojiUtil() {}

  /**
   * The form that variations of one emoji share: the emoji without its skin tone modifiers
   * (U+1F3FB to U+1F3FF), so that reactions with different skin tones count as one.
   */
  public static @NonNull String getCanonicalRepresentation(@NonNull String emoji) {
    StringBuilder canonical = new StringBuilder(emoji.length());
    for (int i = 0; i < emoji.length(); ) {
      int codePoint = emoji.codePointAt(i);
      if (codePoint < 0x1F3FB || codePoint > 0x1F3FF) {
        canonical.appendCodePoint(codePoint);
      }
      i += Character.charCount(codePoint);
    }
    return canonical.toString();
  }
}
