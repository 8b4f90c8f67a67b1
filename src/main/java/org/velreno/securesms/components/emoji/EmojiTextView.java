package org.velreno.securesms.components.emoji;

import android.content.Context;
import android.util.AttributeSet;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;

/**
 * The text view for names, message bodies and reactions. Emoji are drawn by the system font.
 */
public class EmojiTextView extends AppCompatTextView {

  public EmojiTextView(@NonNull Context context) {
    super(context);
  }

  public EmojiTextView(@NonNull Context context, @Nullable AttributeSet attrs) {
    super(context, attrs);
  }

  public EmojiTextView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);
  }
}
