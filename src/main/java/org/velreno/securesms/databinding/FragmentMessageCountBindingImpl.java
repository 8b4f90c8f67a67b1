/*
 * Binds a MessageCountViewModel's four ObservableInt counters to four TextViews, showing each as a
 * labelled line such as "Total messages: 12". Setting the view model, or a change in a counter,
 * sets bits in mDirtyFlags under the object lock and requests a rebind. executeBindings later
 * takes and clears those bits in one step, reads only the counters whose bits are set, moves a
 * listener onto each counter it reads, and writes text to the matching views. The constructor ends
 * with invalidateAll, which forces a first full pass.
 */
package org.velreno.securesms.databinding;

import android.view.View;

import androidx.databinding.adapters.TextViewBindingAdapter;

import org.msb.vatan.R;
import org.velreno.securesms.debugMessages.MessageCountViewModel;

public class FragmentMessageCountBindingImpl extends FragmentMessageCountBinding  {

    /**
     * Null because this layout includes no other layouts.
     */
    public static final androidx.databinding.ViewDataBinding.IncludedLayouts sIncludes;
    public static final android.util.SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        // Maps the ids of views that carry no binding expression to their slots in the bindings
        // array; slot 0 and slots 1 to 4 are the root and the four counter TextViews, whose tags
        // the constructor clears after lookup.
        sViewsWithIds = new android.util.SparseIntArray();
        sViewsWithIds.put(R.id.info_text, 5);
        sViewsWithIds.put(R.id.divider, 6);
        sViewsWithIds.put(R.id.message_count_recycler_view, 7);
    }
    // views
    public final androidx.constraintlayout.widget.ConstraintLayout mboundView0;

    public FragmentMessageCountBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root) {
        // 8 is the size of the bindings array: slot 0 for the root plus slots 1 to 7 read by the
        // other constructor.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 8, sIncludes, sViewsWithIds));
    }
    public FragmentMessageCountBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // 4 is the number of locally observed fields, one per counter, matching cases 0 to 3 in
        // onFieldChange and the updateRegistration slots in executeBindings; the array slots must
        // be passed in the parent constructor's parameter order.
        super(bindingComponent, root, 4
            , (android.view.View) bindings[6]
            , (android.widget.TextView) bindings[4]
            , (android.widget.TextView) bindings[3]
            , (android.widget.TextView) bindings[5]
            , (androidx.recyclerview.widget.RecyclerView) bindings[7]
            , (android.widget.TextView) bindings[2]
            , (android.widget.TextView) bindings[1]
            );
        // The bound views were located through their tags during mapBindings, so the tags are
        // cleared once the views are held in fields.
        this.editedMessagesText.setTag(null);
        this.incomingMessagesText.setTag(null);
        this.mboundView0 = (androidx.constraintlayout.widget.ConstraintLayout) bindings[0];
        this.mboundView0.setTag(null);
        this.outgoingMessagesText.setTag(null);
        this.totalMessagesText.setTag(null);
        // Links the root view back to this binding, so lookups by root view can find it.
        setRootTag(root);
        // Sets flag 5 (0x20), which falls in every mask tested in executeBindings, so the first
        // pass fills all four TextViews.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Assigning rather than ORing loses nothing, because 0x20 alone already selects
                // every branch of executeBindings.
                mDirtyFlags = 0x20L;
        }
        // Schedules an executeBindings pass instead of binding at once.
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
    public boolean setVariable(int variableId, Object variable)  {
        boolean variableSet = true;
        // 63 is the binding id of the viewModel variable
        if (63 == variableId) {
            // Any other id returns false, so the caller learns the variable is not declared here;
            // a value under id 63 that is not a MessageCountViewModel throws ClassCastException.
            setViewModel((MessageCountViewModel) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    @Override
    public void setViewModel(MessageCountViewModel ViewModel) {
        // The field is written before the lock is taken; flag 4 (0x10) is part of all four masks,
        // so any new view model, even null, refreshes all four counters.
        this.mViewModel = ViewModel;
        synchronized(this) {
            mDirtyFlags |= 0x10L;
        }
        // Notifies listeners of this binding that property 63, the view model, changed.
        notifyPropertyChanged(63);
        super.requestRebind();
    }

    @Override
    public boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // localFieldId is the slot given to updateRegistration in executeBindings: 0 edited, 1
        // total, 2 incoming, 3 outgoing; any other slot is ignored and returns false.
        switch (localFieldId) {
            case 0 :
                return onChangeViewModelEditedMessages((androidx.databinding.ObservableInt) object, fieldId);
            case 1 :
                return onChangeViewModelTotalMessages((androidx.databinding.ObservableInt) object, fieldId);
            case 2 :
                return onChangeViewModelIncomingMessages((androidx.databinding.ObservableInt) object, fieldId);
            case 3 :
                return onChangeViewModelOutgoingMessages((androidx.databinding.ObservableInt) object, fieldId);
        }
        return false;
    }
    /**
     * ObservableInt reports a value change with fieldId 0; only then is bit 0x1 set and true
     * returned, which leads to a rebind of the edited line alone.
     */
    public final boolean onChangeViewModelEditedMessages(androidx.databinding.ObservableInt ViewModelEditedMessages, int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x1L;
            }
            return true;
        }
        return false;
    }
    /**
     * Same pattern as the edited counter, using bit 0x2, so only the total line is rebound.
     */
    public final boolean onChangeViewModelTotalMessages(androidx.databinding.ObservableInt ViewModelTotalMessages, int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x2L;
            }
            return true;
        }
        return false;
    }
    /**
     * Same pattern using bit 0x4 for the incoming line.
     */
    public final boolean onChangeViewModelIncomingMessages(androidx.databinding.ObservableInt ViewModelIncomingMessages, int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x4L;
            }
            return true;
        }
        return false;
    }
    /**
     * Same pattern using bit 0x8 for the outgoing line.
     */
    public final boolean onChangeViewModelOutgoingMessages(androidx.databinding.ObservableInt ViewModelOutgoingMessages, int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x8L;
            }
            return true;
        }
        return false;
    }

    @Override
    public void executeBindings() {
        long dirtyFlags = 0;
        // Copying and clearing the flags under the lock means a change that arrives during this
        // pass sets fresh bits and triggers another pass instead of being lost.
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        java.lang.String stringValueOfViewModelEditedMessages = null;
        MessageCountViewModel viewModel = mViewModel;
        java.lang.String stringValueOfViewModelOutgoingMessages = null;
        java.lang.String stringValueOfViewModelIncomingMessages = null;
        androidx.databinding.ObservableInt viewModelEditedMessages = null;
        androidx.databinding.ObservableInt viewModelTotalMessages = null;
        java.lang.String stringValueOfViewModelTotalMessages = null;
        androidx.databinding.ObservableInt viewModelOutgoingMessages = null;
        androidx.databinding.ObservableInt viewModelIncomingMessages = null;

        // 0x3f covers all six flag bits; each inner mask is one counter bit plus 0x30 (view model
        // and invalidate-all). Example: a change to totalMessages alone leaves 0x2, which matches
        // only 0x32, so only totalMessagesText is recomputed and rewritten.
        if ((dirtyFlags & 0x3fL) != 0) {
                if ((dirtyFlags & 0x31L) != 0) {
                    if (viewModel != null) {
                        // read viewModel.editedMessages
                        viewModelEditedMessages = viewModel.getEditedMessages();
                    }
                    // Moves the slot 0 listener onto the counter just read, or drops it when that
                    // counter is null, so later changes to it reach onFieldChange case 0.
                    updateRegistration(0, viewModelEditedMessages);
                    // A missing view model or counter shows 0, giving "Edited messages: 0".
                    stringValueOfViewModelEditedMessages = ("Edited messages: ") + (viewModelEditedMessages != null ? viewModelEditedMessages.get() : 0);
                }
                if ((dirtyFlags & 0x32L) != 0) {
                    if (viewModel != null) {
                        // read viewModel.totalMessages
                        viewModelTotalMessages = viewModel.getTotalMessages();
                    }
                    updateRegistration(1, viewModelTotalMessages);
                    stringValueOfViewModelTotalMessages = ("Total messages: ") + (viewModelTotalMessages != null ? viewModelTotalMessages.get() : 0);
                }
                if ((dirtyFlags & 0x34L) != 0) {
                    if (viewModel != null) {
                        // read viewModel.incomingMessages
                        viewModelIncomingMessages = viewModel.getIncomingMessages();
                    }
                    updateRegistration(2, viewModelIncomingMessages);
                    stringValueOfViewModelIncomingMessages = ("Incoming messages: ") + (viewModelIncomingMessages != null ? viewModelIncomingMessages.get() : 0);
                }
                if ((dirtyFlags & 0x38L) != 0) {
                    if (viewModel != null) {
                        // read viewModel.outgoingMessages
                        viewModelOutgoingMessages = viewModel.getOutgoingMessages();
                    }
                    updateRegistration(3, viewModelOutgoingMessages);
                    stringValueOfViewModelOutgoingMessages = ("Outgoing messages: ") + (viewModelOutgoingMessages != null ? viewModelOutgoingMessages.get() : 0);
                }
        }
        // Each write mask equals the matching read mask, so a TextView is set only when its string
        // was computed in this pass.
        if ((dirtyFlags & 0x31L) != 0) {
            TextViewBindingAdapter.setText(this.editedMessagesText, stringValueOfViewModelEditedMessages);
        }
        if ((dirtyFlags & 0x34L) != 0) {
            TextViewBindingAdapter.setText(this.incomingMessagesText, stringValueOfViewModelIncomingMessages);
        }
        if ((dirtyFlags & 0x38L) != 0) {
            TextViewBindingAdapter.setText(this.outgoingMessagesText, stringValueOfViewModelOutgoingMessages);
        }
        if ((dirtyFlags & 0x32L) != 0) {
            TextViewBindingAdapter.setText(this.totalMessagesText, stringValueOfViewModelTotalMessages);
        }
    }
    // dirty flag
    public  long mDirtyFlags = 0xffffffffffffffffL;
    /* flag mapping
        flag 0 (0x1L): viewModel.editedMessages
        flag 1 (0x2L): viewModel.totalMessages
        flag 2 (0x4L): viewModel.incomingMessages
        flag 3 (0x8L): viewModel.outgoingMessages
        flag 4 (0x10L): viewModel
        flag 5 (0x20L): null
    flag mapping end*/
}
