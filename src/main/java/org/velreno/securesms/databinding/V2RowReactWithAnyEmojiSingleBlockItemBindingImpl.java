/*
 * Keeps one RecyclerView grid in step with an EmojiPageModel and an emoji selection listener. Each
 * setter stores its value, ORs in its own bit (0x1 listener, 0x2 model) and requests a rebind.
 * executeBindings then snapshots and clears the bits under the lock, reads the model's emoji list
 * and hands it to EmojiPageView.show with the listener. The constructor calls invalidateAll, which
 * sets bit 0x4, so a first pass is owed even before any variable is set.
 */
package org.velreno.securesms.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.LinearLayout;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;
import java.util.List;
import org.msb.vatan.BR;
import org.velreno.securesms.components.emoji.EmojiPageModel;
import org.velreno.securesms.components.emoji.EmojiPageView;

/**
 * Binds a category page of the react-with-any-emoji sheet: its emoji in a grid whose taps go to the
 * emoji listener.
 */
public class V2RowReactWithAnyEmojiSingleBlockItemBindingImpl extends V2RowReactWithAnyEmojiSingleBlockItemBinding {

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
    // variables
    // values
    // listeners
    // Inverse Binding Event Handlers

    public V2RowReactWithAnyEmojiSingleBlockItemBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        // Two slots: 0 is the root LinearLayout and 1 is the grid. Both are found by binding tag,
        // because the lookup tables are null.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 2, sIncludes, sViewsWithIds));
    }
    private V2RowReactWithAnyEmojiSingleBlockItemBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // The 0 observable-field count matches the empty onFieldChange. The grid in slot 1 becomes
        // the superclass field used in executeBindings.
        super(bindingComponent, root, 0
            , (RecyclerView) bindings[1]
            );
        this.mboundView0 = (LinearLayout) bindings[0];
        this.mboundView0.setTag(null);
        // The tag was only needed by mapBindings to find the view, so it is cleared once the view
        // is held.
        this.rowReactWithAnyEmojiSingleBlockItemsRecyclerView.setTag(null);
        setRootTag(root);
        // listeners
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Overwrites any earlier bits with 0x4. That bit lies inside the 0x7 mask, so the
                // next pass rebinds everything.
                mDirtyFlags = 0x4L;
        }
        // Only schedules executeBindings, so several setter calls before the next frame share one
        // pass.
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            // Any set bit counts as pending, and that includes the all-ones value the field starts
            // with.
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        boolean variableSet = true;
        // An id that matches neither variable leaves the binding untouched and returns false.
        if (BR.emojiEventListener == variableId) {
            setEmojiEventListener((EmojiPageView.EmojiSelectionListener) variable);
        }
        else if (BR.emojiPageModel == variableId) {
            setEmojiPageModel((EmojiPageModel) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    @Override
    public void setEmojiEventListener(@Nullable EmojiPageView.EmojiSelectionListener emojiEventListener) {
        this.mEmojiEventListener = emojiEventListener;
        synchronized(this) {
            // Bit 0x1. The value is not compared with the old one, so reassigning the same
            // listener still forces a rebind.
            mDirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(BR.emojiEventListener);
        super.requestRebind();
    }

    @Override
    public void setEmojiPageModel(@Nullable EmojiPageModel emojiPageModel) {
        this.mEmojiPageModel = emojiPageModel;
        synchronized(this) {
            // Bit 0x2. Replacing the model object, not mutating it, is what marks the grid dirty,
            // since no field of the model is observed.
            mDirtyFlags |= 0x2L;
        }
        notifyPropertyChanged(BR.emojiPageModel);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // No observable field is registered, so this always reports that no rebind is needed.
        switch (localFieldId) {
        }
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        // Reading and zeroing in one locked step means a setter running concurrently either lands
        // in this snapshot or sets a bit for a later pass.
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        EmojiPageView.EmojiSelectionListener emojiEventListener = mEmojiEventListener;
        EmojiPageModel emojiPageModel = mEmojiPageModel;
        List<String> emojiPageModelEmoji = null;

        // Every bit is in the 0x7 mask, so a change of the listener alone also rereads the emoji
        // list. For example, dirty 0x1 gives 0x1 & 0x7 = 1.
        if ((dirtyFlags & 0x7L) != 0) {



                // A null model leaves the list null, and the grid is then left as it was.
                if (emojiPageModel != null) {
                    // read emojiPageModel.emoji
                    emojiPageModelEmoji = emojiPageModel.getEmoji();
                }
        }
        // batch finished
        if ((dirtyFlags & 0x7L) != 0) {
            // api target 1

            // The sheet's grids are SPAN_COUNT emoji wide.
            if (emojiPageModelEmoji != null) {
                // The grid is refilled only when a non-null list exists. The listener goes along
                // as it stands, null included.
                EmojiPageView.show(this.rowReactWithAnyEmojiSingleBlockItemsRecyclerView, emojiPageModelEmoji, SPAN_COUNT, emojiEventListener);
            }
        }
    }
    // Listener Stub Implementations
    // callback impls
    private static final int SPAN_COUNT = 8;
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
    /* flag mapping
        flag 0 (0x1L): emojiEventListener
        flag 1 (0x2L): emojiPageModel
        flag 2 (0x4L): null
    flag mapping end*/
    //end
}
