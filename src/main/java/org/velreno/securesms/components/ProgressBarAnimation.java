/*
 * Moves a ProgressBar from the progress it shows to a new one over a fixed time.
 */
package org.velreno.securesms.components;

import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;

public class ProgressBarAnimation extends Animation {

  private final ProgressBar progressBar;

  private int from;
  private int to;

  public ProgressBarAnimation(@NonNull ProgressBar progressBar, long duration) {
    this.progressBar = progressBar;
    setDuration(duration);
  }

  public void setProgress(int progress) {
    // Each call starts from whatever the bar shows now, so a call during a running animation
    // carries on from there.
    from = progressBar.getProgress();
    to   = progress;
    progressBar.startAnimation(this);
  }

  @Override
  protected void applyTransformation(float interpolatedTime, Transformation t) {
    // Going from 20 to 60, an interpolated time of 0.5 gives 20 + 40 × 0.5 = 40.
    progressBar.setProgress((int) (from + (to - from) * interpolatedTime));
  }
}
