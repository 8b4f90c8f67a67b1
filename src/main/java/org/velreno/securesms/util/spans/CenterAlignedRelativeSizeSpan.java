package org.velreno.securesms.util.spans;

import android.text.TextPaint;
import android.text.style.MetricAffectingSpan;

import androidx.annotation.NonNull;

/**
 * Scales text like RelativeSizeSpan and lifts it so that it stays vertically centred on the line
 * of the unscaled text around it.
 */
public class CenterAlignedRelativeSizeSpan extends MetricAffectingSpan {

  private final float relativeSize;

  public CenterAlignedRelativeSizeSpan(float relativeSize) {
    this.relativeSize = relativeSize;
  }

  @Override
  public void updateMeasureState(@NonNull TextPaint p) {
    updateDrawState(p);
  }

  @Override
  public void updateDrawState(@NonNull TextPaint tp) {
    float oldAscent = tp.ascent();
    tp.setTextSize(tp.getTextSize() * relativeSize);
    // Ascents are negative: half their difference moves the smaller glyphs up to the centre.
    tp.baselineShift += (int) ((oldAscent - tp.ascent()) / 2);
  }
}
