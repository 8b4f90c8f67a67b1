/*
 * Holds direct references to the views of the call log detail layout, plus two bindable variables:
 * a call log list view model and a conference detail listener. The static inflate methods build
 * the layout through the data binding library, which returns the concrete subclass that fills
 * these fields. Callers then hand in the variables through the abstract setters; the subclass
 * stores each one, marks the binding dirty and schedules a rebind. The getters only return
 * whatever was last set, and stay null until a setter runs.
 */
package org.velreno.securesms.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.Bindable;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

import org.msb.vatan.R;
import org.velreno.securesms.components.AvatarImageView;
import org.velreno.securesms.components.emoji.EmojiTextView;
import org.velreno.securesms.v2.scenes.call_log.presentation.CallLogListViewModel;
import org.velreno.securesms.v2.scenes.call_log_detail.CallLogConferenceDetailListener;

public abstract class V2FragmentCallLogDetailBinding extends ViewDataBinding {
    @NonNull
    public final AvatarImageView callLogDetailAvatar;
    @NonNull
    public final AvatarImageView callLogDetailAvatarDuplicate;
    @NonNull
    public final ConstraintLayout callLogDetailButtonsHolder;
    @NonNull
    public final LinearLayout callLogDetailCallButton;
    @NonNull
    public final EmojiTextView callLogDetailCaller;
    @NonNull
    public final TextView callLogDetailLdapInfo;
    @NonNull
    public final LinearLayout callLogDetailMessageButton;
    /**
     * Receives the selected entry's details, its group recipients and the conference listener
     * through callLogListRecycler on every rebind.
     */
    @NonNull
    public final RecyclerView callLogDetailRecyclerView;
    @NonNull
    public final ConstraintLayout callLogDetailRelativeLayout;
    @NonNull
    public final LinearLayout callLogDetailVideoCallButton;
    @NonNull
    public final View callLogDetailVideoCallDivider;
    /**
     * Located by its id only. No binding expression in executeBindings writes to it, so any setup
     * must come from the code holding the binding.
     */
    @NonNull
    public final AppCompatImageView ivConferenceCallInfoButton;
    /**
     * Set only through setCallLogListViewModel. Its selectedCallLog LiveData feeds every bound
     * view.
     */
    @Bindable
    public CallLogListViewModel mCallLogListViewModel;
    /**
     * Handed to the recycler helper. Changing only this value rebinds the list but not the avatar,
     * caller or info views.
     */
    @Bindable
    public CallLogConferenceDetailListener mCallLogConferenceDetailListener;
    /**
     * _localFieldCount is the number of observable sources the subclass may register. The detail
     * implementation passes 1, for the selectedCallLog LiveData.
     */
    public V2FragmentCallLogDetailBinding(Object _bindingComponent, View _root, int _localFieldCount,
        AvatarImageView callLogDetailAvatar, AvatarImageView callLogDetailAvatarDuplicate,
        ConstraintLayout callLogDetailButtonsHolder, LinearLayout callLogDetailCallButton,
        EmojiTextView callLogDetailCaller, TextView callLogDetailLdapInfo,
        LinearLayout callLogDetailMessageButton, RecyclerView callLogDetailRecyclerView,
        ConstraintLayout callLogDetailRelativeLayout, LinearLayout callLogDetailVideoCallButton,
        View callLogDetailVideoCallDivider, AppCompatImageView ivConferenceCallInfoButton) {
        super(_bindingComponent, _root, _localFieldCount);
        this.callLogDetailAvatar = callLogDetailAvatar;
        this.callLogDetailAvatarDuplicate = callLogDetailAvatarDuplicate;
        this.callLogDetailButtonsHolder = callLogDetailButtonsHolder;
        this.callLogDetailCallButton = callLogDetailCallButton;
        this.callLogDetailCaller = callLogDetailCaller;
        this.callLogDetailLdapInfo = callLogDetailLdapInfo;
        this.callLogDetailMessageButton = callLogDetailMessageButton;
        this.callLogDetailRecyclerView = callLogDetailRecyclerView;
        this.callLogDetailRelativeLayout = callLogDetailRelativeLayout;
        this.callLogDetailVideoCallButton = callLogDetailVideoCallButton;
        this.callLogDetailVideoCallDivider = callLogDetailVideoCallDivider;
        this.ivConferenceCallInfoButton = ivConferenceCallInfoButton;
    }

    @NonNull
    public static V2FragmentCallLogDetailBinding inflate(
        @NonNull LayoutInflater inflater) {
        // Delegates to the two-argument form, passing the process-wide default binding component.
        return inflate(inflater, androidx.databinding.DataBindingUtil.getDefaultComponent());
    }

    @NonNull
    @Deprecated
    public static V2FragmentCallLogDetailBinding inflate(
        @NonNull LayoutInflater inflater, @Nullable Object component) {
        // Inflates with no parent and attachToParent false, so the caller must attach the root
        // itself, for example by returning getRoot() from a fragment's onCreateView.
        return ViewDataBinding.<V2FragmentCallLogDetailBinding>inflateInternal(inflater, R.layout.v2_fragment_call_log_detail, null, false, component);
    }

    public abstract void setCallLogListViewModel(@Nullable CallLogListViewModel callLogListViewModel);

    @Nullable
    public CallLogListViewModel getCallLogListViewModel() {
        // Returns the last value passed to the setter; nothing is read from LiveData here.
        return mCallLogListViewModel;
    }

    public abstract void setCallLogConferenceDetailListener(
        @Nullable CallLogConferenceDetailListener callLogConferenceDetailListener);

    @Nullable
    public CallLogConferenceDetailListener getCallLogConferenceDetailListener() {
        return mCallLogConferenceDetailListener;
    }
}
