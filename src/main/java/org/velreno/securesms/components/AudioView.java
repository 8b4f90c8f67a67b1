/*
 * The play/pause button of an audio row in the media overview. A press flips it between playing
 * and paused and tells the row's listener which it now is.
 */
package org.velreno.securesms.components;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

/**
 * Owns a single ImageView whose icon mirrors the playing flag, and setPlaying is the one place
 * where the flag and the icon change, so the two stay in step. A tap flips the flag first and then
 * reports the new state. A call to setPlaying from code updates the icon without notifying the
 * listener.
 */
public class AudioView extends FrameLayout {

  public interface OnPlayPauseListener {
    void onPlayPause(@NonNull AudioView view, boolean play);
  }

  private final ImageView playPauseButton;
  private boolean playing;
  private @Nullable OnPlayPauseListener listener;

  public AudioView(@NonNull Context context) {
    this(context, null);
  }

  public AudioView(@NonNull Context context, @Nullable AttributeSet attrs) {
    this(context, attrs, 0);
  }

  public AudioView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);
    playPauseButton = new ImageView(context);
    addView(playPauseButton, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
    playPauseButton.setOnClickListener(v -> {
      setPlaying(!playing);
      // The listener sees the state after the flip, for example true when playback should start.
      if (listener != null) listener.onPlayPause(this, playing);
    });
    // Starts paused, so the play icon is set before the first draw.
    setPlaying(false);
  }

  public void setOnPlayPauseListener(@Nullable OnPlayPauseListener listener) {
    this.listener = listener;
  }

  public void setPlaying(boolean playing) {
    this.playing = playing;
    playPauseButton.setImageResource(playing ? android.R.drawable.ic_media_pause : android.R.drawable.ic_media_play);
  }

  public boolean isPlaying() {
    return playing;
  }
}
