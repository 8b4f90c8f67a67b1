/*
 * Holds typed references to the six views of the send-live-location bottom sheet: a title, a tab
 * layout, a message input layout and its edit text, a toggle frame and a send button. The layout
 * declares no bindable variables. The static inflate methods create the layout detached from any
 * parent and return the binding the library creates for it. That binding fills these fields from
 * its mapped view array.
 */
package org.velreno.securesms.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.google.android.material.tabs.TabLayout;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;

import org.msb.vatan.R;
import org.velreno.securesms.components.SendButton;

public abstract class V2BottomSheetDialogSendLiveLocationBinding extends ViewDataBinding {
  @NonNull
  public final FrameLayout bottomSheetDialogSendLiveLocationButtonToggle;

  @NonNull
  public final TextInputEditText bottomSheetDialogSendLiveLocationMessageEdittext;

  @NonNull
  public final TextInputLayout bottomSheetDialogSendLiveLocationMessageInputLayout;

  @NonNull
  public final SendButton bottomSheetDialogSendLiveLocationSendButton;

  @NonNull
  public final TabLayout bottomSheetDialogSendLiveLocationTabLayout;

  @NonNull
  public final TextView bottomSheetDialogSendLiveLocationTitle;

  /**
   * Each view argument is cast from the subclass's mapped array. Because the fields are final,
   * they stay fixed for the life of the binding and are never re-mapped.
   */
  public V2BottomSheetDialogSendLiveLocationBinding(Object _bindingComponent, View _root,
      int _localFieldCount, FrameLayout bottomSheetDialogSendLiveLocationButtonToggle,
      TextInputEditText bottomSheetDialogSendLiveLocationMessageEdittext,
      TextInputLayout bottomSheetDialogSendLiveLocationMessageInputLayout,
      SendButton bottomSheetDialogSendLiveLocationSendButton,
      TabLayout bottomSheetDialogSendLiveLocationTabLayout,
      TextView bottomSheetDialogSendLiveLocationTitle) {
    super(_bindingComponent, _root, _localFieldCount);
    this.bottomSheetDialogSendLiveLocationButtonToggle = bottomSheetDialogSendLiveLocationButtonToggle;
    this.bottomSheetDialogSendLiveLocationMessageEdittext = bottomSheetDialogSendLiveLocationMessageEdittext;
    this.bottomSheetDialogSendLiveLocationMessageInputLayout = bottomSheetDialogSendLiveLocationMessageInputLayout;
    this.bottomSheetDialogSendLiveLocationSendButton = bottomSheetDialogSendLiveLocationSendButton;
    this.bottomSheetDialogSendLiveLocationTabLayout = bottomSheetDialogSendLiveLocationTabLayout;
    this.bottomSheetDialogSendLiveLocationTitle = bottomSheetDialogSendLiveLocationTitle;
  }

  @NonNull
  public static V2BottomSheetDialogSendLiveLocationBinding inflate(@NonNull LayoutInflater inflater) {
    // Uses the default binding component; since the root is not attached, the caller must place
    // getRoot() in its own view hierarchy.
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static V2BottomSheetDialogSendLiveLocationBinding inflate(
      @NonNull LayoutInflater inflater, @Nullable Object component) {
    // A null parent with attachToParent false means no parent layout params are applied at
    // inflation and nothing is added to a view group.
    return ViewDataBinding.<V2BottomSheetDialogSendLiveLocationBinding>inflateInternal(inflater, R.layout.v2_bottom_sheet_dialog_send_live_location, null, false, component);
  }
}
