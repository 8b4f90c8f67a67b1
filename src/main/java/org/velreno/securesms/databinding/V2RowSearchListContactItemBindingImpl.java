/*
 * Fills a search result row for a contact from a ContactResultModel. setContactResultModel stores
 * the model, sets bit 0x1 and requests a rebind. executeBindings snapshots and clears the bits
 * under the lock, reads the recipient and search text, and writes the avatar, the name and the
 * title through extension helpers. The one recipient feeds all three helpers, while the search
 * text goes only to the name helper.
 */
package org.velreno.securesms.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.FrameLayout;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import org.msb.vatan.BR;
import org.velreno.securesms.components.AvatarImageView;
import org.velreno.securesms.components.emoji.EmojiTextView;
import org.velreno.securesms.recipients.Recipient;
import org.velreno.securesms.v2.extensions.AvatarImageViewKt;
import org.velreno.securesms.v2.extensions.EmojiTextViewKt;
import org.velreno.securesms.v2.scenes.search.ContactResultModel;

/**
 * Binds a ContactResultModel to a contact row of the search list: the contact's avatar, its name
 * with the searched text bolded and its department and title.
 */
public class V2RowSearchListContactItemBindingImpl extends V2RowSearchListContactItemBinding {

    @Nullable
    public static final ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    public static final SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        sViewsWithIds = null;
    }
    // views
    @NonNull
    private final AvatarImageView mboundView1;
    /**
     * The avatar, name and title views are held in this class, while the root layout is passed up
     * to the superclass.
     */
    @NonNull
    private final EmojiTextView mboundView2;
    @NonNull
    private final EmojiTextView mboundView3;
    // variables
    // values
    // listeners
    // Inverse Binding Event Handlers

    public V2RowSearchListContactItemBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        // Four slots are filled by tag: 0 is the root FrameLayout, then the avatar, the name view
        // and the title view.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 4, sIncludes, sViewsWithIds));
    }
    private V2RowSearchListContactItemBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // The root view itself, slot 0, becomes the superclass's main-layout field, and no
        // observable fields are counted.
        super(bindingComponent, root, 0
            , (FrameLayout) bindings[0]
            );
        this.mboundView1 = (AvatarImageView) bindings[1];
        this.mboundView1.setTag(null);
        this.mboundView2 = (EmojiTextView) bindings[2];
        this.mboundView2.setTag(null);
        this.mboundView3 = (EmojiTextView) bindings[3];
        this.mboundView3.setTag(null);
        // Each tag is cleared after mapBindings used it, the root's included, before the root is
        // tagged with this binding.
        this.v2RowSearchListContactItemMainLayout.setTag(null);
        setRootTag(root);
        // listeners
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Overwrites earlier bits with 0x2, which lies inside the 0x3 mask used in
                // executeBindings, so the whole row is rebound.
                mDirtyFlags = 0x2L;
        }
        // The pass is deferred, so setting the model several times before the next frame leads to
        // one pass with the last model.
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            // The all-ones start value also counts as pending until the first pass clears it.
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        boolean variableSet = true;
        // An unknown id changes nothing and returns false. A value that is not a
        // ContactResultModel fails at the cast.
        if (BR.contactResultModel == variableId) {
            setContactResultModel((ContactResultModel) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    @Override
    public void setContactResultModel(@Nullable ContactResultModel contactResultModel) {
        this.mContactResultModel = contactResultModel;
        synchronized(this) {
            // Bit 0x1 is set without comparing against the old model.
            mDirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(BR.contactResultModel);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // No observable field is tracked, so changes inside the model are not seen until it is set
        // again.
        switch (localFieldId) {
        }
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        // The snapshot and reset share one lock, so a model set during the pass marks a bit the
        // next pass will see.
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        ContactResultModel contactResultModel = mContactResultModel;
        Recipient contactResultModelRecipient = null;
        String contactResultModelSearchText = null;

        // Either the model bit or the refresh bit passes this test; for example, 0x1 & 0x3 = 1.
        if ((dirtyFlags & 0x3L) != 0) {



                // A null model leaves recipient and search text null, and the helpers below are
                // still called with those nulls.
                if (contactResultModel != null) {
                    // read contactResultModel.recipient
                    contactResultModelRecipient = contactResultModel.getRecipient();
                    // read contactResultModel.searchText
                    contactResultModelSearchText = contactResultModel.getSearchText();
                }
        }
        // batch finished
        if ((dirtyFlags & 0x3L) != 0) {
            // api target 1

            AvatarImageViewKt.setRecipientAvatarInConversationList(this.mboundView1, contactResultModelRecipient);
            // Only this helper receives the search text. The last two arguments are fixed at false
            // and null for this row.
            EmojiTextViewKt.setRecipientNameInConversationList(this.mboundView2, contactResultModelRecipient, contactResultModelSearchText, false, null);
            // The title helper gets the same recipient with a fixed false, and no search text.
            EmojiTextViewKt.setContactTitleInSearchListContact(this.mboundView3, contactResultModelRecipient, false);
        }
    }
    // Listener Stub Implementations
    // callback impls
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
    /* flag mapping
        flag 0 (0x1L): contactResultModel
        flag 1 (0x2L): null
    flag mapping end*/
    //end
}
