/*
 * An ImageView that is always as tall as it is wide.
 */
package org.velreno.securesms.components;

import android.content.Context;
import android.util.AttributeSet;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;

public class SquareImageView extends AppCompatImageView {

  public SquareImageView(Context context) {
    super(context);
  }

  public SquareImageView(Context context, @Nullable AttributeSet attrs) {
    super(context, attrs);
  }

  @Override
  protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
    // Measuring with the width spec twice ties the height to the width's constraint. When the
    // width is exact, for example 120 px, the height comes out at 120 px.
    super.onMeasure(widthMeasureSpec, widthMeasureSpec);
  }
}
