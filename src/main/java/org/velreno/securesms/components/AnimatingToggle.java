/*
 * Holds several views in one place and shows one of them at a time, fading between them
 * (the show / hide buttons of a passphrase field).
 */
package org.velreno.securesms.components;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

public class AnimatingToggle extends FrameLayout {

  private static final int SPEED_MILLIS = 150;

  private View current;

  public AnimatingToggle(@NonNull Context context) {
    this(context, null);
  }

  public AnimatingToggle(@NonNull Context context, @Nullable AttributeSet attrs) {
    super(context, attrs);
  }

  @Override
  public void addView(@NonNull View child, int index, @NonNull android.view.ViewGroup.LayoutParams params) {
    super.addView(child, index, params);
    if (current == null) {
      current = child;
      child.setVisibility(View.VISIBLE);
    } else {
      child.setVisibility(View.GONE);
    }
    child.setClickable(false);
  }

  /** Shows [view], one of this toggle's children, in place of the one shown now. */
  public void display(@Nullable View view) {
    if (view == null || view == current) return;

    if (current != null) {
      View previous = current;
      previous.animate().alpha(0f).setDuration(SPEED_MILLIS).withEndAction(() -> previous.setVisibility(View.GONE)).start();
      previous.setClickable(false);
    }

    view.setAlpha(0f);
    view.setVisibility(View.VISIBLE);
    view.animate().alpha(1f).setDuration(SPEED_MILLIS).start();
    view.setClickable(true);

    current = view;
  }
}
