/*
 * Fills a new-chat list row from a NewChatModel. It writes the recipient name and the model's
 * about text into an emoji text view, and the recipient description into a text view that is
 * hidden when the description is empty. It also writes a first-letter label, hidden when the
 * model's first letter is null, and the recipient avatar. setNewChatItem, or setVariable with id
 * 42, stores the model, sets dirty bit 0x1 and requests a rebind. executeBindings later takes and
 * clears mDirtyFlags under the object lock and writes every view when bit 0x1 or the invalidate
 * bit 0x2 is set.
 */
package org.velreno.securesms.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.ViewDataBinding;

public class V2RowNewChatListRecipientItemBindingImpl extends V2RowNewChatListRecipientItemBinding  {

    /**
     * Both tables are handed to mapBindings as null by the two-argument constructor.
     */
    @Nullable
    public static final ViewDataBinding.IncludedLayouts sIncludes = null;
    @Nullable
    public static final android.util.SparseIntArray sViewsWithIds = null;
    // views
    @NonNull
    public final androidx.constraintlayout.widget.ConstraintLayout mboundView0;
    /**
     * Gets the recipient name together with the model's about text through setNameAndAbout in
     * executeBindings.
     */
    @NonNull
    public final org.velreno.securesms.components.emoji.EmojiTextView mboundView2;
    /**
     * Shows the recipient description and is set to GONE when that description is null or empty.
     */
    @NonNull
    public final android.widget.TextView mboundView3;

    public V2RowNewChatListRecipientItemBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // Five view slots are mapped; the other constructor reads indexes 0 to 4 from the
        // resulting array.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 5, sIncludes, sViewsWithIds));
    }
    public V2RowNewChatListRecipientItemBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // The local field count is 0, so no observable fields are tracked, and onFieldChange
        // always returns false. Slot 4 becomes the first-letter text view and slot 1 becomes the
        // avatar, both stored in the superclass.
        super(bindingComponent, root, 0
            , (android.widget.TextView) bindings[4]
            , (org.velreno.securesms.components.AvatarImageView) bindings[1]
            );
        this.mboundView0 = (androidx.constraintlayout.widget.ConstraintLayout) bindings[0];
        this.mboundView0.setTag(null);
        this.mboundView2 = (org.velreno.securesms.components.emoji.EmojiTextView) bindings[2];
        this.mboundView2.setTag(null);
        this.mboundView3 = (android.widget.TextView) bindings[3];
        this.mboundView3.setTag(null);
        this.v2RowNewChatListItemFirstLetterTextView.setTag(null);
        this.v2RowNewChatListItemRecipientAvatarImageView.setTag(null);
        // Runs after every mapped view's tag is nulled, so the root carries this binding as its
        // tag.
        setRootTag(root);
        // Sets the invalidate bit so the first pass writes every view even before a model exists.
        // With a null model all texts are null, and both the description view and the first-letter
        // label end up GONE.
        invalidateAll();
    }

    /**
     * Replaces the flags with 0x2 rather than OR-ing them in; 0x2 lies inside the 0x3 mask that
     * executeBindings tests.
     */
    @Override
    public void invalidateAll() {
        synchronized(this) {
                mDirtyFlags = 0x2L;
        }
        requestRebind();
    }

    /**
     * Returns true while any dirty bit remains, including the all-ones initial value the field has
     * before the constructor calls invalidateAll.
     */
    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    /**
     * Only id 42 is accepted; any other id returns false and changes nothing. A value of the wrong
     * type fails the cast with ClassCastException.
     */
    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        boolean variableSet = true;
        if (42 == variableId) {
            setNewChatItem((org.velreno.securesms.v2.scenes.new_chat.NewChatModel) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    @Override
    public void setNewChatItem(@Nullable org.velreno.securesms.v2.scenes.new_chat.NewChatModel NewChatItem) {
        // The model is stored before the dirty bit is set, so the rebind that requestRebind
        // schedules reads the new model. notifyPropertyChanged uses the same id 42 that
        // setVariable accepts.
        this.mNewChatItem = NewChatItem;
        synchronized(this) {
            mDirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(42);
        super.requestRebind();
    }

    @Override
    public boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    /**
     * The flags are copied and zeroed under the lock, so a setter that runs while views are being
     * written sets fresh bits and schedules another pass rather than being lost.
     */
    @Override
    public void executeBindings() {
        long dirtyFlags = 0;
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        java.lang.String viewModelGetAbout = null;
        java.lang.String viewModelGetFirstLetter = null;
        boolean androidTextTextUtilsIsEmptyRecipientRecipientD = false;
        java.lang.String recipientRecipientDName = null;
        int androidTextTextUtilsIsEmptyRecipientRecipientD1 = 0;
        int androidViewViewGONEAndroidTextViewTextViewGetRVi = 0;
        boolean viewModelGetFirstLetterNotNull = false;
        org.velreno.securesms.recipients.Recipient viewModelGetRecipient = null;
        java.lang.String recipientRecipientDDescription = null;
        org.velreno.securesms.v2.scenes.new_chat.NewChatModel viewModel = mNewChatItem;

        // Mask 0x3 joins the model bit and the invalidate bit; either one causes the same full
        // recompute.
        if ((dirtyFlags & 0x3L) != 0) {



                // When the model is null, recipient, first letter and about all stay null.
                if (viewModel != null) {
                    // read viewModel.recipient
                    viewModelGetRecipient = viewModel.getRecipient();
                    // read viewModel.firstLetter
                    viewModelGetFirstLetter = viewModel.getFirstLetter();
                    // read viewModel.about
                    viewModelGetAbout = viewModel.getAbout();
                }


                // When the recipient is null, the name and description stay null, so the name view
                // gets a null name and the description view hides.
                if (viewModelGetRecipient != null) {
                    // read viewModel.recipient.getRecipientName(context)
                    recipientRecipientDName = viewModelGetRecipient.getRecipientName(getRoot().getContext());
                    // read recipient.recipientDescription
                    recipientRecipientDDescription = viewModelGetRecipient.getRecipientDescription();
                }


                // read viewModel.firstLetter != null
                viewModelGetFirstLetterNotNull = viewModelGetFirstLetter != null;
            if((dirtyFlags & 0x3L) != 0) {
                if(viewModelGetFirstLetterNotNull) {
                        dirtyFlags |= 0x20L;
                }
                else {
                        dirtyFlags |= 0x10L;
                }
            }


                // read TextUtils.isEmpty(recipientDescription)
                androidTextTextUtilsIsEmptyRecipientRecipientD = android.text.TextUtils.isEmpty(recipientRecipientDDescription);
                // read viewModel.firstLetter != null ? View.VISIBLE : View.GONE
                androidViewViewGONEAndroidTextViewTextViewGetRVi = ((viewModelGetFirstLetterNotNull) ? (android.view.View.VISIBLE) : (android.view.View.GONE));
            if((dirtyFlags & 0x3L) != 0) {
                if(androidTextTextUtilsIsEmptyRecipientRecipientD) {
                        dirtyFlags |= 0x8L;
                }
                else {
                        dirtyFlags |= 0x4L;
                }
            }


                // read TextUtils.isEmpty(recipientDescription) ? View.GONE : View.VISIBLE
                androidTextTextUtilsIsEmptyRecipientRecipientD1 = ((androidTextTextUtilsIsEmptyRecipientRecipientD) ? (android.view.View.GONE) : (android.view.View.VISIBLE));

        }

        // All six writes share one block, so any model change also resets the avatar, even if only
        // the text differs.
        if ((dirtyFlags & 0x3L) != 0) {

            org.velreno.securesms.v2.extensions.EmojiTextViewKt.setNameAndAbout(this.mboundView2, recipientRecipientDName, viewModelGetAbout);
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.mboundView3, recipientRecipientDDescription);
            // TextUtils.isEmpty treats null and "" alike and both give GONE; a description such as
            // "Work" gives VISIBLE, and that text is the one set just above.
            this.mboundView3.setVisibility(androidTextTextUtilsIsEmptyRecipientRecipientD1);
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.v2RowNewChatListItemFirstLetterTextView, viewModelGetFirstLetter);
            // VISIBLE for any non-null first letter, including an empty string; GONE only when it
            // is null.
            this.v2RowNewChatListItemFirstLetterTextView.setVisibility(androidViewViewGONEAndroidTextViewTextViewGetRVi);
            // Receives null when either the model or its recipient is null.
            org.velreno.securesms.v2.extensions.AvatarImageViewKt.setRecipientAvatarInNewChatItem(this.v2RowNewChatListItemRecipientAvatarImageView, viewModelGetRecipient);
        }
    }
    // dirty flag
    public  long mDirtyFlags = 0xffffffffffffffffL;
    /* flag mapping
        flag 0 (0x1L): newChatItem
        flag 1 (0x2L): invalidateAll
        flag 2 (0x4L): TextUtils.isEmpty(recipientDescription) is false
        flag 3 (0x8L): TextUtils.isEmpty(recipientDescription) is true
        flag 4 (0x10L): viewModel.firstLetter == null
        flag 5 (0x20L): viewModel.firstLetter != null
    flag mapping end*/
}
