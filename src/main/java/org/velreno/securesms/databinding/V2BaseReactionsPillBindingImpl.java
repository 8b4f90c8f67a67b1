/*
 * Turns one ReactionModel into the three views of a reaction pill: the root LinearLayout's
 * background, the emoji view and the count view. setReactionModel stores the model, sets dirty bit
 * 0x1 and asks for a rebind, and invalidateAll sets bit 0x2. executeBindings later copies and
 * clears the flags under the lock. When either bit is set, it reads the model once and passes its
 * values through the v2 extension adapters. hasPendingBindings reports any nonzero flag.
 */
package org.velreno.securesms.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import org.msb.vatan.BR;
import org.velreno.securesms.components.emoji.EmojiTextView;
import org.velreno.securesms.v2.extensions.EmojiTextViewKt;
import org.velreno.securesms.v2.extensions.LinearLayoutKt;
import org.velreno.securesms.v2.extensions.TextViewKt;
import org.velreno.securesms.v2.reactions.ReactionModel;

/**
 * Binds a ReactionModel to a reaction pill under a message: its emoji, its count and, when the
 * user is one of those who reacted, the selected background.
 */
public class V2BaseReactionsPillBindingImpl extends V2BaseReactionsPillBinding {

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
    private final LinearLayout mboundView0;
    @NonNull
    private final EmojiTextView mboundView1;
    @NonNull
    private final TextView mboundView2;
    // variables
    // values
    // listeners
    // Inverse Binding Event Handlers

    public V2BaseReactionsPillBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        // mapBindings walks the inflated tree and fills a three-slot array; with no includes and
        // no id table, only views carrying the layout's binding tags land in slots 0 to 2.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 3, sIncludes, sViewsWithIds));
    }
    private V2BaseReactionsPillBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // The 0 means no observable fields are tracked, which is why onFieldChange has no cases.
        super(bindingComponent, root, 0
            );
        this.mboundView0 = (LinearLayout) bindings[0];
        // Clears the binding tags left by the layout on the three views; the root is instead
        // linked to this binding through setRootTag.
        this.mboundView0.setTag(null);
        this.mboundView1 = (EmojiTextView) bindings[1];
        this.mboundView1.setTag(null);
        this.mboundView2 = (TextView) bindings[2];
        this.mboundView2.setTag(null);
        setRootTag(root);
        // listeners
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Replaces the flags with bit 0x2 rather than ORing, so the first pass after
                // construction binds every view even before a model is set, showing the null-model
                // state.
                mDirtyFlags = 0x2L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            // Until the constructor's invalidateAll runs, the field is all ones, so pending work
            // is reported from the start.
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        boolean variableSet = true;
        // Only the reactionModel id is accepted; any other id returns false so the caller can tell
        // the variable does not belong to this layout.
        if (BR.reactionModel == variableId) {
            setReactionModel((ReactionModel) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    @Override
    public void setReactionModel(@Nullable ReactionModel reactionModel) {
        this.mReactionModel = reactionModel;
        synchronized(this) {
            // ORing keeps a pending full refresh: a model set right after construction gives 0x2 |
            // 0x1 = 0x3, which is still one pass.
            mDirtyFlags |= 0x1L;
        }
        // Notifies listeners of the reactionModel property before scheduling the rebind that
        // updates the views.
        notifyPropertyChanged(BR.reactionModel);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        switch (localFieldId) {
        }
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        // Flags are copied and zeroed under the same lock the setters use, so a setter running
        // during the pass sets a fresh bit and schedules another pass instead of being lost.
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        // Read once into a local so every step below uses the same model even if the setter
        // replaces the field mid-pass.
        ReactionModel reactionModel = mReactionModel;
        String reactionModelDisplayEmoji = null;
        boolean reactionModelUserWasSender = false;

        // 0x3 covers the model bit and the full-refresh bit: 0x1 after a setter or 0x2 after
        // invalidateAll both give a nonzero result and rebind.
        if ((dirtyFlags & 0x3L) != 0) {



                // With a null model the defaults stay, a null emoji and false for userWasSender,
                // so the pill gets no emoji and the unselected background.
                if (reactionModel != null) {
                    // read reactionModel.displayEmoji
                    reactionModelDisplayEmoji = reactionModel.getDisplayEmoji();
                    // read reactionModel.userWasSender
                    reactionModelUserWasSender = reactionModel.getUserWasSender();
                }
        }
        // batch finished
        if ((dirtyFlags & 0x3L) != 0) {
            // api target 1

            LinearLayoutKt.setBackgroundToReactionPill(this.mboundView0, reactionModelUserWasSender);
            EmojiTextViewKt.setEmojiToReactionPill(this.mboundView1, reactionModelDisplayEmoji);
            // The count adapter takes a non-null model.
            if (reactionModel != null) {
                // Skipped for a null model, so the count view keeps whatever text it last had.
                TextViewKt.setEmojiCountToReactionPill(this.mboundView2, reactionModel);
            }
        }
    }
    // Listener Stub Implementations
    // callback impls
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
    /* flag mapping
        flag 0 (0x1L): reactionModel
        flag 1 (0x2L): null
    flag mapping end*/
    //end
}
