/*
 * Declares the binding type for the search-list thread row. It exposes the root FrameLayout, a
 * media ImageView and two AvatarImageView instances, plus the ThreadResultModel last set.
 * setThreadResultModel is left to the implementation, which stores the model and schedules a
 * rebind of the views. Both inflate overloads end in inflateInternal with the
 * v2_row_search_list_thread_item layout and return the binding for it.
 */
package org.velreno.securesms.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import org.msb.vatan.R;
import org.velreno.securesms.components.AvatarImageView;
import org.velreno.securesms.v2.scenes.search.ThreadResultModel;

public abstract class V2RowSearchListThreadItemBinding extends ViewDataBinding {
  /**
   * The implementation's constructor passes these four views from fixed indexes of its mapped
   * bindings array: 9, 0, 2 and 1 in parameter order.
   */
  public V2RowSearchListThreadItemBinding(Object _bindingComponent, View _root,
      int _localFieldCount, ImageView v2RowConversationListItemMediaImage,
      FrameLayout v2RowSearchListThreadMainLayout,
      AvatarImageView v2RowSearchListThreadRecipientAvatarImageView,
      AvatarImageView v2RowSearchListThreadRecipientAvatarImageViewDuplicate) {
    super(_bindingComponent, _root, _localFieldCount);
    this.v2RowConversationListItemMediaImage = v2RowConversationListItemMediaImage;
    this.v2RowSearchListThreadMainLayout = v2RowSearchListThreadMainLayout;
    this.v2RowSearchListThreadRecipientAvatarImageView = v2RowSearchListThreadRecipientAvatarImageView;
    this.v2RowSearchListThreadRecipientAvatarImageViewDuplicate = v2RowSearchListThreadRecipientAvatarImageViewDuplicate;
  }

  public abstract void setThreadResultModel(ThreadResultModel threadResultModel);

  @NonNull
  public static V2RowSearchListThreadItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    // Supplies DataBindingUtil's default component, so callers without a custom component can use
    // this overload.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static V2RowSearchListThreadItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    return ViewDataBinding.<V2RowSearchListThreadItemBinding>inflateInternal(inflater, R.layout.v2_row_search_list_thread_item, root, attachToRoot, component);
  }

  /**
   * Null until a model is set; the implementation assigns it before requesting a rebind and reads
   * it once per binding pass.
   */
  public ThreadResultModel mThreadResultModel;

  public final ImageView v2RowConversationListItemMediaImage;

  public final FrameLayout v2RowSearchListThreadMainLayout;

  /**
   * The implementation binds the same recipient into both avatars and marks only the duplicate as
   * not clickable.
   */
  public final AvatarImageView v2RowSearchListThreadRecipientAvatarImageView;

  public final AvatarImageView v2RowSearchListThreadRecipientAvatarImageViewDuplicate;
}
