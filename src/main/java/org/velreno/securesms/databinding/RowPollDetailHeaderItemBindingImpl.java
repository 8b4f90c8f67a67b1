/*
 * Implements the poll detail header binding for a layout with no binding variables or expressions.
 * The constructor maps the layout's views into an array, hands the two text views to the parent
 * class and keeps the CardView root. The dirty-flag methods then only track whether a rebind is
 * pending, and executeBindings just clears that state.
 */
package org.velreno.securesms.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import org.msb.vatan.R;

public class RowPollDetailHeaderItemBindingImpl extends RowPollDetailHeaderItemBinding  {

    /**
     * No included layouts are present, so mapBindings receives null for them.
     */
    @Nullable
    public static final androidx.databinding.ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    public static final android.util.SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        // Maps each view ID to its slot in the bindings array. Slot 0 is taken by the root, which
        // is why the text views use 1 and 2 and mapBindings is asked for 3 slots.
        sViewsWithIds = new android.util.SparseIntArray();
        sViewsWithIds.put(R.id.row_poll_detail_question_text_view, 1);
        sViewsWithIds.put(R.id.row_poll_detail_ratio_text_view, 2);
    }
    @NonNull
    public final androidx.cardview.widget.CardView mboundView0;

    public RowPollDetailHeaderItemBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 3, sIncludes, sViewsWithIds));
    }
    public RowPollDetailHeaderItemBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 0
            , (android.widget.TextView) bindings[1]
            , (android.widget.TextView) bindings[2]
            );
        // bindings[0] is cast to CardView, so the layout root has to be one.
        this.mboundView0 = (androidx.cardview.widget.CardView) bindings[0];
        // Clears the root's tag once mapping has been done.
        this.mboundView0.setTag(null);
        // Stores this binding on the root so it can be found again from the view.
        setRootTag(root);
        // Marks the binding dirty so a rebind pass is requested. That pass clears the flags, after
        // which hasPendingBindings returns false.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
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
        synchronized(this) {
            mDirtyFlags = 0;
        }
    }
    /**
     * Every bit starts set. The field initializer runs after the super constructor returns and
     * before the constructor body, so invalidateAll replaces this with 0x1 during construction.
     */
    public  long mDirtyFlags = 0xffffffffffffffffL;
}
