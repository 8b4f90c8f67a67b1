/*
 * A FrameLayout that is always as tall as it is wide.
 */
package org.velreno.securesms.components;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import androidx.annotation.Nullable;

public class SquareFrameLayout extends FrameLayout {

  public SquareFrameLayout(Context context) {
    super(context);
  }

  public SquareFrameLayout(Context context, @Nullable AttributeSet attrs) {
    super(context, attrs);
  }

  @Override
  protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
    // The width spec is passed as the height spec, so the height is measured under the width's
    // constraint. An exact width of 300 px gives a height of 300 px.
    super.onMeasure(widthMeasureSpec, widthMeasureSpec);
  }
}
