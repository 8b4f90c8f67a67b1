/*
 * Fills a received-reactions tab item from a ReceivedReactionModel and the tab position. Position
 * 0 is the summary tab: it hides the emoji image and shows the formatted "all" string with the
 * total detail count. Any other position shows that model's display emoji and the count as plain
 * digits. setReactions and setPosition set bits 0x1 and 0x2, and invalidateAll sets 0x4.
 * executeBindings records which branch each conditional takes as local bits 0x8 to 0x100, then
 * reads only the values that branch needs.
 */
package org.velreno.securesms.databinding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.ViewDataBinding;

import java.util.List;

import org.msb.vatan.R;
import org.velreno.securesms.v2.reactions.received_reactions.ReceivedReactionDetailModel;

public class V2BaseReceivedReactionsEmojiTabLayoutItemBindingImpl extends V2BaseReceivedReactionsEmojiTabLayoutItemBinding  {

    @Nullable
    public static final ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    public static final SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        // No views are looked up by id; all three are found by their binding tags.
        sViewsWithIds = null;
    }
    // views
    @NonNull
    public final android.widget.LinearLayout mboundView0;
    @NonNull
    public final org.velreno.securesms.components.emoji.EmojiImageView mboundView1;
    @NonNull
    public final android.widget.TextView mboundView2;
    // dirty flag
    public long mDirtyFlags = -1L;

    public V2BaseReceivedReactionsEmojiTabLayoutItemBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // Three slots: the LinearLayout root (0), the EmojiImageView (1) and the count TextView
        // (2).
        this(bindingComponent, root, mapBindings(bindingComponent, root, 3, sIncludes, sViewsWithIds));
    }
    public V2BaseReceivedReactionsEmojiTabLayoutItemBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Zero local fields: neither variable is observed. A change inside a ReceivedReactionModel
        // appears only when setReactions is called again.
        super(bindingComponent, root, 0
            );
        this.mboundView0 = (android.widget.LinearLayout) bindings[0];
        this.mboundView0.setTag(null);
        this.mboundView1 = (org.velreno.securesms.components.emoji.EmojiImageView) bindings[1];
        this.mboundView1.setTag(null);
        this.mboundView2 = (android.widget.TextView) bindings[2];
        this.mboundView2.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Bit 0x4 falls inside masks 0x7 and 0x6, so the next pass redoes text, emoji and
                // visibility.
                mDirtyFlags = 0x4L;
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
        if (51 == variableId) {
            setReactions((org.velreno.securesms.v2.reactions.received_reactions.ReceivedReactionModel) variable);
        }
        else if (47 == variableId) {
            // The Object is cast straight to int. A non-Integer value throws ClassCastException
            // and null throws NullPointerException.
            setPosition((int) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    public void setReactions(@Nullable org.velreno.securesms.v2.reactions.received_reactions.ReceivedReactionModel Reactions) {
        this.mReactions = Reactions;
        synchronized(this) {
            mDirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(51);
        super.requestRebind();
    }
    public void setPosition(int Position) {
        this.mPosition = Position;
        synchronized(this) {
            mDirtyFlags |= 0x2L;
        }
        notifyPropertyChanged(47);
        super.requestRebind();
    }

    @Override
    public boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        switch (localFieldId) {
        }
        return false;
    }


    @Override
    public void executeBindings() {
        long dirtyFlags = 0;
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            // Takes a snapshot of the flags and clears them under the lock, so a setter called
            // during this pass schedules another pass.
            mDirtyFlags = 0;
        }
        org.velreno.securesms.v2.reactions.received_reactions.ReceivedReactionModel Reactions = mReactions;
        java.lang.String ReactionsDisplayEmoji = null;
        java.lang.String ReactionsReactionDetailListSizeIntegertoStringReactionsReactionDetailListSize = null;
        boolean positionBooleanTrue = false;
        int positionGONEViewVISIBLE = 0;
        int position = mPosition;
        List<ReceivedReactionDetailModel> ReactionsReactionDetailList = null;
        int ReactionsReactionDetailListSize = 0;
        java.lang.String ReactionsReactionDetailListSizeMboundView2ResourcesGetStringStringValueOfReactionsReactionDetailListSize = null;

        if ((dirtyFlags & 0x7L) != 0) {


            if ((dirtyFlags & 0x7L) != 0) {

                    // read position == 0
                    positionBooleanTrue = (position) == (0);
                if((dirtyFlags & 0x7L) != 0) {
                    // 0x50 (0x10 with 0x40) picks the "all" string and a null emoji; 0x28 (0x8
                    // with 0x20) picks the digits and the display emoji. One of these is always
                    // set here, so the 0x38 test below always passes.
                    dirtyFlags |= positionBooleanTrue ? 0x50L : 0x28L;
                }
                if((dirtyFlags & 0x6L) != 0) {
                    // The visibility bits are added only when the position or a full refresh is
                    // dirty, because visibility ignores the Reactions model.
                    dirtyFlags |= positionBooleanTrue ? 0x100L : 0x80L;
                }
                if((dirtyFlags & 0x6L) != 0) {
                        // read position == 0 ? View.GONE : View.VISIBLE
                        positionGONEViewVISIBLE = ((positionBooleanTrue) ? (android.view.View.GONE) : (android.view.View.VISIBLE));
                }
            }
            if ((dirtyFlags & 0x38L) != 0) {

                // 0x18 means either text branch was chosen; both branches need the count.
                if ((dirtyFlags & 0x18L) != 0) {

                        if (Reactions != null) {
                            // read Reactions.getReactionDetailList()
                            ReactionsReactionDetailList = Reactions.getReactionDetailList();
                        }

                        // read Reactions.getReactionDetailList().size()
                        ReactionsReactionDetailListSize = (ReactionsReactionDetailList) != (null) ? (ReactionsReactionDetailList).size() : 0;

                    if ((dirtyFlags & 0x8L) != 0) {
                        // read Integer.toString(Reactions.getReactionDetailList().size())
                        ReactionsReactionDetailListSizeIntegertoStringReactionsReactionDetailListSize = java.lang.Integer.toString(ReactionsReactionDetailListSize);
                    }
                    // Example: position 0 with three details formats the "all" string with
                    // argument 3. Position 2 with three details instead yields "3" from the 0x8
                    // branch.
                    if ((dirtyFlags & 0x10L) != 0) {
                        // read @string/ReactionsBottomSheetDialogFragment_all
                        ReactionsReactionDetailListSizeMboundView2ResourcesGetStringStringValueOfReactionsReactionDetailListSize = mboundView2.getResources().getString(R.string.ReactionsBottomSheetDialogFragment_all, java.lang.Integer.valueOf(ReactionsReactionDetailListSize));
                    }
                }
                // The display emoji is read only for non-zero positions, where flag 0x20 was set.
                if ((dirtyFlags & 0x20L) != 0) {

                    if (Reactions != null) {
                        // read Reactions.getDisplayEmoji()
                        ReactionsDisplayEmoji = Reactions.getDisplayEmoji();
                    }
                }
            }
        }
        java.lang.String mboundView2MboundView2PositionZeroAndroidStringReactionsReactionDetailListSizeMboundView2ResourcesGetStringStringValueOfReactionsReactionDetailListSizeAndroidStringReactionsReactionDetailListSizeMboundView2ResourcesGetStringStringValueOfReactionsReactionDetailListSize = null;
        java.lang.String ReactionsDisplayEmojiMboundView1PositionZeroAndroidStringReactionsDisplayEmoji = null;
        if ((dirtyFlags & 0x7L) != 0) {

                // read position == 0 ? @string/ReactionsBottomSheetDialogFragment_all : Integer.toString(Reactions.getReactionDetailList().size())
                mboundView2MboundView2PositionZeroAndroidStringReactionsReactionDetailListSizeMboundView2ResourcesGetStringStringValueOfReactionsReactionDetailListSizeAndroidStringReactionsReactionDetailListSizeMboundView2ResourcesGetStringStringValueOfReactionsReactionDetailListSize = ((positionBooleanTrue) ? (ReactionsReactionDetailListSizeMboundView2ResourcesGetStringStringValueOfReactionsReactionDetailListSize) : (ReactionsReactionDetailListSizeIntegertoStringReactionsReactionDetailListSize));
                // read position == 0 ? null : Reactions.getDisplayEmoji()
                ReactionsDisplayEmojiMboundView1PositionZeroAndroidStringReactionsDisplayEmoji = ((positionBooleanTrue) ? (null) : (ReactionsDisplayEmoji));
        }
        if ((dirtyFlags & 0x6L) != 0) {

            // Runs only when the position changed or on a full refresh; a new Reactions model
            // alone cannot change visibility.
            this.mboundView1.setVisibility(positionGONEViewVISIBLE);
        }
        if ((dirtyFlags & 0x7L) != 0) {

            // Receives null on the summary tab, and otherwise the display emoji, which is also
            // null when Reactions is null.
            org.velreno.securesms.v2.extensions.EmojiImageViewKt.setEmojiImageInReactionBottomSheetDialog(this.mboundView1, ReactionsDisplayEmojiMboundView1PositionZeroAndroidStringReactionsDisplayEmoji);
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.mboundView2, mboundView2MboundView2PositionZeroAndroidStringReactionsReactionDetailListSizeMboundView2ResourcesGetStringStringValueOfReactionsReactionDetailListSizeAndroidStringReactionsReactionDetailListSizeMboundView2ResourcesGetStringStringValueOfReactionsReactionDetailListSize);
        }
    }
    /* flag mapping
        flag 0 (0x1L): Reactions
        flag 1 (0x2L): position
        flag 2 (0x4L): null
        flag 3 (0x8L): position == 0 ? @string/ReactionsBottomSheetDialogFragment_all : Integer.toString(Reactions.getReactionDetailList().size())
        flag 4 (0x10L): position == 0 ? @string/ReactionsBottomSheetDialogFragment_all : Integer.toString(Reactions.getReactionDetailList().size())
        flag 5 (0x20L): position == 0 ? null : Reactions.getDisplayEmoji()
        flag 6 (0x40L): position == 0 ? null : Reactions.getDisplayEmoji()
        flag 7 (0x80L): position == 0 ? View.GONE : View.VISIBLE
        flag 8 (0x100L): position == 0 ? View.GONE : View.VISIBLE
    flag mapping end*/
}
