/*
 * Gives typed access to a gallery tile of the media overview: the ThumbnailView and the
 * FrameLayout selection indicator of layout v2_row_media_overview_gallery_item, plus the bound
 * MediaOverviewModel. The model is set through the abstract setMediaOverviewModel. An instance
 * comes from inflate, where the short form forwards to the long one with DataBindingUtil's default
 * component.
 */
package org.velreno.securesms.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import org.msb.vatan.R;
import org.velreno.securesms.components.ThumbnailView;
import org.velreno.securesms.v2.scenes.media_overview.MediaOverviewModel;

public abstract class V2RowMediaOverviewGalleryItemBinding extends ViewDataBinding {
  @NonNull
  public final ThumbnailView rowMediaOverviewGalleryItemImageView;

  @NonNull
  public final FrameLayout rowMediaOverviewGalleryItemSelectedIndicatorLayout;

  /**
   * Holds whatever setMediaOverviewModel last stored; null before the first call.
   */
  @Bindable
  public MediaOverviewModel mMediaOverviewModel;

  /**
   * Both views are final, so a binding keeps the same two views for its whole life.
   */
  public V2RowMediaOverviewGalleryItemBinding(Object _bindingComponent, View _root,
      int _localFieldCount, ThumbnailView rowMediaOverviewGalleryItemImageView,
      FrameLayout rowMediaOverviewGalleryItemSelectedIndicatorLayout) {
    super(_bindingComponent, _root, _localFieldCount);
    this.rowMediaOverviewGalleryItemImageView = rowMediaOverviewGalleryItemImageView;
    this.rowMediaOverviewGalleryItemSelectedIndicatorLayout = rowMediaOverviewGalleryItemSelectedIndicatorLayout;
  }

  public abstract void setMediaOverviewModel(@Nullable MediaOverviewModel mediaOverviewModel);

  @NonNull
  public static V2RowMediaOverviewGalleryItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static V2RowMediaOverviewGalleryItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    // The layout id fixes which XML is inflated, and the binding library returns the subclass it
    // maps to that layout.
    return ViewDataBinding.<V2RowMediaOverviewGalleryItemBinding>inflateInternal(inflater, R.layout.v2_row_media_overview_gallery_item, root, attachToRoot, component);
  }
}
