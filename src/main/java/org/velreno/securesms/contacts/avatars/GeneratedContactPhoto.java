/*
 * A fallback avatar made from a name: its first letter ("#" when it starts with no letter), or an
 * icon instead of the letter for groups and the note-to-self conversation.
 */
package org.velreno.securesms.contacts.avatars;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

import androidx.annotation.ColorInt;
import androidx.annotation.DrawableRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import org.velreno.securesms.color.MaterialColor;

/**
 * asDrawable picks an initial or an icon and the two colours, then LetterDrawable paints them at
 * whatever bounds the view sets.
 */
public class GeneratedContactPhoto implements FallbackContactPhoto {

  private final @NonNull String name;
  private final @DrawableRes int iconRes;

  public GeneratedContactPhoto(@NonNull String name) {
    this(name, 0);
  }

  /** An icon in place of the letter; 0 for none. */
  public GeneratedContactPhoto(@NonNull String name, @DrawableRes int iconRes) {
    // Trimmed so that leading spaces don't turn the initial into "#".
    this.name    = name.trim();
    this.iconRes = iconRes;
  }

  @Override
  public @NonNull Drawable asDrawable(@NonNull Context context, @ColorInt int color, boolean inverted) {
    // A zero iconRes means no icon, so the letter is drawn instead.
    Drawable icon = iconRes != 0 ? ContextCompat.getDrawable(context, iconRes) : null;
    // mutate gives this drawable its own state, so the tint set in LetterDrawable doesn't recolour
    // other users of the same resource.
    if (icon != null) icon = icon.mutate();
    // Example: "  ayşe" trims to "ayşe" and gives "A", while "123" or "" gives "#". Reading a
    // whole code point and rebuilding it keeps a letter outside the basic plane intact.
    String initial = name.isEmpty() || !Character.isLetter(name.codePointAt(0)) ? "#"
                                                                               : new String(Character.toChars(name.codePointAt(0))).toUpperCase();
    // Inverted swaps the colours: a white circle with the colour for the text and icon; otherwise
    // a circle in the colour with white on it.
    return new LetterDrawable(initial, icon, inverted ? 0xFFFFFFFF : color, inverted ? color : 0xFFFFFFFF);
  }

  @Override
  public @NonNull Drawable asMediumDrawable(@NonNull Context context) {
    return asDrawable(context, MaterialColor.DEFAULT.toConversationColor(context), false);
  }

  private static class LetterDrawable extends Drawable {

    private final Paint              circle = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint              text   = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final String             initial;
    private final @Nullable Drawable icon;

    LetterDrawable(@NonNull String initial, @Nullable Drawable icon, @ColorInt int background, @ColorInt int foreground) {
      this.initial = initial;
      this.icon    = icon;
      circle.setColor(background);
      text.setColor(foreground);
      text.setTextAlign(Paint.Align.CENTER);
      if (icon != null) icon.setTint(foreground);
    }

    @Override
    public void draw(@NonNull Canvas canvas) {
      Rect  bounds = getBounds();
      // Half the shorter side, so the circle fits bounds that aren't square; for example, 100 by
      // 80 gives a radius of 40.
      float radius = Math.min(bounds.width(), bounds.height()) / 2f;
      canvas.drawCircle(bounds.exactCenterX(), bounds.exactCenterY(), radius, circle);
      if (icon != null) {
        int half = (int) (radius / 2);
        // The icon spans a centred square as wide as the radius: with a radius of 40 that is 40 by
        // 40, half the circle's width.
        icon.setBounds(bounds.centerX() - half, bounds.centerY() - half, bounds.centerX() + half, bounds.centerY() + half);
        icon.draw(canvas);
      } else {
        text.setTextSize(radius);
        // ascent is negative, so subtracting half of descent plus ascent moves the baseline down
        // until the glyphs sit centred on the middle.
        canvas.drawText(initial, bounds.exactCenterX(), bounds.exactCenterY() - (text.descent() + text.ascent()) / 2, text);
      }
    }

    @Override
    public int getIntrinsicWidth() {
      // A 100-pixel square size for when no bounds are given; draw scales to the real bounds.
      return 100;
    }

    @Override
    public int getIntrinsicHeight() {
      return 100;
    }

    @Override
    public void setAlpha(int alpha) {
      circle.setAlpha(alpha);
      text.setAlpha(alpha);
    }

    @Override
    public void setColorFilter(@Nullable ColorFilter colorFilter) {
      circle.setColorFilter(colorFilter);
      text.setColorFilter(colorFilter);
    }

    @Override
    public int getOpacity() {
      // Translucent, since the corners outside the circle stay blank.
      return PixelFormat.TRANSLUCENT;
    }
  }
}
