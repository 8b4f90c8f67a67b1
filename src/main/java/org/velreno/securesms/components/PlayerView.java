/*
 * The video surface of the media preview's player with its own controls: a play/pause button and
 * a seek bar that follow the ExoPlayer it shows, and a caption line under the video.
 */
package org.velreno.securesms.components;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.SurfaceView;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.android.exoplayer2.ExoPlayer;

import org.msb.vatan.R;

/**
 * The view owns no player of its own. setPlayer attaches one, and a poll every
 * PROGRESS_INTERVAL_MS copies the player's duration, position and play state into the seek bar and
 * button, while the button and bar write taps back into the player.
 */
public class PlayerView extends FrameLayout {

  private static final long PROGRESS_INTERVAL_MS = 500;

  private final SurfaceView surfaceView;
  private final View        controller;
  private final ImageButton playPause;
  private final SeekBar     seekBar;
  private final TextView    caption;

  private @Nullable ExoPlayer                    player;
  private @Nullable ControllerVisibilityListener controllerVisibilityListener;
  private           boolean                      useController = true;

  /**
   * This polls rather than listening for player events. It posts itself again each run until
   * removeCallbacks stops it (in setPlayer or on detach), or until it finds no player.
   */
  private final Runnable progressUpdater = new Runnable() {
    @Override
    public void run() {
      if (player == null) return;
      long duration = player.getDuration();
      // The bar counts in milliseconds, so a 90 s clip gives max 90000. A duration that is not yet
      // known is not positive, so it gives max 0 instead of a negative bar.
      seekBar.setMax(duration > 0 ? (int) duration : 0);
      // Progress set here arrives in the listener with fromUser false, so the poll never seeks the
      // player back to where it already is.
      seekBar.setProgress((int) player.getCurrentPosition());
      playPause.setImageResource(player.getPlayWhenReady() ? R.drawable.ic_pause_white_24dp : R.drawable.ic_play_arrow_white_24dp);
      postDelayed(this, PROGRESS_INTERVAL_MS);
    }
  };

  public PlayerView(Context context) {
    this(context, null);
  }

  public PlayerView(Context context, @Nullable AttributeSet attrs) {
    super(context, attrs);
    inflate(context, R.layout.player_view, this);
    surfaceView = findViewById(R.id.player_view_surface);
    controller  = findViewById(R.id.player_view_controller);
    playPause   = findViewById(R.id.player_view_play_pause);
    seekBar     = findViewById(R.id.player_view_seek_bar);
    caption     = findViewById(R.id.player_view_caption);

    // Only playWhenReady is flipped here; the icon catches up on the next poll, within 500 ms.
    playPause.setOnClickListener(v -> {
      if (player != null) player.setPlayWhenReady(!player.getPlayWhenReady());
    });
    seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
      @Override public void onProgressChanged(SeekBar bar, int progress, boolean fromUser) {
        // Only user drags seek. Progress is already in milliseconds, so it goes straight to
        // seekTo.
        if (fromUser && player != null) player.seekTo(progress);
      }
      @Override public void onStartTrackingTouch(SeekBar bar) {}
      @Override public void onStopTrackingTouch(SeekBar bar) {}
    });
  }

  public void setPlayer(@Nullable ExoPlayer player) {
    // The old player lets go of the surface first, so two players never render into it.
    if (this.player != null) this.player.clearVideoSurfaceView(surfaceView);
    this.player = player;
    // Removing before posting keeps a single poll chain running. A null player leaves polling
    // stopped.
    removeCallbacks(progressUpdater);
    if (player != null) {
      player.setVideoSurfaceView(surfaceView);
      post(progressUpdater);
    }
  }

  public void setControllerVisibilityListener(@Nullable ControllerVisibilityListener listener) {
    this.controllerVisibilityListener = listener;
  }

  public void setUseController(boolean useController) {
    this.useController = useController;
    // Turning controls off hides them at once; turning them on shows nothing until
    // hideOrShowController(false).
    if (!useController) setControllerVisibility(GONE);
  }

  /** Hides the controls (true) or shows them (false, when controls are in use). */
  public void hideOrShowController(boolean isHide) {
    // With useController false the controls stay GONE whatever isHide is.
    setControllerVisibility(isHide || !useController ? GONE : VISIBLE);
  }

  public void changeExoPlayerSeekBarVisibility(boolean visible) {
    seekBar.setVisibility(visible ? VISIBLE : GONE);
  }

  /** Lifts the controls above a navigation bar of this height. */
  public void setBottomToController(int bottomPx) {
    // Only the bottom margin changes; the other margins in the params are kept.
    MarginLayoutParams params = (MarginLayoutParams) controller.getLayoutParams();
    params.bottomMargin = bottomPx;
    controller.setLayoutParams(params);
  }

  public void setCaptionText(boolean captionEnabled, @Nullable String text) {
    caption.setText(text);
    // The text is stored even when it is hidden, so hasCaptionText is true whether or not
    // captionEnabled was.
    caption.setVisibility(captionEnabled && !TextUtils.isEmpty(text) ? VISIBLE : GONE);
  }

  public boolean hasCaptionText() {
    return !TextUtils.isEmpty(caption.getText());
  }

  public void setCaptionVisibility(int visibility) {
    caption.setVisibility(visibility);
  }

  private void setControllerVisibility(int visibility) {
    // Returning early here means the listener hears only real changes of visibility.
    if (controller.getVisibility() == visibility) return;
    controller.setVisibility(visibility);
    if (controllerVisibilityListener != null) controllerVisibilityListener.onVisibilityChange(visibility);
  }

  @Override
  protected void onAttachedToWindow() {
    super.onAttachedToWindow();
    // Detaching stopped the poll, so reattaching starts it again. Removing first means only one
    // chain runs.
    removeCallbacks(progressUpdater);
    if (player != null) post(progressUpdater);
  }

  @Override
  protected void onDetachedFromWindow() {
    super.onDetachedFromWindow();
    removeCallbacks(progressUpdater);
  }

  public interface ControllerVisibilityListener {
    void onVisibilityChange(int visibility);
  }
}
