/*
 * Holds typed references to the three views of the react-with-any-emoji bottom sheet, plus three
 * bindable variables: a view model, a start page and an emoji selection listener. A concrete
 * subclass turns these into view updates. Callers inflate through the static methods, then pass
 * values to the abstract setters, which the subclass implements to record each value and schedule
 * a rebind. The variable fields are public and are read when binding runs, so assigning them
 * directly bypasses the change tracking the setters perform.
 */
package org.velreno.securesms.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextSwitcher;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;
import androidx.viewpager2.widget.ViewPager2;

import com.google.android.material.tabs.TabLayout;

import org.msb.vatan.R;
import org.velreno.securesms.components.emoji.EmojiPageView;
import org.velreno.securesms.v2.reactions.sent_reactions.ReactWithAnyEmojiViewModel;

public abstract class V2BottomSheetDialogReactWithAnyEmojiBinding extends ViewDataBinding {
  @NonNull
  public final TextSwitcher bottomSheetDialogReactWithAnyEmojiCategoryLabelTextSwitcher;

  @NonNull
  public final TabLayout bottomSheetDialogReactWithAnyEmojiCategoryTabLayout;

  @NonNull
  public final ViewPager2 bottomSheetDialogReactWithAnyEmojiCategoryViewPager;

  public ReactWithAnyEmojiViewModel mReactWithAnyEmojiViewModel;

  public Integer mStartPage;

  public EmojiPageView.EmojiSelectionListener mEmojiEventListener;

  /**
   * _localFieldCount sizes the observer slots the subclass may register. The view arguments arrive
   * already cast from the subclass's mapped view array, and the final fields keep them for the
   * life of the binding.
   */
  public V2BottomSheetDialogReactWithAnyEmojiBinding(Object _bindingComponent, View _root,
      int _localFieldCount, TextSwitcher bottomSheetDialogReactWithAnyEmojiCategoryLabelTextSwitcher,
      TabLayout bottomSheetDialogReactWithAnyEmojiCategoryTabLayout,
      ViewPager2 bottomSheetDialogReactWithAnyEmojiCategoryViewPager) {
    super(_bindingComponent, _root, _localFieldCount);
    this.bottomSheetDialogReactWithAnyEmojiCategoryLabelTextSwitcher = bottomSheetDialogReactWithAnyEmojiCategoryLabelTextSwitcher;
    this.bottomSheetDialogReactWithAnyEmojiCategoryTabLayout = bottomSheetDialogReactWithAnyEmojiCategoryTabLayout;
    this.bottomSheetDialogReactWithAnyEmojiCategoryViewPager = bottomSheetDialogReactWithAnyEmojiCategoryViewPager;
  }

  public abstract void setReactWithAnyEmojiViewModel(
      @Nullable ReactWithAnyEmojiViewModel reactWithAnyEmojiViewModel);

  public abstract void setStartPage(@Nullable Integer startPage);

  public abstract void setEmojiEventListener(@Nullable EmojiPageView.EmojiSelectionListener emojiEventListener);

  @NonNull
  public static V2BottomSheetDialogReactWithAnyEmojiBinding inflate(
      @NonNull LayoutInflater inflater) {
    // Convenience form using the default binding component; the root comes back detached, so the
    // caller must add getRoot() to its own container.
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static V2BottomSheetDialogReactWithAnyEmojiBinding inflate(
      @NonNull LayoutInflater inflater, @Nullable Object component) {
    // A null parent with attachToParent false means the root is not added to any view group and
    // gets no layout params from a parent here.
    return ViewDataBinding.<V2BottomSheetDialogReactWithAnyEmojiBinding>inflateInternal(inflater, R.layout.v2_bottom_sheet_dialog_react_with_any_emoji, null, false, component);
  }
}
