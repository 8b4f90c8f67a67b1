/*
 * Declares the typed binding for the scheduled messages bottom sheet and creates instances through
 * the data binding library. Both inflate overloads reach inflateInternal with the sheet's layout
 * ID. The three-argument form supplies the library's default component.
 */
package org.velreno.securesms.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import org.msb.vatan.R;

/**
 * Binding of the scheduled messages bottom sheet layout. It has no bindable variable and no view with an id.
 */
public abstract class ScheduledMessagesBottomSheetBinding extends ViewDataBinding {
  /**
   * The local field count tells the base class how many observable fields this binding tracks.
   */
  public ScheduledMessagesBottomSheetBinding(Object _bindingComponent, View _root, int _localFieldCount) {
    super(_bindingComponent, _root, _localFieldCount);
  }

  @NonNull
  public static ScheduledMessagesBottomSheetBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static ScheduledMessagesBottomSheetBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot,
      @Nullable Object component) {
    // The library picks the concrete binding class registered for this layout and returns it cast
    // to this type.
    return ViewDataBinding.<ScheduledMessagesBottomSheetBinding>inflateInternal(inflater, R.layout.scheduled_messages_bottom_sheet, root, attachToRoot, component);
  }
}
