/*
 * Touches on a full-screen media view: a tap, a double tap on either half (seek back or forward),
 * and a vertical drag that moves the view and fades its background; let go far enough and the view
 * slides off and is dismissed, else it springs back.
 */
package org.velreno.securesms.components.photoview;

import android.annotation.SuppressLint;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import org.velreno.securesms.components.ZoomingImageView;
import org.velreno.securesms.video.VideoPlayer;

public class SwipeImageTouchListener implements View.OnTouchListener {

  private static final float DISMISS_FRACTION = 0.25f;

  private final View            view;
  private final GestureDetector gestureDetector;

  private @Nullable SwipeListener swipeListener;
  private           boolean       dragging;
  private           float         startY;

  public SwipeImageTouchListener(@NonNull View view) {
    this.view            = view;
    this.gestureDetector = new GestureDetector(view.getContext(), new GestureDetector.SimpleOnGestureListener() {
      @Override
      public boolean onDown(@NonNull MotionEvent e) {
        return true;
      }

      @Override
      public boolean onSingleTapConfirmed(@NonNull MotionEvent e) {
        if (swipeListener != null) swipeListener.onSingleTapUp();
        return true;
      }

      @Override
      public boolean onDoubleTap(@NonNull MotionEvent e) {
        if (swipeListener != null) swipeListener.onDoubleTapSeek(e.getX() > view.getWidth() / 2f);
        return true;
      }
    });
  }

  public void setSwipeListener(@Nullable SwipeListener swipeListener) {
    this.swipeListener = swipeListener;
  }

  @SuppressLint("ClickableViewAccessibility")
  @Override
  public boolean onTouch(View v, MotionEvent event) {
    gestureDetector.onTouchEvent(event);

    switch (event.getActionMasked()) {
      case MotionEvent.ACTION_DOWN:
        startY   = event.getRawY();
        dragging = false;
        break;
      case MotionEvent.ACTION_MOVE:
        float dy = event.getRawY() - startY;
        if (!dragging && Math.abs(dy) > view.getResources().getDisplayMetrics().density * 16) {
          dragging = true;
          if (swipeListener != null) swipeListener.onDragStart();
        }
        if (dragging) {
          view.setTranslationY(dy);
          float alpha = 1f - Math.min(1f, Math.abs(dy) / Math.max(1, view.getHeight()));
          if (swipeListener != null) swipeListener.onDrag(dy, dy / view.getResources().getDisplayMetrics().density, alpha);
        }
        break;
      case MotionEvent.ACTION_UP:
      case MotionEvent.ACTION_CANCEL:
        if (!dragging) break;
        dragging = false;
        float distance = view.getTranslationY();
        if (Math.abs(distance) > view.getHeight() * DISMISS_FRACTION && swipeListener != null) {
          float maxDy = Math.signum(distance) * view.getHeight();
          swipeListener.onViewAnimationStarted((int) distance, view.getTranslationY(), maxDy, null, () -> swipeListener.onDismissed());
        } else {
          view.animate().translationY(0).setDuration(135L).start();
          if (swipeListener != null) swipeListener.onDragStop();
        }
        break;
    }
    return true;
  }

  public interface SwipeListener {
    void onDrag(float distance, float valueInDp, float alpha);

    void onDragStart();

    void onDragStop();

    void onDismissed();

    void onSingleTapUp();

    void onDoubleTapSeek(boolean forward);

    void onViewAnimationStarted(int coverViewDy, float coverImageViewTransitionY, float maxDy,
                                @Nullable ZoomingImageView.AnimationListener clippedListener,
                                @NonNull VideoPlayer.AnimationListener animationListener);
  }
}
