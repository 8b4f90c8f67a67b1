/*
 * Static helpers: the generic findById overloads cast the found view to whatever type the caller
 * assigns it to, findStubById wraps a ViewStub in a Stub, and the drawing helpers read sizes and
 * colours from the theme.
 */
package org.velreno.securesms.util;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewStub;
import android.view.animation.Animation;
import android.widget.ImageView;

import androidx.annotation.IdRes;
import androidx.annotation.NonNull;

import org.velreno.securesms.util.views.Stub;

/**
 * View lookups and small view effects shared by the screens.
 */
public final class ViewUtil {

  private ViewUtil() {}

  @SuppressWarnings("unchecked")
  public static <T extends View> T findById(@NonNull View parent, @IdRes int resId) {
    // The cast is unchecked; because of erasure, a wrong target type throws ClassCastException at
    // the caller's assignment, and a missing id gives null.
    return (T) parent.findViewById(resId);
  }

  @SuppressWarnings("unchecked")
  public static <T extends View> T findById(@NonNull Activity parent, @IdRes int resId) {
    return (T) parent.findViewById(resId);
  }

  public static <T extends View> Stub<T> findStubById(@NonNull Activity parent, @IdRes int resId) {
    // The id must name a ViewStub, or this cast throws ClassCastException.
    return new Stub<>((ViewStub) parent.findViewById(resId));
  }

  /**
   * Makes the view visible with the animation, unless it is already visible.
   */
  public static void animateIn(@NonNull View view, @NonNull Animation animation) {
    if (view.getVisibility() == View.VISIBLE) return;

    view.clearAnimation();
    animation.reset();
    animation.setStartTime(0);
    view.setVisibility(View.VISIBLE);
    view.startAnimation(animation);
  }

  /**
   * The theme's action bar height in pixels.
   */
  public static int getActionBarHeight(@NonNull Context context) {
    TypedValue typedValue = new TypedValue();

    if (context.getTheme().resolveAttribute(androidx.appcompat.R.attr.actionBarSize, typedValue, true)) {
      // actionBarSize is a complex dimension value; with 56dp and density 2.0 this gives 112 px.
      return TypedValue.complexToDimensionPixelSize(typedValue.data, context.getResources().getDisplayMetrics());
    }

    return 0;
  }

  /**
   * Shows the text (an unread count) in a filled circle of the theme's accent colour.
   */
  public static void setUnreadDrawable(@NonNull Context context, @NonNull ImageView view, @NonNull String text) {
    float  density = context.getResources().getDisplayMetrics().density;
    // A 24dp square: at density 3.0 it is 72 px, and the circle fills it with radius 36.
    int    size    = (int) (24 * density);
    Bitmap bitmap  = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
    Canvas canvas  = new Canvas(bitmap);

    Paint circle = new Paint(Paint.ANTI_ALIAS_FLAG);
    circle.setColor(ThemeUtil.getThemedColor(context, androidx.appcompat.R.attr.colorAccent));
    canvas.drawCircle(size / 2f, size / 2f, size / 2f, circle);

    Paint label = new Paint(Paint.ANTI_ALIAS_FLAG);
    label.setColor(Color.WHITE);
    label.setTextAlign(Paint.Align.CENTER);
    // Counts of three or more characters use the smaller 9dp text so they fit inside the circle.
    label.setTextSize((text.length() > 2 ? 9 : 12) * density);
    // Ascent is negative and descent positive, so subtracting half their sum centres the glyphs:
    // ascent -11 and descent 3 put the baseline 4 px below the middle.
    canvas.drawText(text, size / 2f, size / 2f - (label.descent() + label.ascent()) / 2f, label);

    view.setImageBitmap(bitmap);
  }
}
