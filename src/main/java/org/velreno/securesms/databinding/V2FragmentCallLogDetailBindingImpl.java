/*
 * Binds the call log detail layout to a view model's selectedCallLog LiveData and to a conference
 * detail listener. Setters and LiveData callbacks only set bits in mDirtyFlags and request a
 * rebind. executeBindings later takes and clears those bits under the object lock. It then follows
 * view model, selectedCallLog, its value, then details and groupRecipients, and pushes the results
 * into the views. A null anywhere along that chain leaves every later value null, so the view
 * helpers receive null instead of the code throwing. LiveData updates reach onFieldChange only
 * while the binding has a lifecycle owner.
 */
package org.velreno.securesms.databinding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.ViewDataBinding;

import org.msb.vatan.R;

public class V2FragmentCallLogDetailBindingImpl extends V2FragmentCallLogDetailBinding  {

    @Nullable
    public static final ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    public static final SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        // Maps the ids of views that carry no binding expression to their slot in the bindings
        // array. Slots 1 to 4 hold the views with expressions, which are found by tag, and slot 0
        // holds the root.
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.call_log_detail_relative_layout, 5);
        sViewsWithIds.put(R.id.ivConferenceCallInfoButton, 6);
        sViewsWithIds.put(R.id.call_log_detail_avatar, 7);
        sViewsWithIds.put(R.id.call_log_detail_buttons_holder, 8);
        sViewsWithIds.put(R.id.call_log_detail_message_button, 9);
        sViewsWithIds.put(R.id.call_log_detail_call_button, 10);
        sViewsWithIds.put(R.id.call_log_detail_video_call_button, 11);
        sViewsWithIds.put(R.id.call_log_detail_video_call_divider, 12);
    }
    @NonNull
    public final androidx.constraintlayout.widget.ConstraintLayout mboundView0;

    public V2FragmentCallLogDetailBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // 13 slots cover indexes 0 through 12, all of which the next constructor reads.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 13, sIncludes, sViewsWithIds));
    }
    public V2FragmentCallLogDetailBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // The local field count of 1 covers only the selectedCallLog LiveData. Each slot is cast
        // to the type its field expects, so a layout whose view types differ fails here with a
        // ClassCastException.
        super(bindingComponent, root, 1
            , (org.velreno.securesms.components.AvatarImageView) bindings[7]
            , (org.velreno.securesms.components.AvatarImageView) bindings[1]
            , (androidx.constraintlayout.widget.ConstraintLayout) bindings[8]
            , (android.widget.LinearLayout) bindings[10]
            , (org.velreno.securesms.components.emoji.EmojiTextView) bindings[2]
            , (android.widget.TextView) bindings[3]
            , (android.widget.LinearLayout) bindings[9]
            , (androidx.recyclerview.widget.RecyclerView) bindings[4]
            , (androidx.constraintlayout.widget.ConstraintLayout) bindings[5]
            , (android.widget.LinearLayout) bindings[11]
            , (android.view.View) bindings[12]
            , (androidx.appcompat.widget.AppCompatImageView) bindings[6]
            );
        // These tags only serve to locate bound views during mapBindings. Clearing them leaves
        // setTag free for other code.
        this.callLogDetailAvatarDuplicate.setTag(null);
        this.callLogDetailCaller.setTag(null);
        this.callLogDetailLdapInfo.setTag(null);
        this.callLogDetailRecyclerView.setTag(null);
        this.mboundView0 = (androidx.constraintlayout.widget.ConstraintLayout) bindings[0];
        this.mboundView0.setTag(null);
        // Stores this binding on the root view so that DataBindingUtil can find it again from that
        // view.
        setRootTag(root);
        // Schedules the first full bind. Because field initializers run before this constructor
        // body, this also replaces the all-ones initial mDirtyFlags with the single invalidate
        // bit.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Bit 0x8 alone is enough, because both masks tested in executeBindings, 0xf and
                // 0xb, include it, so every bound view refreshes.
                mDirtyFlags = 0x8L;
        }
        // The bind is deferred, not done here. Call executePendingBindings for an immediate
        // update.
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            // Any set bit counts as pending, including one left by a LiveData change that has not
            // been bound yet.
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    /**
     * Dispatches by variable id: 12 goes to the view model setter and 9 to the listener setter.
     * Any other id returns false and changes nothing.
     */
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        boolean variableSet = true;
        if (12 == variableId) {
            setCallLogListViewModel((org.velreno.securesms.v2.scenes.call_log.presentation.CallLogListViewModel) variable);
        }
        else if (9 == variableId) {
            setCallLogConferenceDetailListener((org.velreno.securesms.v2.scenes.call_log_detail.CallLogConferenceDetailListener) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    public void setCallLogListViewModel(@Nullable org.velreno.securesms.v2.scenes.call_log.presentation.CallLogListViewModel CallLogListViewModel) {
        this.mCallLogListViewModel = CallLogListViewModel;
        synchronized(this) {
            // Bit 0x2 makes the next executeBindings read selectedCallLog from the new model and
            // register the observer on it.
            mDirtyFlags |= 0x2L;
        }
        // Notifies property callbacks registered on this binding, then asks for a deferred rebind.
        notifyPropertyChanged(12);
        super.requestRebind();
    }
    public void setCallLogConferenceDetailListener(@Nullable org.velreno.securesms.v2.scenes.call_log_detail.CallLogConferenceDetailListener CallLogConferenceDetailListener) {
        this.mCallLogConferenceDetailListener = CallLogConferenceDetailListener;
        synchronized(this) {
            // Bit 0x4 passes only the 0xf mask, so a new listener refreshes the recycler but
            // leaves the avatar, caller and info views untouched.
            mDirtyFlags |= 0x4L;
        }
        notifyPropertyChanged(9);
        super.requestRebind();
    }

    @Override
    public boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // Local field 0 is the selectedCallLog LiveData registered in executeBindings; no other
        // field id is observed.
        switch (localFieldId) {
            case 0 :
                return onChangeCallLogListViewModelSelectedCallLog((androidx.lifecycle.MutableLiveData<org.velreno.securesms.v2.scenes.call_log.data.CallLogListModel>) object, fieldId);
        }
        return false;
    }
    public final boolean onChangeCallLogListViewModelSelectedCallLog(androidx.lifecycle.MutableLiveData<org.velreno.securesms.v2.scenes.call_log.data.CallLogListModel> CallLogListViewModelSelectedCallLog, int fieldId) {
        // Only fieldId 0 sets bit 0x1. Returning true tells the base class to schedule a rebind;
        // false means nothing changed.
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
        long dirtyFlags = 0;
        synchronized(this) {
            // Taking and zeroing the flags in one locked step means a change that lands mid-bind
            // sets fresh bits and triggers another pass, instead of being lost.
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        org.velreno.securesms.v2.scenes.call_log.data.CallLogListModel callLogListViewModelSelectedCallLogGetValue = null;
        androidx.lifecycle.LiveData<org.velreno.securesms.v2.scenes.call_log.data.CallLogListModel> callLogListViewModelSelectedCallLog = null;
        org.velreno.securesms.v2.scenes.call_log.presentation.CallLogListViewModel callLogListViewModel = mCallLogListViewModel;
        java.util.List<org.velreno.securesms.recipients.Recipient> callLogListViewModelSelectedCallLogGetValueGroupRecipients = null;
        int ivConferenceCallInfoButtonAndroidC = 0;
        boolean callLogListViewModelSelectedCallLogGetValueGroupRecipientsIsNull = false;
        org.velreno.securesms.v2.scenes.call_log_detail.CallLogConferenceDetailListener callLogConferenceDetailListener = mCallLogConferenceDetailListener;
        java.util.List<org.velreno.securesms.v2.scenes.call_log.data.CallLogListModel> callLogListViewModelSelectedCallLogGetValueDetails = null;

        // Any dirty bit re-reads the whole chain, because its values feed both the header views
        // and the recycler.
        if ((dirtyFlags & 0xfL) != 0) {



                if (callLogListViewModel != null) {
                    // read CallLogListViewModel.selectedCallLog
                    callLogListViewModelSelectedCallLog = callLogListViewModel.getSelectedCallLog();
                }
                // Registers local field 0 on the current LiveData on every pass. When there is no
                // model, passing null drops the previous observer.
                updateLiveDataRegistration(0, callLogListViewModelSelectedCallLog);


                if (callLogListViewModelSelectedCallLog != null) {
                    // read CallLogListViewModel.selectedCallLog.getValue()
                    callLogListViewModelSelectedCallLogGetValue = callLogListViewModelSelectedCallLog.getValue();
                }


                // With no selected entry, details and groupRecipients stay null and are passed on
                // as null.
                if (callLogListViewModelSelectedCallLogGetValue != null) {
                    // read CallLogListViewModel.selectedCallLog.getValue().details
                    callLogListViewModelSelectedCallLogGetValueDetails = callLogListViewModelSelectedCallLogGetValue.getDetails();
                    // read CallLogListViewModel.selectedCallLog.getValue().groupRecipients
                    callLogListViewModelSelectedCallLogGetValueGroupRecipients = callLogListViewModelSelectedCallLogGetValue.getGroupRecipients();
                }

            // 0xb is every bit except the listener's 0x4, so these header values are skipped when
            // only the listener changed.
            if ((dirtyFlags & 0xbL) != 0) {

                    // read CallLogListViewModel.selectedCallLog.getValue().groupRecipients == null
                    callLogListViewModelSelectedCallLogGetValueGroupRecipientsIsNull = (callLogListViewModelSelectedCallLogGetValueGroupRecipients) == (null);
                if((dirtyFlags & 0xbL) != 0) {
                    if(callLogListViewModelSelectedCallLogGetValueGroupRecipientsIsNull) {
                            dirtyFlags |= 0x20L;
                    }
                    else {
                            dirtyFlags |= 0x10L;
                    }
                }

                    // read (CallLogListViewModel.selectedCallLog.getValue().groupRecipients == null) ? View.VISIBLE : View.GONE
                    ivConferenceCallInfoButtonAndroidC = ((callLogListViewModelSelectedCallLogGetValueGroupRecipientsIsNull) ? (android.view.View.VISIBLE) : (android.view.View.GONE));
            }
        }
        // Example: an entry whose groupRecipients is an empty list is still non-null, so the
        // duplicate avatar becomes GONE; only a null list, or no entry at all, makes it VISIBLE.
        // The caller and info helpers receive the whole entry and must accept null.
        if ((0xbL & dirtyFlags) != 0) {

            this.callLogDetailAvatarDuplicate.setVisibility(ivConferenceCallInfoButtonAndroidC);
            org.velreno.securesms.v2.extensions.AvatarImageViewKt.setIsClickableInCallLog(this.callLogDetailAvatarDuplicate, callLogListViewModelSelectedCallLogGetValueGroupRecipients);
            org.velreno.securesms.v2.extensions.TextViewKt.setCallTypeTextOrCallerNameInCallLogDetail(this.callLogDetailCaller, callLogListViewModelSelectedCallLogGetValue);
            org.velreno.securesms.v2.extensions.TextViewKt.setLdapInfoInCallLogDetail(this.callLogDetailLdapInfo, callLogListViewModelSelectedCallLogGetValue);
        }
        // Runs on any dirty bit, the listener's included, so the list helper always gets the
        // current details, recipients and listener together.
        if ((dirtyFlags & 0xfL) != 0) {

            org.velreno.securesms.v2.scenes.call_log_detail.CallLogDetailAdapterKt.callLogListRecycler(this.callLogDetailRecyclerView, callLogListViewModelSelectedCallLogGetValueDetails, callLogListViewModelSelectedCallLogGetValueGroupRecipients, callLogConferenceDetailListener);
        }
    }
    /**
     * Starts with every bit set, but the constructor's invalidateAll overwrites it with 0x8 before
     * any bind runs. Apart from this initializer, every read and write happens inside
     * synchronized(this).
     */
    public  long mDirtyFlags = 0xffffffffffffffffL;
    /* flag mapping
        flag 0 (0x1L): CallLogListViewModel.selectedCallLog
        flag 1 (0x2L): CallLogListViewModel
        flag 2 (0x4L): callLogConferenceDetailListener
        flag 3 (0x8L): null
        flag 4 (0x10L): CallLogListViewModel.selectedCallLog.getValue().groupRecipients == null ? View.VISIBLE : View.GONE
        flag 5 (0x20L): CallLogListViewModel.selectedCallLog.getValue().groupRecipients == null ? View.VISIBLE : View.GONE
    flag mapping end*/
}
