/*
 * Declares the binding type for an audio row in the media overview. It exposes the audio name
 * text, the AudioView and the size-and-date text as fields, next to the MediaOverviewModel being
 * shown. A subclass supplies the views and implements setMediaOverviewModel, and the static
 * inflate methods build the layout and return its binding.
 */
package org.velreno.securesms.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import org.msb.vatan.R;
import org.velreno.securesms.components.AudioView;
import org.velreno.securesms.v2.scenes.media_overview.MediaOverviewModel;

public abstract class V2RowMediaOverviewAudioItemBinding extends ViewDataBinding {
  public final TextView rowMediaOverviewAudioItemAudioName;

  public final AudioView rowMediaOverviewAudioItemAudioView;

  public final TextView v2RowMediaOverviewAudioItemAudioSizeAndSentDate;

  /**
   * Starts null, as nothing in this class assigns it.
   */
  public MediaOverviewModel mMediaOverviewModel;

  public V2RowMediaOverviewAudioItemBinding(Object _bindingComponent, View _root,
      int _localFieldCount, TextView rowMediaOverviewAudioItemAudioName,
      AudioView rowMediaOverviewAudioItemAudioView,
      TextView v2RowMediaOverviewAudioItemAudioSizeAndSentDate) {
    // The views are stored exactly as passed, in the order the caller gives them.
    super(_bindingComponent, _root, _localFieldCount);
    this.rowMediaOverviewAudioItemAudioName = rowMediaOverviewAudioItemAudioName;
    this.rowMediaOverviewAudioItemAudioView = rowMediaOverviewAudioItemAudioView;
    this.v2RowMediaOverviewAudioItemAudioSizeAndSentDate = v2RowMediaOverviewAudioItemAudioSizeAndSentDate;
  }

  public abstract void setMediaOverviewModel(MediaOverviewModel mediaOverviewModel);

  public static V2RowMediaOverviewAudioItemBinding inflate(LayoutInflater inflater,
      ViewGroup root, boolean attachToRoot) {
    // Uses the default DataBindingComponent from DataBindingUtil.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static V2RowMediaOverviewAudioItemBinding inflate(LayoutInflater inflater,
      ViewGroup root, boolean attachToRoot, Object component) {
    // Inflates the audio row layout with the given component, attaching it to root only when
    // attachToRoot is true.
    return ViewDataBinding.<V2RowMediaOverviewAudioItemBinding>inflateInternal(inflater, R.layout.v2_row_media_overview_audio_item, root, attachToRoot, component);
  }
}
