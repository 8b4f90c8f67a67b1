/*
 * Concrete binding for the poll creation layout. Its constructor maps the inflated tree into six
 * slots: index 0 is the root ConstraintLayout, 1 is the RecyclerView, and 2 to 5 are the views
 * listed in sViewsWithIds. It passes these slots to the parent's fields. There are no layout
 * variables: setVariable accepts any id and stores nothing. The single dirty bit is set by
 * invalidateAll, and it makes executeBindings call pollOptionListRecycler on the RecyclerView with
 * a null second argument.
 */
package org.velreno.securesms.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.EditText;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.SwitchCompat;
import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.floatingactionbutton.FloatingActionButton;

import org.msb.vatan.R;
import org.velreno.securesms.poll.PollCreateOptionsAdapterKt;

public class ActivityPollCreateBindingImpl extends ActivityPollCreateBinding {

    @Nullable
    public static final ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    public static final SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        // Maps view ids to slot indexes for views that carry an id but no binding expression; the
        // root and the RecyclerView are located through their binding tags instead.
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.activity_poll_toolbar, 2);
        sViewsWithIds.put(R.id.activity_pool_question_edit_text, 3);
        sViewsWithIds.put(R.id.activity_pool_allow_multiple_select_switch, 4);
        sViewsWithIds.put(R.id.activity_poll_send_fab, 5);
    }
    @NonNull
    public final ConstraintLayout mboundView0;

    public ActivityPollCreateBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        // 6 is the slot count: the root, the recycler and the four id-mapped views.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 6, sIncludes, sViewsWithIds));
    }
    public ActivityPollCreateBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 0
            , (FloatingActionButton) bindings[5]
            , (Toolbar) bindings[2]
            , (SwitchCompat) bindings[4]
            , (EditText) bindings[3]
            , (RecyclerView) bindings[1]
            );
        // Clears the tags that mapBindings used to find these views; setRootTag then marks the
        // root as belonging to this binding.
        this.activityPoolRecyclerView.setTag(null);
        this.mboundView0 = (ConstraintLayout) bindings[0];
        this.mboundView0.setTag(null);
        setRootTag(root);
        // Sets the dirty bit and schedules a pass so the recycler setup runs once after
        // construction.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Overwrites the all-ones starting value; bit 0 is the only flag executeBindings
                // reads.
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
        // Returns true for every variableId without storing anything, since this layout has no
        // variables to set.
        boolean variableSet = true;
        return variableSet;
    }

    @Override
    public boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // No observable fields are bound, so a field change never triggers a rebind.
        return false;
    }

    @Override
    public void executeBindings() {
        long dirtyFlags = 0;
        synchronized(this) {
            // Flags are read and cleared under the lock, so a request that arrives during binding
            // sets fresh bits for the next pass instead of being lost.
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        if ((dirtyFlags & 0x1L) != 0) {
            // Runs only while bit 0 is set, which happens on construction and on each
            // invalidateAll; null is passed as the second argument every time.
            PollCreateOptionsAdapterKt.pollOptionListRecycler(this.activityPoolRecyclerView, null);
        }
    }
    // dirty flag
    public  long mDirtyFlags = 0xffffffffffffffffL;
    /* flag mapping
        flag 0 (0x1L): null
    flag mapping end*/
}
