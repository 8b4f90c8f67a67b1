/*
 * Implements the poll detail item binding for a layout with no binding variables. The constructor
 * collects seven views into an indexed array and passes six of them to the parent in the parent's
 * parameter order. It keeps the CardView root. The remaining methods only record and clear a
 * pending-rebind flag.
 */
package org.velreno.securesms.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import org.msb.vatan.R;

public class RowPollDetailItemBindingImpl extends RowPollDetailItemBinding  {

    @Nullable
    public static final androidx.databinding.ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    public static final android.util.SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        // Slots 1 to 6 are assigned here and slot 0 is the root, so mapBindings below is asked for
        // 7 entries.
        sViewsWithIds = new android.util.SparseIntArray();
        sViewsWithIds.put(R.id.row_poll_detail_option_text_view, 1);
        sViewsWithIds.put(R.id.row_poll_detail_count_text_view, 2);
        sViewsWithIds.put(R.id.row_poll_detail_rank_image_view, 3);
        sViewsWithIds.put(R.id.divider, 4);
        sViewsWithIds.put(R.id.row_poll_detail_recycler_view, 5);
        sViewsWithIds.put(R.id.row_poll_detail_show_more, 6);
    }
    @NonNull
    public final androidx.cardview.widget.CardView mboundView0;

    public RowPollDetailItemBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 7, sIncludes, sViewsWithIds));
    }
    public RowPollDetailItemBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Arguments are picked by slot to match the parent constructor: divider is bindings[4],
        // count bindings[2], option text bindings[1], rank image bindings[3], list bindings[5] and
        // show-more bindings[6]. Swapping two indices of the same type would still compile but
        // would wire the wrong view into each field.
        super(bindingComponent, root, 0
            , (android.view.View) bindings[4]
            , (android.widget.TextView) bindings[2]
            , (android.widget.TextView) bindings[1]
            , (android.widget.ImageView) bindings[3]
            , (androidx.recyclerview.widget.RecyclerView) bindings[5]
            , (android.widget.TextView) bindings[6]
            );
        // The root found at slot 0 must be a CardView for this cast.
        this.mboundView0 = (androidx.cardview.widget.CardView) bindings[0];
        this.mboundView0.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Any nonzero value marks a rebind as pending; executeBindings resets it to 0.
                mDirtyFlags = 0x2L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            // True from construction until the first executeBindings, since nothing else sets the
            // flags here.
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
     * Starts as all ones, but invalidateAll in the constructor overwrites it, because field
     * initializers run before the constructor body.
     */
    public  long mDirtyFlags = 0xffffffffffffffffL;
}
