/*
 * Turns an emoji string into a Drawable that paints the text with a Paint, so an ImageView can
 * show it like any image. setImageEmoji builds a new EmojiDrawable on each call, with the text
 * size set to 20 sp. The drawable measures itself from that paint and centres the glyph in
 * whatever bounds the view gives it.
 */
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
 * An image of one emoji (the tabs of the received reactions sheet). Emoji are drawn by the
 * system font, as in EmojiTextView.
 */
public class EmojiImageView extends AppCompatImageView {

  public EmojiImageView(@NonNull Context context) {
    super(context);
  }

  public EmojiImageView(@NonNull Context context, @Nullable AttributeSet attrs) {
    super(context, attrs);
  }

  public EmojiImageView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);
  }

  public void setImageEmoji(@Nullable CharSequence emoji) {
    // Null clears the image. scaledDensity × 20 follows the user's font scale: at scaledDensity 3
    // the text is 60 px.
    setImageDrawable(emoji == null ? null : new EmojiDrawable(emoji.toString(), getResources().getDisplayMetrics().scaledDensity * 20));
  }

  private static final class EmojiDrawable extends Drawable {
    private final String emoji;
    private final Paint  paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    EmojiDrawable(@NonNull String emoji, float textSize) {
      this.emoji = emoji;
      paint.setTextSize(textSize);
      paint.setTextAlign(Paint.Align.CENTER);
    }

    @Override
    public void draw(@NonNull Canvas canvas) {
      Rect bounds = getBounds();
      Paint.FontMetrics metrics = paint.getFontMetrics();
      // The ascent is negative, so this lowers the baseline to centre the glyph vertically. With
      // ascent −50 and descent 14, the baseline sits 18 px below the centre.
      canvas.drawText(emoji, bounds.exactCenterX(), bounds.exactCenterY() - (metrics.ascent + metrics.descent) / 2, paint);
    }

    @Override
    public int getIntrinsicWidth() {
      // The width and height are rounded up, so a fractional text size does not clip the glyph's
      // edges.
      return (int) Math.ceil(paint.measureText(emoji));
    }

    @Override
    public int getIntrinsicHeight() {
      return (int) Math.ceil(paint.getFontSpacing());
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
      // Everything outside the glyph is transparent, so the drawable is reported as translucent.
      return PixelFormat.TRANSLUCENT;
    }
  }
}
