/*
 * Holds typed references to the tab layout and view pager of the received-reactions bottom sheet,
 * plus one bindable variable: the received-reaction view model, which the concrete subclass
 * observes. Inflate through the static methods, then pass the view model to the abstract setter so
 * the subclass records it and schedules a rebind. Assigning the public field directly skips that
 * step.
 */
package org.velreno.securesms.databinding;

import android.view.LayoutInflater;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;
import androidx.viewpager2.widget.ViewPager2;

import com.google.android.material.tabs.TabLayout;

import org.msb.vatan.R;
import org.velreno.securesms.v2.reactions.received_reactions.ReceivedReactionViewModel;

public abstract class V2BottomSheetFragmentReceivedReactionsLayoutBinding extends ViewDataBinding {
  @NonNull
  public final TabLayout bottomSheetFragmentReceivedReactionsTabLayout;

  @NonNull
  public final ViewPager2 bottomSheetFragmentReceivedReactionsViewPager;

  public ReceivedReactionViewModel mReceivedReactionViewModel;

  /**
   * The local field count supplied by the subclass sizes its observer slots; the views come from
   * its mapped array.
   */
  public V2BottomSheetFragmentReceivedReactionsLayoutBinding(Object _bindingComponent, View _root,
      int _localFieldCount, TabLayout bottomSheetFragmentReceivedReactionsTabLayout,
      ViewPager2 bottomSheetFragmentReceivedReactionsViewPager) {
    super(_bindingComponent, _root, _localFieldCount);
    this.bottomSheetFragmentReceivedReactionsTabLayout = bottomSheetFragmentReceivedReactionsTabLayout;
    this.bottomSheetFragmentReceivedReactionsViewPager = bottomSheetFragmentReceivedReactionsViewPager;
  }

  public abstract void setReceivedReactionViewModel(
      @Nullable ReceivedReactionViewModel receivedReactionViewModel);

  @NonNull
  public static V2BottomSheetFragmentReceivedReactionsLayoutBinding inflate(
      @NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static V2BottomSheetFragmentReceivedReactionsLayoutBinding inflate(
      @NonNull LayoutInflater inflater, @Nullable Object component) {
    // Detached inflation with no parent and no attach, so the caller adds getRoot() to its
    // container.
    return ViewDataBinding.<V2BottomSheetFragmentReceivedReactionsLayoutBinding>inflateInternal(inflater, R.layout.v2_bottom_sheet_fragment_received_reactions_layout, null, false, component);
  }
}
