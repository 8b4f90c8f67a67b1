package org.velreno.securesms.components.emoji;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;

/**
 * Shows one emoji as an image, drawn from its characters at the view's size.
 */
public class EmojiImageView extends AppCompatImageView {

  private @Nullable CharSequence emoji;

  public EmojiImageView(@NonNull Context context) {
    super(context);
  }

  public EmojiImageView(@NonNull Context context, @Nullable AttributeSet attrs) {
    super(context, attrs);
  }

  public void setImageEmoji(@Nullable CharSequence emoji) {
    this.emoji = emoji;
    setImageDrawable(emoji != null ? new EmojiDrawable(emoji.toString()) : null);
  }

  public @Nullable CharSequence getImageEmoji() {
    return emoji;
  }

  private static class EmojiDrawable extends Drawable {

    private final Paint  paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final String emoji;

    EmojiDrawable(@NonNull String emoji) {
      this.emoji = emoji;
      paint.setTextAlign(Paint.Align.CENTER);
    }

    @Override
    public void draw(@NonNull Canvas canvas) {
      Rect bounds = getBounds();
      paint.setTextSize(Math.min(bounds.width(), bounds.height()) * 0.8f);
      canvas.drawText(emoji, bounds.exactCenterX(), bounds.exactCenterY() - (paint.descent() + paint.ascent()) / 2, paint);
    }

    @Override
    public int getIntrinsicWidth() {
      return 64;
    }

    @Override
    public int getIntrinsicHeight() {
      return 64;
    }

    @Override
    public void setAlpha(int alpha) {
      paint.setAlpha(alpha);
    }

    @Override
    public void setColorFilter(@Nullable ColorFilter colorFilter) {
      paint.setColorFilter(colorFilter);
    }

    @Override
    public int getOpacity() {
      return PixelFormat.TRANSLUCENT;
    }
  }
}
