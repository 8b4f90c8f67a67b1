/*
 * Maps a poll option row's seven child views into the superclass's typed fields and binds nothing
 * else. The constructor reads the views from the array that mapBindings builds. The dirty flag
 * only records whether the initial pass has run: invalidateAll sets it and executeBindings clears
 * it.
 */
package org.velreno.securesms.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import org.msb.vatan.R;

/**
 * Concrete binding for row_poll_view_option_item. No variables are declared; the adapter fills
 * the views itself.
 */
public class RowPollViewOptionItemBindingImpl extends RowPollViewOptionItemBinding  {

    @Nullable
    public static final androidx.databinding.ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    public static final android.util.SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        // Slot numbers 1 to 7 index the bindings array. Slot 0 is the root, so mapBindings is
        // asked for 8 entries.
        sViewsWithIds = new android.util.SparseIntArray();
        sViewsWithIds.put(R.id.row_poll_view_option_select_radio_button, 1);
        sViewsWithIds.put(R.id.row_poll_view_option_name_text_view, 2);
        sViewsWithIds.put(R.id.row_poll_view_option_vote_count, 3);
        sViewsWithIds.put(R.id.row_poll_view_option_avatar_view_before_last, 4);
        sViewsWithIds.put(R.id.row_poll_view_option_avatar_view_last, 5);
        sViewsWithIds.put(R.id.row_poll_view_option_progress_indicator, 6);
        sViewsWithIds.put(R.id.barrier, 7);
    }
    // views
    @NonNull
    public final androidx.constraintlayout.widget.ConstraintLayout mboundView0;

    public RowPollViewOptionItemBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 8, sIncludes, sViewsWithIds));
    }
    public RowPollViewOptionItemBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // The arguments follow the superclass parameter order, not the slot order. The barrier in
        // slot 7 comes first, and the radio button in slot 1 is sixth.
        super(bindingComponent, root, 0
            , (androidx.constraintlayout.widget.Barrier) bindings[7]
            , (org.velreno.securesms.components.AvatarImageView) bindings[4]
            , (org.velreno.securesms.components.AvatarImageView) bindings[5]
            , (android.widget.TextView) bindings[2]
            , (com.google.android.material.progressindicator.LinearProgressIndicator) bindings[6]
            , (android.widget.RadioButton) bindings[1]
            , (android.widget.TextView) bindings[3]
            );
        this.mboundView0 = (androidx.constraintlayout.widget.ConstraintLayout) bindings[0];
        // The root's tag is cleared and this binding is attached to the root before the first
        // rebind is scheduled.
        this.mboundView0.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // 0x1 is the only flag. hasPendingBindings reports true until executeBindings
                // clears it.
                mDirtyFlags = 0x1L;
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
            return variableSet;
    }

    @Override
    public boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    @Override
    public void executeBindings() {
        // No view is written here. The pass only clears the flag so that hasPendingBindings turns
        // false.
        synchronized(this) {
            mDirtyFlags = 0;
        }
    }
    // dirty flag
    public  long mDirtyFlags = 0xffffffffffffffffL;
    /* flag mapping
        flag 0 (0x1L): null
    flag mapping end*/
}
