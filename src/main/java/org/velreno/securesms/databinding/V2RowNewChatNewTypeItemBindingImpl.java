/*
 * Fills a row with an avatar, a title and a number line from two independent variables.
 * setRecipient sets dirty bit 0x1 and setNewChatNewTypeModel sets bit 0x2, and each requests a
 * rebind. executeBindings writes the title and number line when bit 0x2 or the invalidate bit 0x4
 * is set, and the avatar when bit 0x1 or 0x4 is set. The title is an unknown-call or an
 * unknown-contact string, chosen by the model's isCall flag. The number line is the model's number
 * with a fixed suffix appended.
 */
package org.velreno.securesms.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import org.msb.vatan.R;

public class V2RowNewChatNewTypeItemBindingImpl extends V2RowNewChatNewTypeItemBinding  {

    @Nullable
    public static final ViewDataBinding.IncludedLayouts sIncludes = null;
    @Nullable
    public static final android.util.SparseIntArray sViewsWithIds = null;
    // views
    @NonNull
    public final androidx.constraintlayout.widget.ConstraintLayout mboundView0;
    @NonNull
    public final org.velreno.securesms.components.emoji.EmojiTextView mboundView2;
    @NonNull
    public final android.widget.TextView mboundView3;

    public V2RowNewChatNewTypeItemBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        // Four view slots are mapped, at indexes 0 to 3.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 4, sIncludes, sViewsWithIds));
    }
    public V2RowNewChatNewTypeItemBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Slot 1 becomes the avatar field in the superclass. With a local field count of 0,
        // onFieldChange is never given anything to track.
        super(bindingComponent, root, 0
            , (org.velreno.securesms.components.AvatarImageView) bindings[1]
            );
        this.mboundView0 = (androidx.constraintlayout.widget.ConstraintLayout) bindings[0];
        this.mboundView0.setTag(null);
        this.mboundView2 = (org.velreno.securesms.components.emoji.EmojiTextView) bindings[2];
        this.mboundView2.setTag(null);
        this.mboundView3 = (android.widget.TextView) bindings[3];
        this.mboundView3.setTag(null);
        this.v2RowNewChatListItemNewTypeAvatarImageView.setTag(null);
        setRootTag(root);
        // On the first full pass both variables are null, so the title becomes the unknown-contact
        // string, the number line reads "null" followed by the suffix, and the avatar is given
        // null.
        invalidateAll();
    }

    /**
     * Sets the flags to 0x4, which both the 0x6 and 0x5 masks contain, so one pass redraws all
     * three views.
     */
    @Override
    public void invalidateAll() {
        synchronized(this) {
                mDirtyFlags = 0x4L;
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
    public void setRecipient(@Nullable org.velreno.securesms.recipients.Recipient Recipient) {
        // Bit 0x1 only reaches the avatar write, so a recipient change leaves the title and number
        // text as they were. Property id 55 matches the id that setVariable routes here.
        this.mRecipient = Recipient;
        synchronized(this) {
            mDirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(55);
        super.requestRebind();
    }
    @Override
    public void setNewChatNewTypeModel(@Nullable org.velreno.securesms.v2.scenes.new_chat.NewChatNewTypeModel NewChatNewTypeModel) {
        // Bit 0x2 refreshes the title and number but not the avatar; the avatar follows the
        // separate recipient variable, not anything in the model.
        this.mNewChatNewTypeModel = NewChatNewTypeModel;
        synchronized(this) {
            mDirtyFlags |= 0x2L;
        }
        notifyPropertyChanged(43);
        super.requestRebind();
    }

    /**
     * Id 43 goes to the model and id 55 to the recipient. Any other id returns false with no
     * change.
     */
    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        boolean variableSet = true;
        if (43 == variableId) {
            setNewChatNewTypeModel((org.velreno.securesms.v2.scenes.new_chat.NewChatNewTypeModel) variable);
        }
        else if (55 == variableId) {
            setRecipient((org.velreno.securesms.recipients.Recipient) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    @Override
    public boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    /**
     * The flags are taken and cleared under the lock, so bits set while views are being written
     * start a new pass.
     */
    @Override
    public void executeBindings() {
        long dirtyFlags = 0;
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        java.lang.String androidViewViewGETNumberStringArrowVie = null;
        org.velreno.securesms.recipients.Recipient recipient = mRecipient;
        java.lang.String viewModelGetNumber = null;
        boolean viewModelIsCall = false;
        org.velreno.securesms.v2.scenes.new_chat.NewChatNewTypeModel viewModel = mNewChatNewTypeModel;
        java.lang.String mboundView2AndroidResourcesGetString = null;

        // Mask 0x6 is the model bit or the invalidate bit.
        if ((dirtyFlags & 0x6L) != 0) {



                // A null model leaves the number null and isCall false, which selects the
                // unknown-contact string.
                if (viewModel != null) {
                    // read viewModel.number
                    viewModelGetNumber = viewModel.getNumber();
                    // read viewModel.isCall
                    viewModelIsCall = viewModel.isCall();
                }
            if((dirtyFlags & 0x6L) != 0) {
                if(viewModelIsCall) {
                        dirtyFlags |= 0x10L;
                }
                else {
                        dirtyFlags |= 0x8L;
                }
            }


                // read (viewModel.number) + (" \u25ba")
                androidViewViewGETNumberStringArrowVie = (viewModelGetNumber) + (" \u25ba");
                // read viewModel.isCall ? @string/contact_selection_list__unknown_call : @string/contact_selection_list__unknown_contact
                mboundView2AndroidResourcesGetString = ((viewModelIsCall) ? (mboundView2.getResources().getString(R.string.contact_selection_list__unknown_call)) : (mboundView2.getResources().getString(R.string.contact_selection_list__unknown_contact)));
        }

        // Both text views share the 0x6 condition, so the title and number line are always written
        // together.
        if ((dirtyFlags & 0x6L) != 0) {

            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.mboundView2, mboundView2AndroidResourcesGetString);
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.mboundView3, androidViewViewGETNumberStringArrowVie);
        }
        // Mask 0x5 is the recipient bit or the invalidate bit. For example, flags of 0x2 from a
        // model change alone skip this block, and the current avatar stays.
        if ((dirtyFlags & 0x5L) != 0) {

            org.velreno.securesms.v2.extensions.AvatarImageViewKt.setRecipientAvatarInNewChatItem(this.v2RowNewChatListItemNewTypeAvatarImageView, recipient);
        }
    }
    // dirty flag
    public  long mDirtyFlags = 0xffffffffffffffffL;
    /* flag mapping
        flag 0 (0x1L): recipient
        flag 1 (0x2L): newChatNewTypeModel
        flag 2 (0x4L): invalidateAll
        flag 3 (0x8L): viewModel.isCall is false
        flag 4 (0x10L): viewModel.isCall is true
    flag mapping end*/
}
