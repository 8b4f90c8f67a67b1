/*
 * Binds the views of the push-to-talk call layout into a data-binding object that has no variables
 * and no binding expressions. The static table gives each view ID a slot, mapBindings fills a
 * 14-slot array from the inflated root, and the second constructor passes those slots to the
 * superclass, each cast to its widget type. A single dirty-flag word, guarded by the object's
 * monitor, records whether a rebind is pending: invalidateAll sets it, executeBindings clears it,
 * and hasPendingBindings reads it.
 */
package org.velreno.securesms.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.ViewDataBinding;

import org.msb.vatan.R;

public class ActivityPttcallBindingImpl extends ActivityPttcallBinding {

    /**
     * There are no included layouts, so mapBindings has no include sections to resolve.
     */
    public static final ViewDataBinding.IncludedLayouts sIncludes = null;
    public static final android.util.SparseIntArray sViewsWithIds;
    static {
        // Slot 0 is kept for the root view, which reaches the superclass as bindings[0] cast to
        // ConstraintLayout. For example, flPTTFragment is put in slot 1 and is passed on as
        // bindings[1] cast to FrameLayout.
        sViewsWithIds = new android.util.SparseIntArray();
        sViewsWithIds.put(R.id.flPTTFragment, 1);
        sViewsWithIds.put(R.id.clMain, 2);
        sViewsWithIds.put(R.id.ivPTTBack, 3);
        sViewsWithIds.put(R.id.ivPTTSettings, 4);
        sViewsWithIds.put(R.id.tvPTTEncrypted, 5);
        sViewsWithIds.put(R.id.tvPTTChannelName, 6);
        sViewsWithIds.put(R.id.tvPTTChannelMemberCount, 7);
        sViewsWithIds.put(R.id.btnMicButton, 8);
        sViewsWithIds.put(R.id.tvSpeakerName, 9);
        sViewsWithIds.put(R.id.ivChangeAudioSource, 10);
        sViewsWithIds.put(R.id.ivPTTAlert, 11);
        sViewsWithIds.put(R.id.ivConnectionHealth, 12);
        sViewsWithIds.put(R.id.ivPTTChannelConnectionStatus, 13);
    }

    public ActivityPttcallBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // The array size of 14 must cover slots 0 through 13 as assigned in the table; a larger
        // slot number would fall outside the array.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 14, sIncludes, sViewsWithIds));
    }
    public ActivityPttcallBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // The 0 is the number of observed local fields, which agrees with onFieldChange never
        // reporting a change.
        super(bindingComponent, root, 0
            , (org.velreno.securesms.ptt.presentation.call.PTTMicButton) bindings[8]
            , (androidx.constraintlayout.widget.ConstraintLayout) bindings[2]
            , (android.widget.FrameLayout) bindings[1]
            , (androidx.appcompat.widget.AppCompatImageView) bindings[10]
            , (androidx.appcompat.widget.AppCompatImageView) bindings[12]
            , (androidx.appcompat.widget.AppCompatImageView) bindings[11]
            , (androidx.appcompat.widget.AppCompatImageView) bindings[3]
            , (androidx.appcompat.widget.AppCompatImageView) bindings[13]
            , (androidx.appcompat.widget.AppCompatImageView) bindings[4]
            , (androidx.constraintlayout.widget.ConstraintLayout) bindings[0]
            , (androidx.appcompat.widget.AppCompatTextView) bindings[7]
            , (androidx.appcompat.widget.AppCompatTextView) bindings[6]
            , (androidx.appcompat.widget.AppCompatTextView) bindings[5]
            , (androidx.appcompat.widget.AppCompatTextView) bindings[9]
            );
        // Clears the tag on the root after mapBindings has read it. setRootTag then records this
        // binding on the root view so the binding can be looked up from that view.
        this.main.setTag(null);
        setRootTag(root);
        // The field initializer has already set every dirty bit by this point. invalidateAll
        // narrows the flags to 0x1 and schedules a rebind.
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
    public boolean setVariable(int variableId, @Nullable Object variable) {
        // No variables are held here: the method stores nothing and returns true for every id.
        return true;
    }

    @Override
    public boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    @Override
    public void executeBindings() {
        synchronized(this) {
            // With no expressions to evaluate, running the bindings only clears the pending flag,
            // so hasPendingBindings returns false until the next invalidateAll.
            mDirtyFlags = 0;
        }
    }

    public long mDirtyFlags = 0xffffffffffffffffL;
}
