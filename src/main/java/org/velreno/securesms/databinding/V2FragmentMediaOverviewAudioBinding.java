/*
 * Declares the binding for the audio media overview layout. It holds references to the no-media
 * text, no-media image and recycler, plus three bindable variables whose setters a concrete
 * subclass implements. The inflate methods build it from the audio overview layout without a
 * parent view.
 */
package org.velreno.securesms.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

import org.msb.vatan.R;
import org.velreno.securesms.v2.scenes.media_overview_audio.AudioPlaybackListener;
import org.velreno.securesms.v2.scenes.media_overview_audio.MediaOverviewAudioClickListener;
import org.velreno.securesms.v2.scenes.media_overview_audio.MediaOverviewAudioViewModel;

public abstract class V2FragmentMediaOverviewAudioBinding extends ViewDataBinding {
  @NonNull
  public final TextView fragmentMediaOverviewAudioNoMediaText;

  @NonNull
  public final ImageView fragmentMediaOverviewAudioNoMediaView;

  @NonNull
  public final RecyclerView fragmentMediaOverviewAudioRecyclerView;

  @Bindable
  public AudioPlaybackListener mAudioPlaybackListener;

  @Bindable
  public MediaOverviewAudioViewModel mMediaOverviewAudioViewModel;

  @Bindable
  public MediaOverviewAudioClickListener mMediaOverviewAudioClickListener;

  /**
   * _localFieldCount is how many observed fields the subclass tracks; the views arrive already
   * located in the inflated layout.
   */
  public V2FragmentMediaOverviewAudioBinding(Object _bindingComponent, View _root,
      int _localFieldCount, TextView fragmentMediaOverviewAudioNoMediaText,
      ImageView fragmentMediaOverviewAudioNoMediaView,
      RecyclerView fragmentMediaOverviewAudioRecyclerView) {
    super(_bindingComponent, _root, _localFieldCount);
    this.fragmentMediaOverviewAudioNoMediaText = fragmentMediaOverviewAudioNoMediaText;
    this.fragmentMediaOverviewAudioNoMediaView = fragmentMediaOverviewAudioNoMediaView;
    this.fragmentMediaOverviewAudioRecyclerView = fragmentMediaOverviewAudioRecyclerView;
  }

  /**
   * The setters are abstract so the subclass can store the value, mark it dirty and request a
   * rebind.
   */
  public abstract void setAudioPlaybackListener(@Nullable AudioPlaybackListener audioPlaybackListener);

  public abstract void setMediaOverviewAudioViewModel(
      @Nullable MediaOverviewAudioViewModel mediaOverviewAudioViewModel);

  public abstract void setMediaOverviewAudioClickListener(
      @Nullable MediaOverviewAudioClickListener mediaOverviewAudioClickListener);

  @NonNull
  public static V2FragmentMediaOverviewAudioBinding inflate(@NonNull LayoutInflater inflater) {
    // Uses the app-wide default component from DataBindingUtil, which is null unless one was set.
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static V2FragmentMediaOverviewAudioBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // With a null parent and attachToParent false, the caller must add the returned root view to a
    // container itself.
    return ViewDataBinding.<V2FragmentMediaOverviewAudioBinding>inflateInternal(inflater, R.layout.v2_fragment_media_overview_audio, null, false, component);
  }
}
