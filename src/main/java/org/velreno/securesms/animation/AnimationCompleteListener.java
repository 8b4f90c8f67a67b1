package org.velreno.securesms.animation;

import android.animation.Animator;

/**
 * An animator listener for those who only care about the end of the animation.
 */
public abstract class AnimationCompleteListener implements Animator.AnimatorListener {

  @Override
  public final void onAnimationStart(Animator animation) {}

  @Override
  public abstract void onAnimationEnd(Animator animation);

  @Override
  public final void onAnimationCancel(Animator animation) {}

  @Override
  public final void onAnimationRepeat(Animator animation) {}
}
