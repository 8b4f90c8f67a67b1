/*
 * Gives typed access to a link row of the media overview: the title, site and description
 * TextViews and a MaterialCardView thumbnail from layout v2_row_media_overview_link_item, plus the
 * bound MediaOverviewLinkModel. The model reaches the views through the abstract
 * setMediaOverviewLinkModel, whose implementation decides what each view shows. Instances come
 * from inflate, where the short overload passes DataBindingUtil's default component to the long
 * one.
 */
package org.velreno.securesms.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.google.android.material.card.MaterialCardView;

import org.msb.vatan.R;
import org.velreno.securesms.v2.scenes.media_overview_link.MediaOverviewLinkModel;

public abstract class V2RowMediaOverviewLinkItemBinding extends ViewDataBinding {
  @NonNull
  public final TextView rowMediaOverviewLinkItemDescription;

  @NonNull
  public final TextView rowMediaOverviewLinkItemSite;

  /**
   * The card container; the thumbnail image set from the model is a separate ImageView held by the
   * concrete subclass.
   */
  @NonNull
  public final MaterialCardView rowMediaOverviewLinkItemThumbnail;

  @NonNull
  public final TextView rowMediaOverviewLinkItemTitle;

  /**
   * Model last passed to setMediaOverviewLinkModel; null until set.
   */
  @Bindable
  public MediaOverviewLinkModel mMediaOverviewLinkModel;

  /**
   * The parameter order is description, site, card, title; three are TextViews, so a swapped
   * argument would still compile but bind the wrong view.
   */
  public V2RowMediaOverviewLinkItemBinding(Object _bindingComponent, View _root,
      int _localFieldCount, TextView rowMediaOverviewLinkItemDescription,
      TextView rowMediaOverviewLinkItemSite,
      MaterialCardView rowMediaOverviewLinkItemThumbnail,
      TextView rowMediaOverviewLinkItemTitle) {
    super(_bindingComponent, _root, _localFieldCount);
    this.rowMediaOverviewLinkItemDescription = rowMediaOverviewLinkItemDescription;
    this.rowMediaOverviewLinkItemSite = rowMediaOverviewLinkItemSite;
    this.rowMediaOverviewLinkItemThumbnail = rowMediaOverviewLinkItemThumbnail;
    this.rowMediaOverviewLinkItemTitle = rowMediaOverviewLinkItemTitle;
  }

  public abstract void setMediaOverviewLinkModel(
      @Nullable MediaOverviewLinkModel mediaOverviewLinkModel);

  @NonNull
  public static V2RowMediaOverviewLinkItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    // The default component is null unless one was set through
    // DataBindingUtil.setDefaultComponent.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static V2RowMediaOverviewLinkItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    return ViewDataBinding.<V2RowMediaOverviewLinkItemBinding>inflateInternal(inflater, R.layout.v2_row_media_overview_link_item, root, attachToRoot, component);
  }
}
