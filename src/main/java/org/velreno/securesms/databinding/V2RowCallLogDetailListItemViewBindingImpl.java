/*
 * Binds one CallLogListModel to a call-log detail row: it sets the end reason, date, duration,
 * call-type icon and call-type text. setCallLogListModel stores the model, sets dirty bit 0x1 and
 * requests a rebind. invalidateAll sets bit 0x2 instead. executeBindings takes a snapshot of the
 * flags under the lock and clears them. If either bit is set, it reads the model's creation time
 * and hands the model to five extension setters. No observable fields are tracked, so only the
 * setter or invalidateAll triggers a new pass.
 */
package org.velreno.securesms.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.ViewDataBinding;

import org.msb.vatan.R;

public class V2RowCallLogDetailListItemViewBindingImpl extends V2RowCallLogDetailListItemViewBinding {

    /**
     * No included sub-layouts, so mapBindings receives null for them.
     */
    @Nullable
    public static final ViewDataBinding.IncludedLayouts sIncludes = null;
    /**
     * Maps IDs of views that have no binding expression to their slot in the bindings array, so
     * mapBindings can locate them by ID rather than by tag.
     */
    @Nullable
    public static final android.util.SparseIntArray sViewsWithIds = new android.util.SparseIntArray();
    static {
        // Slot 6 is the first view handed to the base constructor below; it gets no setter in
        // executeBindings.
        sViewsWithIds.put(R.id.iv_call_more_details, 6);
    }
    /**
     * Root ConstraintLayout, taken from slot 0 of the bindings array.
     */
    @NonNull
    public final androidx.constraintlayout.widget.ConstraintLayout mboundView0;

    public V2RowCallLogDetailListItemViewBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // The seven slots cover indices 0 to 6, which is every index referenced in the constructor
        // below.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 7, sIncludes, sViewsWithIds));
    }
    public V2RowCallLogDetailListItemViewBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // The casts must follow the base constructor's parameter order. Slot numbers come from the
        // layout, so the order runs 6, 5, 3, 4, 1, 2 rather than ascending. The 0 means no
        // observable local fields.
        super(bindingComponent, root, 0
            , (androidx.appcompat.widget.AppCompatImageView) bindings[6]
            , (androidx.appcompat.widget.AppCompatTextView) bindings[5]
            , (android.widget.TextView) bindings[3]
            , (android.widget.TextView) bindings[4]
            , (android.widget.ImageView) bindings[1]
            , (android.widget.TextView) bindings[2]
            );
        this.mboundView0 = (androidx.constraintlayout.widget.ConstraintLayout) bindings[0];
        // Clears the tags on the bound views and root once they have been located; slot 6 was
        // found by ID and is left alone.
        this.mboundView0.setTag(null);
        this.tvCallEndReason.setTag(null);
        this.v2RowCallLogDetailCallDate.setTag(null);
        this.v2RowCallLogDetailCallDuration.setTag(null);
        this.v2RowCallLogDetailCallTypeImage.setTag(null);
        this.v2RowCallLogDetailCallTypeText.setTag(null);
        // Attaches this binding to the root view so the data binding library can look it up from
        // the view later.
        setRootTag(root);
        // Forces a first full pass so the views show bound values, or defaults for a null model,
        // before any model is set.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Plain assignment, not OR. It replaces whatever bits were set, including the
                // all-ones field initializer, with the single full-refresh bit.
                mDirtyFlags = 0x2L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            // Any set bit, whether from the setter or from invalidateAll, means executeBindings
            // still has work to do.
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        boolean variableSet = true;
        // 11 is the binding-variable ID for callLogListModel. Any other ID returns false so the
        // caller knows the variable was not accepted here.
        if (11 == variableId) {
            setCallLogListModel((org.velreno.securesms.v2.scenes.call_log.data.CallLogListModel) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    @Override
    public void setCallLogListModel(@Nullable org.velreno.securesms.v2.scenes.call_log.data.CallLogListModel CallLogListModel) {
        // The field is written outside the lock; only the flag update is synchronized, and
        // executeBindings reads the field after it has taken the flag snapshot.
        this.mCallLogListModel = CallLogListModel;
        synchronized(this) {
            mDirtyFlags |= 0x1L;
        }
        // Tells property-change listeners on this binding that variable 11 changed, then schedules
        // executeBindings.
        notifyPropertyChanged(11);
        super.requestRebind();
    }

    @Override
    public boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // No observable fields were registered, so field changes never cause a rebind.
        return false;
    }

    @Override
    public void executeBindings() {
        long dirtyFlags = 0;
        // Copies the flags and clears them atomically. A setter call during the binding pass then
        // marks a fresh dirty bit for the next pass instead of being lost.
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        // Stays 0 when the model is null; the date setter then receives 0 and the other setters
        // receive null.
        long callLogListModelCallCreatedAt = 0;
        org.velreno.securesms.v2.scenes.call_log.data.CallLogListModel callLogListModel = mCallLogListModel;

        // Mask 0x3 covers bit 0x1 (model set) and bit 0x2 (full invalidation); either one triggers
        // the full refresh.
        if ((dirtyFlags & 0x3L) != 0) {



                if (callLogListModel != null) {
                    // read callLogListModel.callCreatedAt
                    callLogListModelCallCreatedAt = callLogListModel.getCallCreatedAt();
                }
        }
        if ((dirtyFlags & 0x3L) != 0) {

            // Every setter except the date setter receives the whole, possibly null, model; the
            // date setter gets only the long read above.
            org.velreno.securesms.v2.extensions.TextViewKt.setCallEndReasonInCallLogDetailListItem(this.tvCallEndReason, callLogListModel);
            org.velreno.securesms.v2.extensions.TextViewKt.setDateInCallLogDetailList(this.v2RowCallLogDetailCallDate, callLogListModelCallCreatedAt);
            org.velreno.securesms.v2.extensions.TextViewKt.setCallDurationInCallLogDetailListItem(this.v2RowCallLogDetailCallDuration, callLogListModel);
            org.velreno.securesms.v2.extensions.ImageViewKt.setCallTypeImageInCallLogDetailList(this.v2RowCallLogDetailCallTypeImage, callLogListModel);
            org.velreno.securesms.v2.extensions.TextViewKt.setCallTypeTextInCallLogDetailList(this.v2RowCallLogDetailCallTypeText, callLogListModel);
        }
    }
    // dirty flag
    public  long mDirtyFlags = 0xffffffffffffffffL;
    /* flag mapping
        flag 0 (0x1L): callLogListModel
        flag 1 (0x2L): null
    flag mapping end*/
}
