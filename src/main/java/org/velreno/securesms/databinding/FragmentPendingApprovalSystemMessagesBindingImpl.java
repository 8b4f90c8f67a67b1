/*
 * Connects the pending-approval layout's views to fields and nests the binding of the included
 * switch layout. The layout declares no variables of its own. Its single observed field is the
 * included binding, and invalidateAll, hasPendingBindings, setLifecycleOwner and executeBindings
 * each pass the call on to that binding, so the child stays in step with this one.
 */
package org.velreno.securesms.databinding;

import android.view.View;

import org.msb.vatan.R;

public class FragmentPendingApprovalSystemMessagesBindingImpl extends FragmentPendingApprovalSystemMessagesBinding  {

    public static final androidx.databinding.ViewDataBinding.IncludedLayouts sIncludes;
    public static final android.util.SparseIntArray sViewsWithIds;
    static {
        // 4 is the number of binding slots; setIncludes records that the view in slot 1 holds the
        // included layout, whose binding goes into slot 2.
        sIncludes = new androidx.databinding.ViewDataBinding.IncludedLayouts(4);
        sIncludes.setIncludes(1, 
            new String[] {"labeled_approval_system_messages_switch_layout"},
            new int[] {2},
            new int[] {R.layout.labeled_approval_system_messages_switch_layout});
        sViewsWithIds = new android.util.SparseIntArray();
        // Slot 3 is the view pager, found by id because it carries no expression.
        sViewsWithIds.put(R.id.pendingSystemMessagesViewPager, 3);
    }
    // views
    public final androidx.constraintlayout.widget.ConstraintLayout mboundView0;

    public FragmentPendingApprovalSystemMessagesBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root) {
        // Slots: 0 root, 1 switch container, 2 included binding, 3 view pager.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 4, sIncludes, sViewsWithIds));
    }
    public FragmentPendingApprovalSystemMessagesBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // One local field, the included binding, observed as slot 0 so that its changes reach
        // onFieldChange.
        super(bindingComponent, root, 1
            , (org.velreno.securesms.databinding.LabeledApprovalSystemMessagesSwitchLayoutBinding) bindings[2]
            , (android.widget.LinearLayout) bindings[1]
            , (androidx.viewpager2.widget.ViewPager2) bindings[3]
            );
        // Registers this binding as the container of the included one, so executeBindingsOn can
        // drive the child from this binding's pass.
        setContainedBinding(this.labeledSwitch);
        this.mboundView0 = (androidx.constraintlayout.widget.ConstraintLayout) bindings[0];
        this.mboundView0.setTag(null);
        this.pendingSystemMessagesSwitchContainer.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // 0x2 is the invalidate-all flag; the child is invalidated as well, so that both
                // rebind.
                mDirtyFlags = 0x2L;
        }
        labeledSwitch.invalidateAll();
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        // Pending work in the included binding counts as pending work for this one.
        if (labeledSwitch.hasPendingBindings()) {
            return true;
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, Object variable)  {
        // this layout declares no variables
        return false;
    }

    @Override
    public void setLifecycleOwner(androidx.lifecycle.LifecycleOwner lifecycleOwner) {
        super.setLifecycleOwner(lifecycleOwner);
        // Passing the same owner down lets the included layout observe lifecycle-aware data for as
        // long as this one does.
        labeledSwitch.setLifecycleOwner(lifecycleOwner);
    }

    @Override
    public boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // Only slot 0, the included binding, is observed; every other slot returns false.
        switch (localFieldId) {
            case 0 :
                return onChangeLabeledSwitch((org.velreno.securesms.databinding.LabeledApprovalSystemMessagesSwitchLayoutBinding) object, fieldId);
        }
        return false;
    }
    public final boolean onChangeLabeledSwitch(org.velreno.securesms.databinding.LabeledApprovalSystemMessagesSwitchLayoutBinding LabeledSwitch, int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x1L;
            }
            return true;
        }
        return false;
    }

    @Override
    public void executeBindings() {
        synchronized(this) {
            // This layout has no expressions of its own, so clearing the flags is all the work
            // needed before the child's bindings run.
            mDirtyFlags = 0;
        }
        executeBindingsOn(labeledSwitch);
    }
    // dirty flag
    public  long mDirtyFlags = 0xffffffffffffffffL;
    /* flag mapping
        flag 0 (0x1L): labeledSwitch
        flag 1 (0x2L): null
    flag mapping end*/
}
