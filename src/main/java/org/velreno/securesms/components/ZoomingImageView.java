/*
 * An image of the media preview that is shown zoomable; AnimationListener hears when its drag
 * animation has ended.
 */
package org.velreno.securesms.components;

import android.content.Context;
import android.util.AttributeSet;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;

public class ZoomingImageView extends AppCompatImageView {

  public ZoomingImageView(Context context) {
    super(context);
  }

  public ZoomingImageView(Context context, @Nullable AttributeSet attrs) {
    super(context, attrs);
  }

  public interface AnimationListener {
    void onAnimationEnd();
  }
}
