/*
 * An image button drawn on a filled circle; the circle's colour is the circleColor attribute
 * (grey when unset).
 */
package org.velreno.securesms.components;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;

import org.msb.vatan.R;

/**
 * Paints a solid oval behind whatever image is set, in a colour read once from the circleColor
 * attribute when the view is built. Because the circle is the background, it scales with the view
 * while the image is drawn on top of it.
 */
public class CircleColorImageView extends AppCompatImageView {

  public CircleColorImageView(Context context) {
    this(context, null);
  }

  public CircleColorImageView(Context context, @Nullable AttributeSet attrs) {
    super(context, attrs);

    // Grey is used both when no attributes are given and when the attribute is missing.
    int circleColor = Color.GRAY;
    if (attrs != null) {
      TypedArray typedArray = context.getTheme().obtainStyledAttributes(attrs, R.styleable.CircleColorImageView, 0, 0);
      circleColor = typedArray.getColor(R.styleable.CircleColorImageView_circleColor, Color.GRAY);
      typedArray.recycle();
    }

    GradientDrawable circle = new GradientDrawable();
    circle.setShape(GradientDrawable.OVAL);
    circle.setColor(circleColor);
    setBackground(circle);
  }
}
