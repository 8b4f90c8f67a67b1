/*
 * Connects the search bar layout's views to the fields of V2BaseSearchBarBinding, with no binding
 * expressions. mapBindings finds six child views by id and the RelativeLayout root at slot 0. The
 * dirty flags only track whether the first pass has run, and executeBindings has nothing to apply
 * beyond clearing them.
 */
package org.velreno.securesms.databinding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.ViewDataBinding;

import org.msb.vatan.R;

public class V2BaseSearchBarBindingImpl extends V2BaseSearchBarBinding  {

    @Nullable
    public static final ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    public static final SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.base_search_bar_close_button, 1);
        sViewsWithIds.put(R.id.base_search_bar_query_edit_text, 2);
        sViewsWithIds.put(R.id.base_search_bar_open_button, 3);
        sViewsWithIds.put(R.id.base_search_bar_trailing_container, 4);
        sViewsWithIds.put(R.id.base_search_bar_keyboard_toggle, 5);
        sViewsWithIds.put(R.id.base_search_bar_filter_button, 6);
    }
    // dirty flag
    public long mDirtyFlags = -1L;

    public V2BaseSearchBarBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // Seven slots: the root at 0 and the six id-mapped views at 1 to 6.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 7, sIncludes, sViewsWithIds));
    }
    public V2BaseSearchBarBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // The arguments follow the base constructor's order, not slot order: close 1, filter 6,
        // keyboard toggle 5, main view 0, open 3, query 2, trailing container 4.
        super(bindingComponent, root, 0
            , (android.widget.ImageView) bindings[1]
            , (android.widget.ImageView) bindings[6]
            , (android.widget.ImageView) bindings[5]
            , (android.widget.RelativeLayout) bindings[0]
            , (android.view.View) bindings[3]
            , (android.widget.EditText) bindings[2]
            , (android.widget.LinearLayout) bindings[4]
            );
        // Only the root was found by its binding tag, so only its tag is cleared.
        this.baseSearchBarMainView.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // A single bit 0x1 keeps hasPendingBindings true until the next executeBindings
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
        // There are zero local fields, so no observed field can report a change and the result is
        // always false.
        switch (localFieldId) {
        }
        return false;
    }


    @Override
    public void executeBindings() {
        synchronized(this) {
            // No view depends on a variable, so clearing the flags is the whole pass.
            mDirtyFlags = 0;
        }
    }
    /* flag mapping
        flag 0 (0x1L): null
    flag mapping end*/
}
