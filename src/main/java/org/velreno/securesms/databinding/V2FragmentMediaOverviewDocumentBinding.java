/*
 * Declares the binding for the document media overview layout. It holds references to the no-media
 * text, no-media image and recycler, plus a bindable view model and click listener whose setters
 * are left abstract. The inflate methods build it from the document overview layout without a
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
import org.velreno.securesms.v2.scenes.media_overview_document.MediaOverviewDocumentClickListener;
import org.velreno.securesms.v2.scenes.media_overview_document.MediaOverviewDocumentViewModel;

public abstract class V2FragmentMediaOverviewDocumentBinding extends ViewDataBinding {
  @NonNull
  public final TextView fragmentMediaOverviewDocumentNoMediaText;

  @NonNull
  public final ImageView fragmentMediaOverviewDocumentNoMediaView;

  @NonNull
  public final RecyclerView fragmentMediaOverviewDocumentRecyclerView;

  @Bindable
  public MediaOverviewDocumentViewModel mMediaOverviewDocumentViewModel;

  @Bindable
  public MediaOverviewDocumentClickListener mMediaOverviewDocumentClickListener;

  /**
   * The views arrive already located in the inflated layout; _localFieldCount is passed straight
   * to the base binding.
   */
  public V2FragmentMediaOverviewDocumentBinding(Object _bindingComponent, View _root,
      int _localFieldCount, TextView fragmentMediaOverviewDocumentNoMediaText,
      ImageView fragmentMediaOverviewDocumentNoMediaView,
      RecyclerView fragmentMediaOverviewDocumentRecyclerView) {
    super(_bindingComponent, _root, _localFieldCount);
    this.fragmentMediaOverviewDocumentNoMediaText = fragmentMediaOverviewDocumentNoMediaText;
    this.fragmentMediaOverviewDocumentNoMediaView = fragmentMediaOverviewDocumentNoMediaView;
    this.fragmentMediaOverviewDocumentRecyclerView = fragmentMediaOverviewDocumentRecyclerView;
  }

  /**
   * Abstract so a concrete binding decides how a new value is stored and rebound.
   */
  public abstract void setMediaOverviewDocumentViewModel(
      @Nullable MediaOverviewDocumentViewModel mediaOverviewDocumentViewModel);

  public abstract void setMediaOverviewDocumentClickListener(
      @Nullable MediaOverviewDocumentClickListener mediaOverviewDocumentClickListener);

  @NonNull
  public static V2FragmentMediaOverviewDocumentBinding inflate(@NonNull LayoutInflater inflater) {
    // Uses the default component from DataBindingUtil, which is null unless one was set.
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static V2FragmentMediaOverviewDocumentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // There is no parent and no attaching, so the caller must place the returned root view itself.
    return ViewDataBinding.<V2FragmentMediaOverviewDocumentBinding>inflateInternal(inflater, R.layout.v2_fragment_media_overview_document, null, false, component);
  }
}
