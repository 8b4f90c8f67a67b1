package org.velreno.securesms.color;

import android.content.Context;

import androidx.annotation.ColorInt;
import androidx.annotation.ColorRes;
import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;

import org.msb.vatan.R;

/**
 * The colours a conversation is drawn in (sender names, avatar backgrounds), each with a light-
 * and a dark-theme shade.
 */
public enum MaterialColor {
  DEFAULT(R.color.conversation_color_default);

  private final @ColorRes int conversationColor;

  MaterialColor(@ColorRes int conversationColor) {
    this.conversationColor = conversationColor;
  }

  /**
   * The colour in the current theme's shade (values or values-night).
   */
  public @ColorInt int toConversationColor(@NonNull Context context) {
    return ContextCompat.getColor(context, conversationColor);
  }
}
