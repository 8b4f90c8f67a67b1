/*
 * Shows a tab item's badge: the int badgeNumber becomes the text of a badged TextView, which is
 * visible only when the number is above zero. setBadgeNumber sets bit 0x1 and invalidateAll sets
 * 0x2. On either bit, executeBindings recomputes both the string and the visibility and applies
 * them together. There are no observed fields, so onFieldChange has nothing to dispatch.
 */
package org.velreno.securesms.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.ViewDataBinding;

import org.msb.vatan.R;

public class V2BaseMainTabLayoutItemBindingImpl extends V2BaseMainTabLayoutItemBinding  {

    @Nullable
    public static final ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    public static final SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        sViewsWithIds = new SparseIntArray();
        // Only the title view is found by id (slot 2). Slot 1 has no id entry and is located by
        // its binding tag, which is why its tag is cleared in the constructor.
        sViewsWithIds.put(R.id.base_main_tab_layout_item_title_text_view, 2);
    }
    // views
    @NonNull
    public final androidx.constraintlayout.widget.ConstraintLayout mboundView0;
    // dirty flag
    public long mDirtyFlags = -1L;

    public V2BaseMainTabLayoutItemBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 3, sIncludes, sViewsWithIds));
    }
    public V2BaseMainTabLayoutItemBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Zero local fields: badgeNumber is a plain int, not an observable.
        super(bindingComponent, root, 0
            , (TextView) bindings[1]
            , (TextView) bindings[2]
            );
        this.baseMainTabLayoutItemBadgedTextView.setTag(null);
        this.mboundView0 = (androidx.constraintlayout.widget.ConstraintLayout) bindings[0];
        this.mboundView0.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Bit 0x2 falls inside mask 0x3, so the next pass rebuilds both the badge text and
                // its visibility.
                mDirtyFlags = 0x2L;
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
        // The value is cast to Integer and then unboxed into the int setter, so passing null
        // throws NullPointerException.
        if (org.msb.vatan.BR.badgeNumber == variableId) {
            setBadgeNumber((java.lang.Integer) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    public void setBadgeNumber(int badgeNumber) {
        this.mBadgeNumber = badgeNumber;
        synchronized(this) {
            // Bit 0x1 plus the requested rebind makes the next executeBindings redraw the badge
            // from the new number.
            mDirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(org.msb.vatan.BR.badgeNumber);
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
            mDirtyFlags = 0;
        }
        java.lang.String badgeNumberIsPositiveViewVISIBLEViewGONEIntegertoStringBadgeNumber = null;
        int badgeNumber = mBadgeNumber;
        boolean badgeNumberIsPositive = false;
        int badgeNumberIsPositiveViewVISIBLEViewGONE = 0;

        // Either bit, badge or full refresh, recomputes both outputs, because both depend only on
        // badgeNumber.
        if ((dirtyFlags & 0x3L) != 0) {


            if ((dirtyFlags & 0x3L) != 0) {

                    // read (badgeNumber > 0)
                    badgeNumberIsPositive = (badgeNumber) > (0);
                if((dirtyFlags & 0x3L) != 0) {
                    // Records the branch taken, as flags 2 and 3 in the flag mapping.
                    dirtyFlags |= badgeNumberIsPositive ? 0x8L : 0x4L;
                }

                    // read (badgeNumber > 0) ? View.VISIBLE : View.GONE
                    badgeNumberIsPositiveViewVISIBLEViewGONE = ((badgeNumberIsPositive) ? (android.view.View.VISIBLE) : (android.view.View.GONE));


                    // read Integer.toString(badgeNumber)
                    badgeNumberIsPositiveViewVISIBLEViewGONEIntegertoStringBadgeNumber = java.lang.Integer.toString(badgeNumber);
            }
        }
        if ((dirtyFlags & 0x3L) != 0) {

            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.baseMainTabLayoutItemBadgedTextView, badgeNumberIsPositiveViewVISIBLEViewGONEIntegertoStringBadgeNumber);
            this.baseMainTabLayoutItemBadgedTextView.setVisibility(badgeNumberIsPositiveViewVISIBLEViewGONE);
        }
    }
    /* flag mapping
        flag 0 (0x1L): badgeNumber
        flag 1 (0x2L): null
        flag 2 (0x4L): (badgeNumber > 0) ? View.VISIBLE : View.GONE
        flag 3 (0x8L): (badgeNumber > 0) ? View.VISIBLE : View.GONE
    flag mapping end*/
}
