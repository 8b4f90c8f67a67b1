/*
 * Gives typed access to a document row of the media overview: the four text views of layout
 * v2_row_media_overview_document_item and the MediaOverviewModel bound to them. A concrete
 * subclass supplies setMediaOverviewModel, which fills mMediaOverviewModel. Callers get an
 * instance from the three-argument inflate, which passes DataBindingUtil's default component to
 * the four-argument form, and that form inflates the layout through
 * ViewDataBinding.inflateInternal.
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

import org.msb.vatan.R;
import org.velreno.securesms.v2.scenes.media_overview.MediaOverviewModel;

public abstract class V2RowMediaOverviewDocumentItemBinding extends ViewDataBinding {
  @NonNull
  public final TextView rowMediaOverviewDocumentItemContentType;

  @NonNull
  public final TextView rowMediaOverviewDocumentItemDate;

  @NonNull
  public final TextView rowMediaOverviewDocumentItemFileName;

  @NonNull
  public final TextView rowMediaOverviewDocumentItemFileSize;

  /**
   * Model last passed to setMediaOverviewModel; null until the first call, and the setter accepts
   * null.
   */
  @Bindable
  public MediaOverviewModel mMediaOverviewModel;

  /**
   * The views arrive already located in the inflated layout and are kept as final fields;
   * _localFieldCount goes unchanged to ViewDataBinding.
   */
  public V2RowMediaOverviewDocumentItemBinding(Object _bindingComponent, View _root,
      int _localFieldCount, TextView rowMediaOverviewDocumentItemContentType,
      TextView rowMediaOverviewDocumentItemDate, TextView rowMediaOverviewDocumentItemFileName,
      TextView rowMediaOverviewDocumentItemFileSize) {
    super(_bindingComponent, _root, _localFieldCount);
    this.rowMediaOverviewDocumentItemContentType = rowMediaOverviewDocumentItemContentType;
    this.rowMediaOverviewDocumentItemDate = rowMediaOverviewDocumentItemDate;
    this.rowMediaOverviewDocumentItemFileName = rowMediaOverviewDocumentItemFileName;
    this.rowMediaOverviewDocumentItemFileSize = rowMediaOverviewDocumentItemFileSize;
  }

  public abstract void setMediaOverviewModel(@Nullable MediaOverviewModel mediaOverviewModel);

  @NonNull
  public static V2RowMediaOverviewDocumentItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    // The default component is null unless one was set through
    // DataBindingUtil.setDefaultComponent.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static V2RowMediaOverviewDocumentItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    // With attachToRoot true the row is added to root; with false, root only supplies layout
    // parameters, as in LayoutInflater.inflate.
    return ViewDataBinding.<V2RowMediaOverviewDocumentItemBinding>inflateInternal(inflater, R.layout.v2_row_media_overview_document_item, root, attachToRoot, component);
  }
}
