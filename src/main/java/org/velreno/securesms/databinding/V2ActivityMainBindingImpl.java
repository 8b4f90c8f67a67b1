/*
 * Binds the main screen layout to a MainActivityViewModel, showing or hiding the join-call strip
 * and filling its avatar, name and call-time views from two LiveData values the view model
 * exposes. Setting the view model, or a change in either LiveData, ORs a bit into mDirtyFlags
 * under the object lock and asks for a rebind. executeBindings then takes and clears those bits
 * and rewrites only the views that depend on them. The LiveData observers are registered inside
 * executeBindings, so a value change reaches onFieldChange only after a binding pass has read the
 * view model. Once the voice note player stub is inflated, its own binding is run at the end of
 * each pass.
 */
package org.velreno.securesms.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import org.msb.vatan.R;
import org.velreno.securesms.v2.scenes.main.presentation.MainActivityViewModel;

public class V2ActivityMainBindingImpl extends V2ActivityMainBinding {

    @Nullable
    public static final androidx.databinding.ViewDataBinding.IncludedLayouts sIncludes = null;
    /**
     * Maps layout ids of views that carry no binding expression to their slot in the bindings
     * array; slots 7 to 17 are filled this way, while slots 0 to 6 hold the root and the views
     * that have expressions.
     */
    @Nullable
    public static final android.util.SparseIntArray sViewsWithIds = new android.util.SparseIntArray();

    static {
        sViewsWithIds.put(R.id.activity_main_app_bar_layout, 7);
        sViewsWithIds.put(R.id.ptt_quick_action_view, 8);
        sViewsWithIds.put(R.id.activity_main_toolbar_frame, 9);
        sViewsWithIds.put(R.id.activity_main_toolbar, 10);
        sViewsWithIds.put(R.id.activity_main_toolbar_main_icon_layout, 11);
        sViewsWithIds.put(R.id.activity_main_toolbar_main_icon, 12);
        sViewsWithIds.put(R.id.activity_main_toolbar_main_icon_connecting_layout, 13);
        sViewsWithIds.put(R.id.activity_main_search_bar, 14);
        sViewsWithIds.put(R.id.activity_main_voice_note_player, 15);
        sViewsWithIds.put(R.id.activity_main_view_pager, 16);
        sViewsWithIds.put(R.id.bottom_navigation, 17);
    }

    // views
    @NonNull
    public final androidx.constraintlayout.widget.ConstraintLayout mboundView0;
    /**
     * mboundView3 and mboundView5 receive recipient text, mboundView4 only a visibility, and
     * mboundView6 the call time; each suffix matches the view's slot in the bindings array.
     */
    @NonNull
    public final org.velreno.securesms.components.emoji.EmojiTextView mboundView3;
    @NonNull
    public final org.velreno.securesms.components.emoji.EmojiTextView mboundView4;
    @NonNull
    public final org.velreno.securesms.components.emoji.EmojiTextView mboundView5;
    @NonNull
    public final android.widget.TextView mboundView6;
    // dirty flag bits: 0x1 activeCallInfo, 0x2 activeCallTime, 0x4 mainActivityViewModel, 0x8 full rebind
    public long mDirtyFlags = -1L;

    /**
     * Builds an 18-slot array (indices 0 to 17) from the inflated view tree, using sViewsWithIds
     * for views found by id, then hands it to the array constructor.
     */
    public V2ActivityMainBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 18, sIncludes, sViewsWithIds));
    }

    /**
     * The local field count of 2 gives slot 0 to activeCallInfo and slot 1 to activeCallTime, the
     * ids used by updateLiveDataRegistration and onFieldChange. The casts rely on each index
     * holding the view type the layout declares, so changing the layout or sViewsWithIds means
     * keeping these indices in step.
     */
    public V2ActivityMainBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 2
                , (com.google.android.material.appbar.AppBarLayout) bindings[7]
                , (org.velreno.securesms.components.AvatarImageView) bindings[2]
                , (android.widget.LinearLayout) bindings[1]
                , (org.velreno.securesms.v2.base.SearchBar) bindings[14]
                , (com.google.android.material.appbar.MaterialToolbar) bindings[10]
                , (android.widget.FrameLayout) bindings[9]
                , (android.widget.ImageView) bindings[12]
                , (android.widget.LinearLayout) bindings[13]
                , (android.widget.LinearLayout) bindings[11]
                , (androidx.viewpager2.widget.ViewPager2) bindings[16]
                , new androidx.databinding.ViewStubProxy((android.view.ViewStub) bindings[15])
                , (com.google.android.material.bottomnavigation.BottomNavigationView) bindings[17]
                , (org.velreno.securesms.ptt.presentation.widget.PTTQuickActionView) bindings[8]
        );
        // Clears the tags of the views placed in the bindings array by index, leaving their tag
        // slots free.
        this.activityMainJoinCallImageView.setTag(null);
        this.activityMainJoinCallLayout.setTag(null);
        // Lets the voice note stub attach the binding of whatever it inflates to this one, so
        // executeBindings can run it later.
        this.activityMainVoiceNotePlayer.setContainingBinding(this);
        this.mboundView0 = (androidx.constraintlayout.widget.ConstraintLayout) bindings[0];
        this.mboundView0.setTag(null);
        this.mboundView3 = (org.velreno.securesms.components.emoji.EmojiTextView) bindings[3];
        this.mboundView3.setTag(null);
        this.mboundView4 = (org.velreno.securesms.components.emoji.EmojiTextView) bindings[4];
        this.mboundView4.setTag(null);
        this.mboundView5 = (org.velreno.securesms.components.emoji.EmojiTextView) bindings[5];
        this.mboundView5.setTag(null);
        this.mboundView6 = (android.widget.TextView) bindings[6];
        this.mboundView6.setTag(null);
        // Stores this binding on the root view so it can be looked up from the view.
        setRootTag(root);
        // Marks everything dirty so the first executeBindings writes every bound view, even when
        // no view model has been set.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            // Bit 0x8 is in both masks, 0xd and 0xe, that executeBindings tests, so this one bit
            // forces both the call-info views and the call-time view to be rewritten.
            mDirtyFlags = 8L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        // mDirtyFlags starts at -1L, so this reports pending work from construction until the
        // first executeBindings clears the flags.
        synchronized (this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        // 27 is mainActivityViewModel, the one variable of this layout.
        if (27 == variableId) {
            // The cast throws ClassCastException if id 27 comes with an object of another type;
            // any other id returns false and leaves the binding unchanged.
            setMainActivityViewModel((MainActivityViewModel) variable);
            return true;
        }
        return false;
    }

    @Override
    public void setMainActivityViewModel(@Nullable MainActivityViewModel MainActivityViewModel) {
        // Bit 0x4 is in both 0xd and 0xe, so a new view model rereads both LiveData values and
        // reregisters their observers. A null view model is accepted: executeBindings then drops
        // both observers and treats the call as absent.
        this.mMainActivityViewModel = MainActivityViewModel;
        synchronized (this) {
            mDirtyFlags |= 4L;
        }
        // Notifies listeners on this binding that variable 27 changed before the rebind is
        // requested.
        notifyPropertyChanged(27);
        super.requestRebind();
    }

    @Override
    public boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // localFieldId is the slot passed to updateLiveDataRegistration: 0 for activeCallInfo, 1
        // for activeCallTime; any other slot returns false.
        switch (localFieldId) {
            case 0:
                return onChangeMainActivityViewModelActiveCallInfo((androidx.lifecycle.LiveData<org.velreno.securesms.ActiveCallInfo>) object, fieldId);
            case 1:
                return onChangeMainActivityViewModelActiveCallTime((androidx.lifecycle.LiveData<java.lang.String>) object, fieldId);
        }
        return false;
    }

    public final boolean onChangeMainActivityViewModelActiveCallInfo(androidx.lifecycle.LiveData<org.velreno.securesms.ActiveCallInfo> MainActivityViewModelActiveCallInfo, int fieldId) {
        // Only fieldId 0 counts as a change. It sets bit 0x1, which lies only in mask 0xd, so only
        // the call-info views are rebound; returning true tells the caller a rebind is needed.
        if (fieldId == 0) {
            synchronized (this) {
                mDirtyFlags |= 0x1L;
            }
            return true;
        }
        return false;
    }

    public final boolean onChangeMainActivityViewModelActiveCallTime(androidx.lifecycle.LiveData<java.lang.String> MainActivityViewModelActiveCallTime, int fieldId) {
        // Same rule as the call-info handler, but bit 0x2 lies only in mask 0xe, so just the
        // call-time view is rewritten.
        if (fieldId == 0) {
            synchronized (this) {
                mDirtyFlags |= 0x2L;
            }
            return true;
        }
        return false;
    }

    @Override
    public void executeBindings() {
        long dirtyFlags = 0;
        // Takes and clears the flags in one locked step, so a change that arrives while views are
        // being written sets fresh bits and is picked up by the next pass instead of being lost.
        synchronized (this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        MainActivityViewModel mainActivityViewModel = mMainActivityViewModel;
        int mainActivityViewModelActiveCallInfoIsConferenceViewVISIBLEViewGONE = 0;
        int mainActivityViewModelActiveCallInfoIsConferenceViewGONEViewVISIBLE = 0;
        org.velreno.securesms.recipients.Recipient mainActivityViewModelActiveCallInfoRecipient = null;
        org.velreno.securesms.ActiveCallInfo mainActivityViewModelActiveCallInfo = null;
        int mainActivityViewModelActiveCallTimeNullViewGONEViewVISIBLE = 0;
        int mainActivityViewModelActiveCallInfoIsActiveCallViewVISIBLEViewGONE = 0;
        java.lang.String mainActivityViewModelActiveCallTime = null;
        boolean mainActivityViewModelActiveCallInfoIsConference = false;
        androidx.lifecycle.LiveData<org.velreno.securesms.ActiveCallInfo> mainActivityViewModelActiveCallInfo_ = null;
        androidx.lifecycle.LiveData<java.lang.String> mainActivityViewModelActiveCallTime_ = null;
        boolean mainActivityViewModelActiveCallTimeNull = false;
        boolean mainActivityViewModelActiveCallInfoIsActiveCall = false;

        // 0xf covers all four bits; with none set, only the voice note binding at the end runs.
        if ((dirtyFlags & 0xfL) != 0) {


            // 0xd is 0x1|0x4|0x8: the call info changed, the view model was replaced, or
            // everything was invalidated. After setMainActivityViewModel, for example, the flags
            // hold 0x4, and 0x4 & 0xd is nonzero, so this block runs.
            if ((dirtyFlags & 0xdL) != 0) {

                if (mainActivityViewModel != null) {
                    // read mainActivityViewModel.activeCallInfo
                    mainActivityViewModelActiveCallInfo_ = mainActivityViewModel.getActiveCallInfo();
                }
                // Called even with a null LiveData, so when the view model is removed or returns
                // null the observer on the previous LiveData is dropped rather than kept.
                updateLiveDataRegistration(0, mainActivityViewModelActiveCallInfo_);

                if (mainActivityViewModelActiveCallInfo_ != null) {
                    mainActivityViewModelActiveCallInfo = mainActivityViewModelActiveCallInfo_.getValue();
                }
                // With no view model, no LiveData or no current value, the three values keep their
                // defaults: not a conference, a null recipient and no active call.
                if (mainActivityViewModelActiveCallInfo != null) {
                    mainActivityViewModelActiveCallInfoIsConference = mainActivityViewModelActiveCallInfo.isConference();
                    mainActivityViewModelActiveCallInfoRecipient = mainActivityViewModelActiveCallInfo.getRecipient();
                    mainActivityViewModelActiveCallInfoIsActiveCall = mainActivityViewModelActiveCallInfo.isActiveCall();
                }
                if (mainActivityViewModelActiveCallInfoIsConference) {
                    dirtyFlags |= 0x80L;
                    dirtyFlags |= 0x200L;
                } else {
                    dirtyFlags |= 0x40L;
                    dirtyFlags |= 0x100L;
                }

                // The two visibilities are opposites: a conference shows mboundView4 and hides the
                // avatar and mboundView3, while a one-to-one call does the reverse.
                mainActivityViewModelActiveCallInfoIsConferenceViewVISIBLEViewGONE = ((mainActivityViewModelActiveCallInfoIsConference) ? (android.view.View.VISIBLE) : (android.view.View.GONE));
                mainActivityViewModelActiveCallInfoIsConferenceViewGONEViewVISIBLE = ((mainActivityViewModelActiveCallInfoIsConference) ? (android.view.View.GONE) : (android.view.View.VISIBLE));
            }
            // 0xe is 0x2|0x4|0x8: the call time changed, the view model was replaced, or
            // everything was invalidated.
            if ((dirtyFlags & 0xeL) != 0) {

                if (mainActivityViewModel != null) {
                    // read mainActivityViewModel.activeCallTime
                    mainActivityViewModelActiveCallTime_ = mainActivityViewModel.getActiveCallTime();
                }
                updateLiveDataRegistration(1, mainActivityViewModelActiveCallTime_);

                // A null time, whether from a missing view model, LiveData or value, hides
                // mboundView6. A value such as "01:05" makes it VISIBLE and is passed on to
                // setJoinCallTime.
                if (mainActivityViewModelActiveCallTime_ != null) {
                    mainActivityViewModelActiveCallTime = mainActivityViewModelActiveCallTime_.getValue();
                }

                        // read mainActivityViewModel.activeCallTime == null
                        mainActivityViewModelActiveCallTimeNull = (mainActivityViewModelActiveCallTime) == (null);
                if ((dirtyFlags & 0xeL) != 0) {
                    if (mainActivityViewModelActiveCallTimeNull) {
                        dirtyFlags |= 0x20L;
                    } else {
                        dirtyFlags |= 0x10L;
                    }
                }


                    // read mainActivityViewModel.activeCallTime == null ? View.GONE : View.VISIBLE
                    mainActivityViewModelActiveCallTimeNullViewGONEViewVISIBLE = ((mainActivityViewModelActiveCallTimeNull) ? (android.view.View.GONE) : (android.view.View.VISIBLE));
            }
            // Uses the same 0xd mask as the block that read isActiveCall, so the value here is
            // current; false, the default when there is no call info, hides the join-call layout.
            if ((dirtyFlags & 0xdL) != 0) {
                if (mainActivityViewModelActiveCallInfoIsActiveCall) {
                    dirtyFlags |= 0x800L;
                } else {
                    dirtyFlags |= 0x400L;
                }

                mainActivityViewModelActiveCallInfoIsActiveCallViewVISIBLEViewGONE = ((mainActivityViewModelActiveCallInfoIsActiveCall) ? (android.view.View.VISIBLE) : (android.view.View.GONE));
            }
        }

        // The call-info views are written only when mask 0xd matched, so a time-only change (flags
        // 0x2) leaves the avatar, the names and the join-call layout untouched.
        if ((dirtyFlags & 0xdL) != 0) {

            this.activityMainJoinCallImageView.setVisibility(mainActivityViewModelActiveCallInfoIsConferenceViewGONEViewVISIBLE);
            // The recipient may be null here when no call info is present; it is passed on as it
            // is.
            org.velreno.securesms.v2.extensions.AvatarImageViewKt.setRecipientAvatarInConversationList(this.activityMainJoinCallImageView, mainActivityViewModelActiveCallInfoRecipient);
            this.activityMainJoinCallLayout.setVisibility(mainActivityViewModelActiveCallInfoIsActiveCallViewVISIBLEViewGONE);
            this.mboundView3.setVisibility(mainActivityViewModelActiveCallInfoIsConferenceViewGONEViewVISIBLE);
            org.velreno.securesms.v2.extensions.EmojiTextViewKt.setRecipientNameInConversationList(this.mboundView3, mainActivityViewModelActiveCallInfoRecipient, null, true, true);
            this.mboundView4.setVisibility(mainActivityViewModelActiveCallInfoIsConferenceViewVISIBLEViewGONE);
            org.velreno.securesms.v2.extensions.EmojiTextViewKt.setContactTitleInSearchListContact(this.mboundView5, mainActivityViewModelActiveCallInfoRecipient, true);
        }
        // Flags of 0x1 alone skip this block, so a call-info change does not touch the time view.
        if ((dirtyFlags & 0xeL) != 0) {

            this.mboundView6.setVisibility(mainActivityViewModelActiveCallTimeNullViewGONEViewVISIBLE);
            org.velreno.securesms.v2.extensions.TextViewKt.setJoinCallTime(this.mboundView6, mainActivityViewModelActiveCallTime);
        }
        // The voice note binding exists only after the stub is inflated. Until then this step is
        // skipped; afterwards its pending bindings run in the same pass as this layout's.
        if (this.activityMainVoiceNotePlayer.getBinding() != null) {
            executeBindingsOn(this.activityMainVoiceNotePlayer.getBinding());
        }
    }
}
