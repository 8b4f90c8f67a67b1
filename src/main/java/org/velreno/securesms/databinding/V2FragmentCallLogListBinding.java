/*
 * Holds the views of the call log list layout and two bindable variables: a call log list view
 * model and an item click listener. inflate creates the layout through the data binding library,
 * which returns the concrete subclass that fills these fields. That subclass implements the
 * abstract setters, which store the value and schedule a rebind. The getters only return the last
 * stored value.
 */
package org.velreno.securesms.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.Bindable;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.floatingactionbutton.FloatingActionButton;

import org.msb.vatan.R;
import org.velreno.securesms.v2.scenes.call_log.presentation.CallLogListViewModel;
import org.velreno.securesms.v2.scenes.call_log.presentation.adapter.CallLogListItemClickListener;

public abstract class V2FragmentCallLogListBinding extends ViewDataBinding {
    @NonNull
    public final RelativeLayout callLogListFragmentLayout;
    @NonNull
    public final RecyclerView callLogListRecyclerView;
    /**
     * Binding for an included layout. It is null when the inflated layout has no view in that
     * slot, so callers must check it before use.
     */
    @Nullable
    public final LabeledSwitchLayoutBinding labeledSwitch;
    @NonNull
    public final LinearLayout labeledSwitchContainer;
    /**
     * Located by its id only. No binding expression sets it, so its click handling must come from
     * the owning code.
     */
    @NonNull
    public final FloatingActionButton newCallFab;
    @Bindable
    public CallLogListViewModel mCallLogListViewModel;
    /**
     * Passed with the list items to the recycler helper on each rebind. It has no effect on any
     * view's visibility.
     */
    @Bindable
    public CallLogListItemClickListener mCallLogListItemClickListener;
    /**
     * The list implementation passes 2 as _localFieldCount, one slot each for isCursorClosed and
     * callLogListItems.
     */
    public V2FragmentCallLogListBinding(Object _bindingComponent, View _root, int _localFieldCount,
        RelativeLayout callLogListFragmentLayout, RecyclerView callLogListRecyclerView,
        LabeledSwitchLayoutBinding labeledSwitch, LinearLayout labeledSwitchContainer,
        FloatingActionButton newCallFab) {
        super(_bindingComponent, _root, _localFieldCount);
        this.callLogListFragmentLayout = callLogListFragmentLayout;
        this.callLogListRecyclerView = callLogListRecyclerView;
        this.labeledSwitch = labeledSwitch;
        this.labeledSwitchContainer = labeledSwitchContainer;
        this.newCallFab = newCallFab;
    }

    @NonNull
    public static V2FragmentCallLogListBinding inflate(
        @NonNull LayoutInflater inflater) {
        return inflate(inflater, androidx.databinding.DataBindingUtil.getDefaultComponent());
    }

    @NonNull
    @Deprecated
    public static V2FragmentCallLogListBinding inflate(
        @NonNull LayoutInflater inflater, @Nullable Object component) {
        // Inflates with no parent and attachToParent false, so the caller attaches the root view.
        return ViewDataBinding.<V2FragmentCallLogListBinding>inflateInternal(inflater, R.layout.v2_fragment_call_log_list, null, false, component);
    }

    public abstract void setCallLogListViewModel(@Nullable CallLogListViewModel callLogListViewModel);

    @Nullable
    public CallLogListViewModel getCallLogListViewModel() {
        return mCallLogListViewModel;
    }

    public abstract void setCallLogListItemClickListener(
        @Nullable CallLogListItemClickListener callLogListItemClickListener);

    @Nullable
    public CallLogListItemClickListener getCallLogListItemClickListener() {
        return mCallLogListItemClickListener;
    }
}
