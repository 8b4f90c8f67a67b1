/*
 * Declares the binding for the archived-conversations row: one layout reference plus a boxed
 * archived-count variable. A concrete subclass implements setArchivedCount, and the static inflate
 * methods build the binding from its layout.
 */
package org.velreno.securesms.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import org.msb.vatan.R;

public abstract class V2RowConversationListArchivedItemBinding extends ViewDataBinding {
  @NonNull
  public final RelativeLayout v2RowConversationListArchivedItemMainLayout;

  /**
   * Boxed Long, so it can hold null until a count is set.
   */
  public Long mArchivedCount;

  public V2RowConversationListArchivedItemBinding(Object _bindingComponent, View _root,
      int _localFieldCount, RelativeLayout v2RowConversationListArchivedItemMainLayout) {
    super(_bindingComponent, _root, _localFieldCount);
    this.v2RowConversationListArchivedItemMainLayout = v2RowConversationListArchivedItemMainLayout;
  }

  /**
   * The implementation receives the count, which may be null.
   */
  public abstract void setArchivedCount(@Nullable Long archivedCount);

  @NonNull
  public static V2RowConversationListArchivedItemBinding inflate(@NonNull LayoutInflater inflater,
      @NonNull ViewGroup root, boolean attachToRoot) {
    // Uses the process-wide default DataBindingComponent.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static V2RowConversationListArchivedItemBinding inflate(@NonNull LayoutInflater inflater,
      @NonNull ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    // Inflates the archived row layout under root, attaching it only when attachToRoot is true.
    return ViewDataBinding.<V2RowConversationListArchivedItemBinding>inflateInternal(inflater, R.layout.v2_row_conversation_list_archived_item, root, attachToRoot, component);
  }
}
