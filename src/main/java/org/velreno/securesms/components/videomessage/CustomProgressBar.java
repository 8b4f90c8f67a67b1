/*
 * The ring around a round (quick) video: the played share of the video, drawn as an arc from the
 * top, clockwise.
 */
package org.velreno.securesms.components.videomessage;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.Nullable;

public class CustomProgressBar extends View {

  private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
  private final RectF oval  = new RectF();
  private       float progress;

  public CustomProgressBar(Context context, @Nullable AttributeSet attrs) {
    super(context, attrs);
    paint.setStyle(Paint.Style.STROKE);
    paint.setStrokeCap(Paint.Cap.ROUND);
    paint.setColor(Color.WHITE);
    paint.setStrokeWidth(4 * getResources().getDisplayMetrics().density);
  }

  /** The played share (0 to 1) and, when above 0, the stroke's colour. */
  public void setProgress(float progress, int color) {
    this.progress = Math.max(0f, Math.min(1f, progress));
    if (color != 0) paint.setColor(color);
    invalidate();
  }

  public float getProgress() {
    return progress;
  }

  @Override
  protected void onDraw(Canvas canvas) {
    float inset = paint.getStrokeWidth() / 2;
    oval.set(inset, inset, getWidth() - inset, getHeight() - inset);
    canvas.drawArc(oval, -90, 360 * progress, false, paint);
  }
}
