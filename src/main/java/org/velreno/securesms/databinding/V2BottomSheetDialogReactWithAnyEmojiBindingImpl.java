/*
 * Keeps the emoji category label and the category pager in step with a view model's LiveData.
 * Setters and LiveData callbacks only set bits in mDirtyFlags under the instance lock and request
 * a rebind. executeBindings later snapshots those bits and reads the view model's current page,
 * span count and page list. It then re-registers observers on the three LiveData slots and pushes
 * the values into the views. Each output sits behind its own bit mask, so a change re-runs only
 * the bindings that depend on it.
 */
package org.velreno.securesms.databinding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.ViewDataBinding;

import org.msb.vatan.R;

public class V2BottomSheetDialogReactWithAnyEmojiBindingImpl extends V2BottomSheetDialogReactWithAnyEmojiBinding {

    @Nullable
    public static final ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    public static final SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        sViewsWithIds = new SparseIntArray();
        // The tab layout has an id but no binding expressions, so it is mapped by id into slot 3.
        // The switcher and pager, which carry expressions, are located through binding tags that
        // the constructor clears afterwards.
        sViewsWithIds.put(R.id.bottom_sheet_dialog_react_with_any_emoji_category_tab_layout, 3);
    }
    // views
    @NonNull
    public final androidx.constraintlayout.widget.ConstraintLayout mboundView0;

    public V2BottomSheetDialogReactWithAnyEmojiBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // Four slots: 0 is the root ConstraintLayout, 1 the TextSwitcher, 2 the ViewPager2 and 3
        // the TabLayout, matching the casts in the constructor below.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 4, sIncludes, sViewsWithIds));
    }
    public V2BottomSheetDialogReactWithAnyEmojiBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // 3 reserves observer slots for the three LiveData read in executeBindings: 0 is the
        // current page, 1 the span count and 2 the page list.
        super(bindingComponent, root, 3
            , (android.widget.TextSwitcher) bindings[1]
            , (com.google.android.material.tabs.TabLayout) bindings[3]
            , (androidx.viewpager2.widget.ViewPager2) bindings[2]
            );
        this.bottomSheetDialogReactWithAnyEmojiCategoryLabelTextSwitcher.setTag(null);
        this.bottomSheetDialogReactWithAnyEmojiCategoryViewPager.setTag(null);
        this.mboundView0 = (androidx.constraintlayout.widget.ConstraintLayout) bindings[0];
        this.mboundView0.setTag(null);
        // Links this binding to the root view; invalidateAll then queues the first full bind.
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Bit 0x40 is part of every mask tested in executeBindings, so setting it alone
                // forces every binding, including the swapSensitivity call, to run on the next
                // pass.
                mDirtyFlags = 0x40L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        boolean variableSet = true;
        // Unknown ids fall through to false, telling the caller the variable does not belong to
        // this layout.
        if (49 == variableId) {
            setReactWithAnyEmojiViewModel((org.velreno.securesms.v2.reactions.sent_reactions.ReactWithAnyEmojiViewModel) variable);
        }
        else if (59 == variableId) {
            setStartPage((java.lang.Integer) variable);
        }
        else if (20 == variableId) {
            setEmojiEventListener((org.velreno.securesms.components.emoji.EmojiPageView.EmojiSelectionListener) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    public void setReactWithAnyEmojiViewModel(@Nullable org.velreno.securesms.v2.reactions.sent_reactions.ReactWithAnyEmojiViewModel ReactWithAnyEmojiViewModel) {
        this.mReactWithAnyEmojiViewModel = ReactWithAnyEmojiViewModel;
        synchronized(this) {
            // 0x8 lies in both the 0x4d and 0x7e masks, so a new view model re-reads all three
            // LiveData values and refreshes both label and pager. The bit is set before
            // requestRebind so the scheduled pass sees it.
            mDirtyFlags |= 0x8L;
        }
        notifyPropertyChanged(49);
        super.requestRebind();
    }
    public void setStartPage(@Nullable java.lang.Integer StartPage) {
        this.mStartPage = StartPage;
        synchronized(this) {
            // 0x10 lies only in the 0x7e mask; since 0x10 & 0x4d = 0, a new start page rebinds the
            // pager but leaves the category label alone.
            mDirtyFlags |= 0x10L;
        }
        notifyPropertyChanged(59);
        super.requestRebind();
    }
    public void setEmojiEventListener(@Nullable org.velreno.securesms.components.emoji.EmojiPageView.EmojiSelectionListener EmojiEventListener) {
        this.mEmojiEventListener = EmojiEventListener;
        synchronized(this) {
            mDirtyFlags |= 0x20L;
        }
        notifyPropertyChanged(20);
        super.requestRebind();
    }

    @Override
    public boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // localFieldId is the slot number passed to updateLiveDataRegistration in executeBindings;
        // any other slot returns false and schedules nothing.
        switch (localFieldId) {
            case 0 :
                return onChangeReactWithAnyEmojiViewModelCurrentEmojiPage((androidx.lifecycle.MutableLiveData<java.lang.Integer>) object, fieldId);
            case 1 :
                return onChangeReactWithAnyEmojiViewModelSpanCount((androidx.lifecycle.MutableLiveData<java.lang.Integer>) object, fieldId);
            case 2 :
                return onChangeReactWithAnyEmojiViewModelReactionsListItems((androidx.lifecycle.LiveData<java.util.List<org.velreno.securesms.v2.reactions.sent_reactions.ReactWithAnyEmojiPageModel>>) object, fieldId);
        }
        return false;
    }
    public final boolean onChangeReactWithAnyEmojiViewModelCurrentEmojiPage(androidx.lifecycle.MutableLiveData<java.lang.Integer> ReactWithAnyEmojiViewModelCurrentEmojiPage, int fieldId) {
        // Only fieldId 0, a change to the whole LiveData value, marks the page dirty; returning
        // true lets the base class request a rebind.
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x1L;
            }
            return true;
        }
        return false;
    }
    public final boolean onChangeReactWithAnyEmojiViewModelSpanCount(androidx.lifecycle.MutableLiveData<java.lang.Integer> ReactWithAnyEmojiViewModelSpanCount, int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                    // A span-count change sets 0x2, which matches 0x7e but not 0x4d, so only the
                    // pager is rebound.
                    mDirtyFlags |= 0x2L;
            }
            return true;
        }
        return false;
    }
    public final boolean onChangeReactWithAnyEmojiViewModelReactionsListItems(androidx.lifecycle.LiveData<java.util.List<org.velreno.securesms.v2.reactions.sent_reactions.ReactWithAnyEmojiPageModel>> ReactWithAnyEmojiViewModelReactionsListItems, int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                    // 0x4 is in both masks, so a new page list updates both the label and the
                    // pager.
                    mDirtyFlags |= 0x4L;
            }
            return true;
        }
        return false;
    }

    @Override
    public void executeBindings() {
        long dirtyFlags = 0;
        synchronized(this) {
            // Flags are copied and cleared under the lock, so a setter or LiveData change arriving
            // mid-pass sets fresh bits and triggers another pass rather than being lost.
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        androidx.lifecycle.LiveData<java.lang.Integer> reactWithAnyEmojiViewModelCurrentEmojiPage = null;
        androidx.lifecycle.LiveData<java.util.List<org.velreno.securesms.v2.reactions.sent_reactions.ReactWithAnyEmojiPageModel>> reactWithAnyEmojiViewModelReactionsListItems = null;
        org.velreno.securesms.v2.reactions.sent_reactions.ReactWithAnyEmojiViewModel reactWithAnyEmojiViewModel = mReactWithAnyEmojiViewModel;
        java.lang.Integer startPage = mStartPage;
        int reactWithAnyEmojiViewModelSpanCountGetValue = 0;
        org.velreno.securesms.components.emoji.EmojiPageView.EmojiSelectionListener emojiEventListener = mEmojiEventListener;
        androidx.lifecycle.LiveData<java.lang.Integer> reactWithAnyEmojiViewModelSpanCount = null;
        int reactWithAnyEmojiViewModelCurrentEmojiPageGetValue = 0;
        java.util.List<org.velreno.securesms.v2.reactions.sent_reactions.ReactWithAnyEmojiPageModel> reactWithAnyEmojiViewModelReactionsListItemsGetValue = null;
        int startPageUnboxed = 0;

        // 0x7f covers all seven flags. The page-list read further down sits only under this test
        // because both the label and the pager need the list.
        if ((dirtyFlags & 0x7fL) != 0) {


            // Example: a current-page change alone leaves dirtyFlags at 0x1. Since 0x1 & 0x4d =
            // 0x1, the page is read here and the label updated. Since 0x1 & 0x7e = 0, the pager
            // binding does not run.
            if ((dirtyFlags & 0x4dL) != 0) {
                    if (reactWithAnyEmojiViewModel != null) {
                        // read reactWithAnyEmojiViewModel.currentEmojiPage
                        reactWithAnyEmojiViewModelCurrentEmojiPage = reactWithAnyEmojiViewModel.getCurrentEmojiPage();
                    }
                    // Runs even with a null LiveData, so clearing or replacing the view model
                    // drops the observer left on the old page LiveData.
                    updateLiveDataRegistration(0, reactWithAnyEmojiViewModelCurrentEmojiPage);


                    // safeUnbox turns a null value into 0, so a missing view model or unset page
                    // binds page 0.
                    if (reactWithAnyEmojiViewModelCurrentEmojiPage != null) {
                        // read reactWithAnyEmojiViewModel.currentEmojiPage.getValue()
                        reactWithAnyEmojiViewModelCurrentEmojiPageGetValue = safeUnbox(reactWithAnyEmojiViewModelCurrentEmojiPage.getValue());
                    }
            }
            if ((dirtyFlags & 0x7eL) != 0) {

                    if (reactWithAnyEmojiViewModel != null) {
                        // read reactWithAnyEmojiViewModel.spanCount
                        reactWithAnyEmojiViewModelSpanCount = reactWithAnyEmojiViewModel.getSpanCount();
                    }
                    updateLiveDataRegistration(1, reactWithAnyEmojiViewModelSpanCount);


                    if (reactWithAnyEmojiViewModelSpanCount != null) {
                        // read reactWithAnyEmojiViewModel.spanCount.getValue()
                        reactWithAnyEmojiViewModelSpanCountGetValue = safeUnbox(reactWithAnyEmojiViewModelSpanCount.getValue());
                    }
            }

                    if (reactWithAnyEmojiViewModel != null) {
                        // read reactWithAnyEmojiViewModel.reactionsListItems
                        reactWithAnyEmojiViewModelReactionsListItems = reactWithAnyEmojiViewModel.getReactionsListItems();
                    }
                    // Same registration pattern for the list; without a view model the list stays
                    // null, and null is what both view bindings receive.
                    updateLiveDataRegistration(2, reactWithAnyEmojiViewModelReactionsListItems);


                    if (reactWithAnyEmojiViewModelReactionsListItems != null) {
                        // read reactWithAnyEmojiViewModel.reactionsListItems.getValue()
                        reactWithAnyEmojiViewModelReactionsListItemsGetValue = reactWithAnyEmojiViewModelReactionsListItems.getValue();
                    }
        }
        if ((dirtyFlags & 0x7eL) != 0) {
            startPageUnboxed = safeUnbox(startPage);
        }
        if ((dirtyFlags & 0x4dL) != 0) {

            org.velreno.securesms.v2.extensions.TextSwitcherKt.setEmojiCategoryLabel(this.bottomSheetDialogReactWithAnyEmojiCategoryLabelTextSwitcher, reactWithAnyEmojiViewModelReactionsListItemsGetValue, reactWithAnyEmojiViewModelCurrentEmojiPageGetValue);
        }
        if ((dirtyFlags & 0x40L) != 0) {

            // Only bit 0x40 reaches this call and only invalidateAll sets it, so it runs on the
            // first bind and after explicit invalidation, never on ordinary data changes.
            org.velreno.securesms.v2.extensions.ViewPager2Kt.swapSensitivity(this.bottomSheetDialogReactWithAnyEmojiCategoryViewPager, 1);
        }
        if ((dirtyFlags & 0x7eL) != 0) {

            // The list, start page, listener and span count go in together, so a change to any one
            // under 0x7e re-runs the call with the latest values of all four.
            org.velreno.securesms.v2.reactions.sent_reactions.ReactWithAnyEmojiAdapterKt.reactWithAnyEmojiViewPager(this.bottomSheetDialogReactWithAnyEmojiCategoryViewPager, reactWithAnyEmojiViewModelReactionsListItemsGetValue, startPageUnboxed, emojiEventListener, reactWithAnyEmojiViewModelSpanCountGetValue);
        }
    }
    // dirty flag
    public long mDirtyFlags = 0xffffffffffffffffL;
    /* flag mapping
        flag 0 (0x1L): reactWithAnyEmojiViewModel.currentEmojiPage
        flag 1 (0x2L): reactWithAnyEmojiViewModel.spanCount
        flag 2 (0x4L): reactWithAnyEmojiViewModel.reactionsListItems
        flag 3 (0x8L): reactWithAnyEmojiViewModel
        flag 4 (0x10L): startPage
        flag 5 (0x20L): emojiEventListener
        flag 6 (0x40L): null
    flag mapping end*/
}
