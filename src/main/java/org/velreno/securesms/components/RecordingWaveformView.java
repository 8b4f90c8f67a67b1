/*
 * Draws a scrolling bar waveform of recent audio levels: addAmplitude clamps each sample and keeps
 * a bounded history, and onDraw paints that history with the newest bar at the right edge. Both
 * paths, plus clear, lock on the shared amplitude list. onMeasure chooses a default height from
 * the bar width.
 */
package org.velreno.securesms.components;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.ColorInt;
import androidx.annotation.Nullable;

import java.util.Iterator;
import java.util.LinkedList;

import org.msb.vatan.R;

public class RecordingWaveformView extends View {

  /**
   * Oldest value first and newest last; holds at most 200 values, each in 0..1.
   */
  public LinkedList<Float> amplitudes;

  public Paint   paint;
  public int     barWidth;
  public int     barGap;
  public int     barColor;

  public RecordingWaveformView(Context context, @Nullable AttributeSet attrs) {
    super(context, attrs);
    init();
  }

  public final void init() {
    this.amplitudes = new LinkedList<>();
    this.paint      = new Paint();

    paint.setAntiAlias(true);
    paint.setStrokeCap(Paint.Cap.ROUND);

    barGap   = barWidth  = getResources().getDimensionPixelSize(R.dimen.wave_form_bar_width);
    barColor = Color.WHITE;

    paint.setColor(Color.WHITE);
  }

  public void setBarColor(@ColorInt int barColor) {
    this.barColor = barColor;
    paint.setColor(barColor);
    invalidate();
  }

  public void addAmplitude(float amplitude) {
    // Clamping keeps every bar within maxOffset in onDraw; 1.7 becomes 1 and -0.2 becomes 0.
    amplitude = Math.max(0, Math.min(1, amplitude));

    synchronized (amplitudes) {
      amplitudes.addLast(amplitude);

      if (amplitudes.size() > 200) {
        amplitudes.removeFirst();
      }
    }

    invalidate();
  }

  public void clear() {
    synchronized (amplitudes) {
      amplitudes.clear();
    }
    invalidate();
  }

  @Override
  public void onDraw(Canvas canvas) {
    super.onDraw(canvas);

    paint.setStrokeWidth(barWidth);
    paint.setColor(barColor);

    final int height = getHeight() - getPaddingTop() - getPaddingBottom();
    final int width  = getWidth()  - getPaddingStart() - getPaddingEnd();

    if (height <= 0 || width <= 0) return;

    final float middle    = height / 2f;
    // Leaves a full bar width at each end for the round caps, which reach half a width past the
    // line ends.
    final float maxOffset = Math.max(0, middle - barWidth);
    final float step      = barWidth + barGap;

    synchronized (amplitudes) {
      if (amplitudes.isEmpty()) return;

      canvas.save();
      canvas.translate(getPaddingStart(), getPaddingTop());

      Iterator<Float> iter  = amplitudes.descendingIterator();
      float           right = width;
      int             i     = 0;

      while (iter.hasNext()) {
        final float sample = iter.next();
        // Bars run right to left from the newest sample; with barWidth 4 and step 8 on a width of
        // 100, centers fall at 98, 90, 82 and so on.
        final float x      = right - (barWidth / 2f) - (i * step);

        // Stops once a bar would lie fully left of the content area, so older samples are not
        // drawn.
        if (x < -(barWidth / 2f)) {
          break;
        }

        // Values under 0.05 are drawn at 0.05 so silence still shows a short bar; with middle 30
        // and maxOffset 26, a sample of 0.5 spans 17 to 43.
        final float top    = middle - Math.max(sample < 0.05f ? 0.05f : sample, 0) * maxOffset;
        final float bottom = middle + Math.max(sample < 0.05f ? 0.05f : sample, 0) * maxOffset;

        canvas.drawLine(x, top, x, bottom , paint);
        i++;
      }

      canvas.restore();
    }
  }

  @Override
  public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
    super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    final int mode = MeasureSpec.getMode(heightMeasureSpec);
    int       size = MeasureSpec.getSize(heightMeasureSpec);
    final int need = getResources().getDimensionPixelSize(R.dimen.wave_form_bar_width) * 20;

    // Preferred height is twenty bar widths: EXACTLY keeps the given size, AT_MOST takes the
    // smaller, e.g. 60 against a limit of 40 gives 40, and UNSPECIFIED uses the preferred height;
    // width stays as the superclass measured it.
    switch (mode) {
      case MeasureSpec.EXACTLY:
        break;
      case MeasureSpec.AT_MOST:
        size = Math.min(need, size);
        break;
      default:
        size = need;
    }

    setMeasuredDimension(getMeasuredWidth(), size);
  }
}
