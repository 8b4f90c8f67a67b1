/*
 * Plays one attachment video inside this frame, either as a full player with seek bar and caption
 * or, when the slide has a quick video, in a card with a custom progress bar. setVideoSource must
 * run first: it builds the ExoPlayer, attaches both listeners, binds the player to the view and
 * prepares the media item. Until then the public playback methods find no player and do nothing.
 * Touch gestures from SwipeImageTouchListener become controller toggles, 10-second double-tap
 * seeks and drag or dismiss callbacks forwarded to SwipeUpListener. Of the two player listeners,
 * one drives the window keep-screen-on flag and the other drives PlayerCallback, VideoEndListener
 * and the progress animator.
 */
package org.velreno.securesms.video;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.net.Uri;
import android.os.Build;
import android.os.IBinder;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.LinearInterpolator;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;

import com.google.android.exoplayer2.ExoPlayer;
import com.google.android.exoplayer2.MediaItem;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.source.DefaultMediaSourceFactory;
import com.nineoldandroids.animation.ValueAnimator;

import java.lang.reflect.Method;
import java.util.Objects;
import java.util.concurrent.TimeUnit;

import org.msb.vatan.R;
import org.velreno.securesms.components.PlayerView;
import org.velreno.securesms.components.SquareFrameLayout;
import org.velreno.securesms.components.ZoomingImageView;
import org.velreno.securesms.components.photoview.SwipeImageTouchListener;
import org.velreno.securesms.components.videomessage.CustomProgressBar;
import org.velreno.securesms.mms.VideoSlide;
import org.velreno.securesms.util.ViewUtil;
import org.velreno.securesms.video.exo.AttachmentDataSourceFactory;

public class VideoPlayer extends FrameLayout {

  /**
   * Built anew by each setExoViewSource call and null before the first one, which is why the
   * public methods check it.
   */
  private       ExoPlayer              exoPlayer;
  /**
   * Start of the active clip in microseconds, added to the player position so reported positions
   * are in full-video time; 0 when unclipped.
   */
  private       long                   clippedStartUs;
  private       SwipeUpListener        swipeUpListener;
  private       VideoEndListener       videoEndListener;
  private       Window                 window;
  private       AnimationListener      animationListener;
  private       PlayerCallback         playerCallback;
  private final ExoPlayerListener      exoPlayerListener;
  private final PlayerListener         playerListener;
  /**
   * Tap toggle state: 0 means the next tap takes the show branch, 4 means controls were shown by a
   * tap or a seek. Only these two values are ever assigned.
   */
  private       int                    visibilityState = 0;
  /**
   * Set by clip and cleared by removeClip, so removeClip re-prepares only when a clipped item is
   * actually loaded.
   */
  private       boolean                clipped;
  /**
   * Unclipped item built from the slide URI; clip derives clipped copies from it and removeClip
   * restores it.
   */
  private       MediaItem              mediaItem;
  /**
   * Assigned only for quick videos; the player listener starts it on READY and cancels it in every
   * other state.
   */
  private       ValueAnimator          updateProgressAnimator;
  /**
   * Not final because setExoViewSource repoints it at the quick-video view; later caption,
   * controller and player calls go to whichever view it holds at that moment.
   */
  private       PlayerView             exoView;
  private final FrameLayout            playerViewHolder;
  private final SquareFrameLayout      quickVideoHolder;
  private final CardView               quickVideoCard;
  private final CustomProgressBar      progressBar;
  private final FrameLayout            videoPlayerFrameLayout;
  private final LinearLayout           seekBackwardFeedback;
  private final LinearLayout           seekForwardFeedback;

  @SuppressLint("ClickableViewAccessibility")
  public VideoPlayer(Context context, AttributeSet attributeSet) {
    this(context, attributeSet, 0);
  }

  @SuppressLint("ClickableViewAccessibility")
  public VideoPlayer(Context context, AttributeSet attributeSet, int defStyleAttr) {
    super(context, attributeSet, defStyleAttr);
    // The layout must be inflated before the findById lookups below, which search this view's
    // children.
    inflate(context, R.layout.video_player, this);
    quickVideoHolder       = ViewUtil.findById(this, R.id.quick_video_holder);
    quickVideoCard         = ViewUtil.findById(this, R.id.quick_video_card_view);
    exoView                = ViewUtil.findById(this, R.id.video_view);
    playerViewHolder       = ViewUtil.findById(this, R.id.player_view_holder);
    progressBar            = ViewUtil.findById(this, R.id.progressBar);
    videoPlayerFrameLayout = ViewUtil.findById(this, R.id.video_player_frame_layout);
    seekBackwardFeedback   = ViewUtil.findById(this, R.id.seek_backward_feedback);
    seekForwardFeedback    = ViewUtil.findById(this, R.id.seek_forward_feedback);
    exoPlayerListener      = new ExoPlayerListener();
    playerListener         = new PlayerListener();
    // Attribute index 0 of the VideoPlayer styleable decides whether swipe gestures are wired,
    // defaulting to true when the attribute is absent.
    TypedArray styled             = context.obtainStyledAttributes(attributeSet, R.styleable.VideoPlayer);
    boolean    isSwipeUpSupported = styled.getBoolean(0, true);
    styled.recycle();
    if(isSwipeUpSupported)initializeSwipeUp();
  }

  @SuppressLint("ClickableViewAccessibility")
  private void initializeSwipeUp()
  {
    // The same listener consumes touches on exoView and reports the gestures it recognises back
    // through the SwipeListener set further down.
    final SwipeImageTouchListener imageTouchListener = new SwipeImageTouchListener(exoView);
    exoView.setOnTouchListener(imageTouchListener);
    // Runs whenever the controller is shown or hidden. In state 4 it passes false to
    // hideOrShowController, then it reports visibility from the state and again from the actual
    // visibility, so a listener can get two calls per change and the last one matches the
    // controller.
    exoView.setControllerVisibilityListener(visibility -> {
      if (visibilityState == 4) {
        hideOrShowController(false);
        if (swipeUpListener != null) {
          swipeUpListener.onVisibilityChange(View.GONE);
        }
      } else {
        if (swipeUpListener != null) {
          swipeUpListener.onVisibilityChange(View.VISIBLE);
        }
      }

      if (visibility == View.GONE) {
        exoView.setCaptionVisibility(View.GONE);

        if (swipeUpListener != null) {
          swipeUpListener.onVisibilityChange(View.GONE);
        }
      } else {
        // Caption follows the controller only when caption text exists; otherwise it stays hidden.
        exoView.setCaptionVisibility(exoView.hasCaptionText() ? View.VISIBLE : View.GONE);

        if (swipeUpListener != null) {
          swipeUpListener.onVisibilityChange(View.VISIBLE);
        }
      }
    });

    imageTouchListener.setSwipeListener(new SwipeImageTouchListener.SwipeListener() {
      @Override
      public void onDrag(float distance, float valueInDp, float alpha) {
        if (swipeUpListener != null) swipeUpListener.OnImageDrag(distance, valueInDp, alpha);
      }

      @Override
      public void onDragStart() {

      }

      @Override
      public void onDragStop() {

        if (swipeUpListener != null) swipeUpListener.OnImageDragCancel();

      }

      @Override
      public void onDismissed() {
        if (swipeUpListener != null) swipeUpListener.OnImageDismiss();

      }

      @Override public void onSingleTapUp() {
        toggleVisibility();
      }

      @Override public void onDoubleTapSeek(boolean forward) {
        seekRelative(forward);
      }

      @Override
      public void onViewAnimationStarted(int coverViewDy, float coverImageViewTransitionY, float maxDy, ZoomingImageView.AnimationListener clippedListener, AnimationListener animationListener) {
        // Stored in the field so the end callback below reads the most recently supplied listener.
        VideoPlayer.this.animationListener = animationListener;

        float currentY = exoView.getY();
        // Animates translationY from the view's current Y to maxDy over 135 ms; the other
        // arguments of this callback are not used here.
        ObjectAnimator objectAnimator = ObjectAnimator.ofFloat(exoView, "translationY", currentY,
            maxDy);
        objectAnimator.setDuration(135L);
        objectAnimator.start();

        objectAnimator.addListener(new Animator.AnimatorListener() {
          @Override
          public void onAnimationStart(@NonNull Animator animation) {

          }

          @Override
          public void onAnimationEnd(@NonNull Animator animation) {

            if (VideoPlayer.this.animationListener != null) {
              VideoPlayer.this.animationListener.OnAnimationEnd();
            }

          }

          @Override
          public void onAnimationCancel(@NonNull Animator animation) {

          }

          @Override
          public void onAnimationRepeat(@NonNull Animator animation) {

          }
        });
      }
    });
  }

  private void toggleVisibility() {
    // From state 0 this passes true; from state 4 it passes true only when playback is paused, and
    // false while playing.
    hideOrShowController(visibilityState == 0 || !isPlaying());
    // If the state is 0 before tap, show the controls and switch to state 4
    if (visibilityState == 0) {
      showControls();
      if (swipeUpListener != null) {
        swipeUpListener.onVisibilityChange(VISIBLE);
      }
      visibilityState = 4;
    } else {
      if (!isPlaying()) {
        hideControls();
      } else {
        showControls();
      }

      if (swipeUpListener != null) {
        swipeUpListener.onVisibilityChange(GONE);
      }
      visibilityState = 0;
    }
  }

  /**
   * Entry point that loads a slide; every other playback method depends on the player it creates.
   */
  public void setVideoSource(VideoSlide videoSlide, String captionText, boolean captionEnabled, boolean autoplay) {
    setExoViewSource(videoSlide ,captionText, captionEnabled, autoplay);
  }

  public void setSwipeUpListener(SwipeUpListener swipeUpListener)
  {
    this.swipeUpListener = swipeUpListener;
  }

  public void setVideoEndListener(VideoEndListener videoEndListener) {
    this.videoEndListener = videoEndListener;
  }

  private void setExoViewSource(VideoSlide videoSlide, String captionText, boolean captionEnabled, boolean autoplay) {
    Context context = getContext();
    // Quick-video branch: swaps exoView to the quick-video view, hides the normal holder, shows
    // the card and hides the seek bar before the player is bound.
    if (videoSlide.hasQuickVideo()) {
      // Slide duration, used both to size the animator and as the divisor when computing progress.
      double duration = videoSlide.getDuration();
      exoView = ViewUtil.findById(this, R.id.video_view_quick_video);
      playerViewHolder.setVisibility(View.GONE);
      quickVideoHolder.setVisibility(View.VISIBLE);
      hideOrShowController(true);
      hideControls();

      progressBar.setProgress(0f, 0);
      // The animated 0..1000 value is never read; the animator only ticks each frame for
      // duration*10 ms. Each tick divides the player position by the slide duration, e.g. position
      // 1500 over duration 3000 gives 0.5.
      updateProgressAnimator = ValueAnimator.ofFloat(0, 1000f).setDuration((long) (duration * 10));
      updateProgressAnimator.setInterpolator(new LinearInterpolator());
      updateProgressAnimator.addUpdateListener(animation -> {
        double progress = (double) exoPlayer.getCurrentPosition() / duration;
        progressBar.setProgress((float) progress, 0);
      });

      // On API 24 and below the card corner radius is set in code to 180dp converted to pixels.
      if (Build.VERSION.SDK_INT <= 24) {
        float radiusInPixels = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
            180, getContext().getResources().getDisplayMetrics());
        quickVideoCard.setRadius(radiusInPixels);
      }

      // A tap on the quick-video frame reports the same end event the player sends on STATE_ENDED.
      videoPlayerFrameLayout.setOnClickListener(v -> {
        if (videoEndListener != null) videoEndListener.onVideoEnd();
      });
    } else {
      showControls();
    }
    // The media source factory reads the slide URI through the attachment data source factory, so
    // the player loads media by way of it.
    final AttachmentDataSourceFactory dataSourceFactory = new AttachmentDataSourceFactory(context, null);
    final DefaultMediaSourceFactory   mediaSourceFactory = new DefaultMediaSourceFactory(dataSourceFactory);

    exoPlayer = new ExoPlayer.Builder(context)
                                         .setMediaSourceFactory(mediaSourceFactory)
                                         .build();
    // Both listeners go onto the new player; cleanup removes both before releasing it.
    exoPlayer.addListener(exoPlayerListener);
    exoPlayer.addListener(playerListener);
    // For quick videos this binds the quick-video view found above, otherwise the view from the
    // constructor.
    exoView.setPlayer(exoPlayer);
    //noinspection ConstantConditions
    if (captionText != null && !captionText.isEmpty()) {
      exoView.setCaptionVisibility(View.VISIBLE);
      exoView.setCaptionText(captionEnabled, captionText);
    } else {
      exoView.setCaptionVisibility(View.GONE);
    }
    // The controller is usable only when autoplay is true.
    exoView.setUseController(autoplay);
    // The bottom margin for the navigation bar is applied now for the current orientation and
    // again in onConfigurationChanged.
    if (hasNavigationBar(getResources())) {
      addMarginToController(getResources().getConfiguration());
    }
    // requireNonNull throws NullPointerException when the slide has no URI, after the player has
    // already been built and bound.
    Uri uri = Objects.requireNonNull(videoSlide.getUri());
    mediaItem = MediaItem.fromUri(uri);
    exoPlayer.setMediaItem(mediaItem);
    exoPlayer.prepare();
    // The item is prepared either way; autoplay only decides whether playback starts once ready.
    exoPlayer.setPlayWhenReady(autoplay);
  }


  /**
   * Does nothing without a view. The caption is shown only when isHide is true and caption text
   * exists; otherwise it is hidden.
   */
  public void hideOrShowController(boolean isHide)
  {
    if (null != exoView) {
      exoView.hideOrShowController(isHide);
      //show caption only if there is a caption
      exoView.setCaptionVisibility(isHide ? (exoView.hasCaptionText() ? View.VISIBLE : View.GONE) : View.GONE);
    }
  }

  @SuppressLint("PrivateApi")
  private boolean hasNavigationBar(@NonNull Resources resources) {
    boolean isNavBarAvailable = false;

    try {
      Class<?> serviceManager = Class.forName("android.os.ServiceManager");
      @SuppressLint("DiscouragedPrivateApi") @SuppressWarnings("JavaReflectionMemberAccess")
      Method getService = serviceManager.getMethod("getService", String.class);
      IBinder windowManagerService = (IBinder) getService.invoke(serviceManager, "window");
      Class<?> wmsClass = Class.forName("android.view.IWindowManager$Stub");
      Object wmsObject = wmsClass.getMethod("asInterface", IBinder.class)
              .invoke(wmsClass, windowManagerService);
      // Looks the method up on the runtime class of the object returned by asInterface.
      Method hasNavBar = wmsObject.getClass().getMethod("hasNavigationBar");
      isNavBarAvailable = ((boolean) hasNavBar.invoke(wmsObject));

    } catch (Exception ignored) {
      int resourceId = resources.getIdentifier("config_showNavigationBar", "bool", "android");
      if (resourceId > 0) {
        isNavBarAvailable = resources.getBoolean(resourceId);
      }
    }

    return isNavBarAvailable;
  }

  @Override
  public void onConfigurationChanged(Configuration newConfig) {
    super.onConfigurationChanged(newConfig);

    if (hasNavigationBar(getResources())) {
      addMarginToController(newConfig);
    }
  }

  /**
   * Landscape sets a zero margin and portrait sets the navigation bar height; any other
   * orientation value leaves the margin unchanged.
   */
  private void addMarginToController(@NonNull Configuration newConfig) {

    if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
      //in landscape no bottom margin is added to the controller view.
      exoView.setBottomToController(0);
    } else if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {

      //if orientation is portrait then controller view is visible. So block is called to add margin bottom of native navigation bar height to the controller view.

      int navBarHeight = getNavigationBarHeight(getResources());

      exoView.setBottomToController(navBarHeight);

    }
  }

  @SuppressLint("InternalInsetResource")
  private int getNavigationBarHeight(@NonNull Resources resources) {
    int navBarHeight = 0;

    int resourceID = resources.getIdentifier("navigation_bar_height", "dimen", "android");

    if (resourceID > 0) {
      navBarHeight = resources.getDimensionPixelSize(resourceID);
    }

    return navBarHeight;
  }
  public void pause() {
    // Only clears play-when-ready; the player stays prepared, so play resumes from the same
    // position.
    if (exoPlayer != null) exoPlayer.setPlayWhenReady(false);
  }

  /**
   * Toggles only the seek bar; caption visibility is handled by the callers.
   */
  private void showControls()
  {
    if (null != exoView) {
      exoView.changeExoPlayerSeekBarVisibility(true);
    }
  }

  public void hideControls()
  {
    // The seek bar and caption are hidden together.
    if (null != exoView) {
      exoView.changeExoPlayerSeekBarVisibility(false);
      exoView.setCaptionVisibility(GONE);
    }
  }

  /**
   * The player is released but the instance is kept, so exoPlayer stays non-null.
   */
  public void cleanup() {
    // Stops, clears items and detaches both listeners before release, so the listeners receive no
    // further callbacks from this player.
    if (exoPlayer != null) {
      exoPlayer.stop();
      exoPlayer.clearMediaItems();
      exoPlayer.removeListener(playerListener);
      exoPlayer.removeListener(exoPlayerListener);
      exoPlayer.release();
    }
  }

  public long getPlaybackPositionUs() {
    // Converts milliseconds to microseconds and adds the clip start. Example: clip starting at
    // 2,000,000 µs and player at 500 ms gives 500,000 + 2,000,000 = 2,500,000 µs. Returns 0
    // without a player.
    return exoPlayer != null ? TimeUnit.MILLISECONDS.toMicros(exoPlayer.getCurrentPosition()) + clippedStartUs : 0;
  }

  public void setPlaybackPosition(long position) {
    // Takes milliseconds relative to the loaded item, so while clipped the position counts from
    // the clip start and no clip offset is added.
    if (exoPlayer != null) exoPlayer.seekTo(position);
  }

  private void seekRelative(boolean forward) {
    // Double-tap seek does nothing for quick videos, detected by their holder being visible.
    if (exoPlayer == null || quickVideoHolder.getVisibility() == View.VISIBLE) return;
    long currentMs = exoPlayer.getCurrentPosition();
    long durationMs = exoPlayer.getDuration();
    long seekTo;

    if (forward) {
      long fwd = currentMs + 10_000L;
      // Forward adds 10 s and caps at the duration only when the duration is known (positive): at
      // 55 s of 60 s the seek goes to 60 s. Backward clamps at 0: 4 s goes to 0.
      seekTo = (durationMs > 0 && fwd > durationMs) ? durationMs : fwd;
    } else {
      seekTo = Math.max(0, currentMs - 10_000L);
    }

    exoPlayer.seekTo(seekTo);
    showControlsOnSeek();
    flashSeekFeedback(forward);
  }

  /**
   * Forces the show path: the state reads 0 while the controller is shown, so a visibility
   * callback during these calls takes its non-hiding branch, and it ends at 4 so the next tap
   * hides.
   */
  private void showControlsOnSeek() {
    visibilityState = 0;
    hideOrShowController(true);
    showControls();
    if (swipeUpListener != null) swipeUpListener.onVisibilityChange(VISIBLE);
    visibilityState = 4;
  }

  private void flashSeekFeedback(boolean forward) {
    View       feedback = forward ? seekForwardFeedback : seekBackwardFeedback;
    if (feedback == null) return;

    // Cancelling first lets repeated seeks restart the flash: fade in over 150 ms, fade out over
    // 300 ms, then GONE.
    feedback.animate().cancel();
    feedback.setAlpha(0f);
    feedback.setVisibility(VISIBLE);
    feedback.animate()
            .alpha(1f)
            .setDuration(150)
            .withEndAction(() -> feedback.animate()
                                         .alpha(0f)
                                         .setDuration(300)
                                         .withEndAction(() -> feedback.setVisibility(GONE))
                                         .start())
            .start();
  }

  public void clip(long startUs, long endUs, boolean autoplay) {
    // Does nothing before setVideoSource has loaded an item.
    if (exoPlayer == null || mediaItem == null) return;

    // Microsecond bounds are truncated to milliseconds for ExoPlayer, e.g. 1,500,999 µs becomes
    // 1500 ms, while clippedStartUs keeps the exact microsecond value.
    MediaItem.ClippingConfiguration clippingConfiguration = new MediaItem.ClippingConfiguration.Builder()
                                                                                               .setStartPositionMs(TimeUnit.MICROSECONDS.toMillis(startUs))
                                                                                               .setEndPositionMs(TimeUnit.MICROSECONDS.toMillis(endUs))
                                                                                               .build();

    MediaItem clippedMediaItem = mediaItem.buildUpon()
                                                  .setClippingConfiguration(clippingConfiguration)
                                                  .build();

    // Loading the clipped copy re-prepares the player, so its position now counts from the clip
    // start.
    exoPlayer.setMediaItem(clippedMediaItem);
    exoPlayer.prepare();
    exoPlayer.setPlayWhenReady(autoplay);

    clipped = true;
    clippedStartUs = startUs;
  }

  public void removeClip(boolean autoplay) {
    if (exoPlayer == null || mediaItem == null) return;

    // Re-prepares only when a clip is loaded; play-when-ready is applied either way.
    if (clipped) {
      exoPlayer.setMediaItem(mediaItem);
      exoPlayer.prepare();
      clipped = false;
      clippedStartUs = 0;
    }

    exoPlayer.setPlayWhenReady(autoplay);
  }

  public void setWindow(Window w) {
    // Window whose keep-screen-on flag follows playback; while it is null the flag is never
    // touched.
    window = w;
  }

  public void setPlayerCallback(PlayerCallback playerCallback) {
    this.playerCallback = playerCallback;
  }

  public boolean isPlaying() {
    // True in READY or BUFFERING with play-when-ready set, so buffering counts as playing while
    // IDLE and ENDED do not.
    return exoPlayer != null &&
           exoPlayer.getPlaybackState() != Player.STATE_ENDED &&
           exoPlayer.getPlaybackState() != Player.STATE_IDLE &&
           exoPlayer.getPlayWhenReady();
  }

  public void play() {
    if (exoPlayer != null) {
      // Sets play-when-ready first, then rewinds to 0 when the position has reached the duration,
      // so a finished video replays from the start.
      exoPlayer.setPlayWhenReady(true);
      if (exoPlayer.getCurrentPosition() >= exoPlayer.getDuration()) {
        exoPlayer.seekTo(0);
      }
    }
  }

  /**
   * Keeps the screen on only while READY with play-when-ready set; every other state clears the
   * flag. Both callbacks funnel into one method with current values of both inputs.
   */
  private class ExoPlayerListener implements Player.Listener {

    @Override
    public void onPlayWhenReadyChanged(boolean playWhenReady, int reason) {
      // Only playWhenReady arrives here, so the playback state is read back from the player.
      onPlaybackStateChanged(playWhenReady, exoPlayer.getPlaybackState());
    }

    @Override
    public void onPlaybackStateChanged(int playbackState) {
      onPlaybackStateChanged(exoPlayer.getPlayWhenReady(), playbackState);
    }

    private void onPlaybackStateChanged(boolean playWhenReady, int playbackState) {
      switch (playbackState) {
        case Player.STATE_READY:
          if (window != null) {
            if (playWhenReady) {
              window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            } else {
              window.clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            }
          }
          break;
        case Player.STATE_IDLE:
        case Player.STATE_BUFFERING:
        case Player.STATE_ENDED:
          if (window != null) {
            window.clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
          }
          break;
      }
    }
  }

  /**
   * Routes playback states to PlayerCallback, VideoEndListener and the progress animator, using
   * the same funnel as ExoPlayerListener.
   */
  private class PlayerListener implements Player.Listener {

    @Override
    public void onPlayWhenReadyChanged(boolean playWhenReady, int reason) {
      onPlaybackStateChanged(playWhenReady, exoPlayer.getPlaybackState());
    }

    @Override
    public void onPlaybackStateChanged(int playbackState) {
      onPlaybackStateChanged(exoPlayer.getPlayWhenReady(), playbackState);
    }

    private void onPlaybackStateChanged(boolean playWhenReady, int playbackState) {
      switch (playbackState) {
        case Player.STATE_READY:
          // onPlaying fires only with play-when-ready, but the progress animator starts on any
          // READY, paused or not.
          if (playerCallback != null && playWhenReady) {
            playerCallback.onPlaying();
          }
          if (updateProgressAnimator != null) {
            updateProgressAnimator.start();
          }
          break;
        // On ENDED the callback, animator cancel and end listener run in that order.
        case Player.STATE_ENDED:
          if (playerCallback != null) {
            playerCallback.onStopped();
          }
          if (updateProgressAnimator != null) {
            updateProgressAnimator.cancel();
          }
          if (videoEndListener != null) {
            videoEndListener.onVideoEnd();
          }
          break;
        // IDLE and BUFFERING reset the progress bar to 0 and cancel the animator.
        default:
          progressBar.setProgress(0f, 0);
          if (updateProgressAnimator != null) {
            updateProgressAnimator.cancel();
          }
          break;
      }
    }
  }

  /**
   * Receives controller visibility as View.VISIBLE or View.GONE, plus drag, dismiss and
   * drag-cancel events from the swipe gesture.
   */
  public interface SwipeUpListener {
    void onVisibilityChange(int visibility);

    void OnImageDrag(float distance, float valueInDp, float alpha);

    void OnImageDismiss();

    void OnImageDragCancel();
  }

  /**
   * To know when the animation is ended
   * Hence after the animation is ended call OnAnimationEnd method
   */
  public interface AnimationListener {
    void OnAnimationEnd();
    // This method is to notify when the sliding animation is ended.
  }

  /**
   * Fired on STATE_ENDED and on a tap on the quick-video frame.
   */
  public interface VideoEndListener {
    void onVideoEnd();
  }

  /**
   * onPlaying fires on READY with play-when-ready set; onStopped fires on ENDED.
   */
  public interface PlayerCallback {
    void onPlaying();

    void onStopped();
  }
}
