/*
 * Fills a search result row for a message from a MessageResultModel. setMessageResultModel stores
 * the model, sets bit 0x1 and requests a rebind. executeBindings snapshots and clears the bits
 * under the lock, then reads the conversation recipient, body and search text. It writes the
 * avatar, the name, the time and the highlighted body through extension helpers. The time helper
 * receives the whole model rather than one of its fields.
 */
package org.velreno.securesms.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import org.msb.vatan.BR;
import org.msb.vatan.R;
import org.velreno.securesms.components.AvatarImageView;
import org.velreno.securesms.components.emoji.EmojiTextView;
import org.velreno.securesms.recipients.Recipient;
import org.velreno.securesms.v2.extensions.AvatarImageViewKt;
import org.velreno.securesms.v2.extensions.EmojiTextViewKt;
import org.velreno.securesms.v2.extensions.TextViewKt;
import org.velreno.securesms.v2.scenes.search.MessageResultModel;

/**
 * Binds a MessageResultModel to a message row of the search list: the conversation's avatar and
 * name, the message's time and its body with the searched text bolded.
 */
public class V2RowSearchListMessageItemBindingImpl extends V2RowSearchListMessageItemBinding {

    @Nullable
    public static final ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    public static final SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        // The media image has no binding tag, so it is found by its id and placed in slot 5.
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.v2_row_search_list_message_item_media_image, 5);
    }
    // views
    @NonNull
    private final AvatarImageView mboundView1;
    @NonNull
    private final EmojiTextView mboundView2;
    @NonNull
    private final TextView mboundView3;
    @NonNull
    private final EmojiTextView mboundView4;
    // variables
    // values
    // listeners
    // Inverse Binding Event Handlers

    public V2RowSearchListMessageItemBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        // Six slots: 0 is the root FrameLayout, 1 to 4 are the tagged avatar, name, time and body
        // views, and 5 is the media image found by id.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 6, sIncludes, sViewsWithIds));
    }
    private V2RowSearchListMessageItemBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // The root becomes the superclass's main-layout field and the media image its image field.
        // No observable fields are counted.
        super(bindingComponent, root, 0
            , (FrameLayout) bindings[0]
            , (ImageView) bindings[5]
            );
        this.mboundView1 = (AvatarImageView) bindings[1];
        this.mboundView1.setTag(null);
        this.mboundView2 = (EmojiTextView) bindings[2];
        this.mboundView2.setTag(null);
        this.mboundView3 = (TextView) bindings[3];
        this.mboundView3.setTag(null);
        this.mboundView4 = (EmojiTextView) bindings[4];
        this.mboundView4.setTag(null);
        // Only tagged views have their tag cleared. The media image, found by id, keeps its tag.
        this.v2RowSearchListMessageItemMainLayout.setTag(null);
        setRootTag(root);
        // listeners
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Replaces earlier bits with 0x2, which lies inside the 0x3 mask, so every view is
                // rebound on the next pass.
                mDirtyFlags = 0x2L;
        }
        // The pass is only scheduled, so several model changes before the next frame end in one
        // pass with the last model.
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            // The all-ones start value also reports pending until the first pass runs.
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        boolean variableSet = true;
        // Any other id returns false. A wrong type fails at the cast.
        if (BR.messageResultModel == variableId) {
            setMessageResultModel((MessageResultModel) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    @Override
    public void setMessageResultModel(@Nullable MessageResultModel messageResultModel) {
        this.mMessageResultModel = messageResultModel;
        synchronized(this) {
            // Bit 0x1 is set without comparing with the previous model.
            mDirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(BR.messageResultModel);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // Nothing in the model is observed, so the row changes only when a model is set.
        switch (localFieldId) {
        }
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized(this) {
            // Reading and zeroing under one lock means a model set during this pass sets a bit
            // that the next pass will see.
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        MessageResultModel messageResultModel = mMessageResultModel;
        Recipient messageResultModelConversationRecipient = null;
        String messageResultModelBody = null;
        String messageResultModelSearchText = null;

        // Either bit passes this test; for example, 0x1 & 0x3 = 1.
        if ((dirtyFlags & 0x3L) != 0) {



                // A null model leaves all three values null, but the helpers below are still
                // called.
                if (messageResultModel != null) {
                    // read messageResultModel.conversationRecipient
                    messageResultModelConversationRecipient = messageResultModel.getConversationRecipient();
                    // read messageResultModel.body
                    messageResultModelBody = messageResultModel.getBody();
                    // read messageResultModel.searchText
                    messageResultModelSearchText = messageResultModel.getSearchText();
                }
        }
        // batch finished
        if ((dirtyFlags & 0x3L) != 0) {
            // api target 1

            AvatarImageViewKt.setRecipientAvatarInConversationList(this.mboundView1, messageResultModelConversationRecipient);
            // The name helper gets null in place of the search text, so only the body is given the
            // search text for highlighting.
            EmojiTextViewKt.setRecipientNameInConversationList(this.mboundView2, messageResultModelConversationRecipient, null, false, null);
            // The whole model, possibly null, goes to the date helper rather than a single field
            // of it.
            TextViewKt.setDateInSearchListMessage(this.mboundView3, messageResultModel);
            // A null body is replaced by an empty string before highlighting, while the search
            // text is passed as it is, null included.
            EmojiTextViewKt.setHighlight(this.mboundView4, (messageResultModelBody != null) ? messageResultModelBody : "", messageResultModelSearchText);
        }
    }
    // Listener Stub Implementations
    // callback impls
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
    /* flag mapping
        flag 0 (0x1L): messageResultModel
        flag 1 (0x2L): null
    flag mapping end*/
    //end
}
