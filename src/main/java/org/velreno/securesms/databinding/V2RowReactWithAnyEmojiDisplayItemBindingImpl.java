/*
 * Pushes a drawable and an emoji string into the row's single image view, the drawable as its
 * image and the string as its content description. Each setter, or setVariable with the matching
 * id, stores its value, raises its own dirty bit and requests a rebind. executeBindings snapshots
 * and clears the flags under the lock. It then updates only the properties whose bit, or the
 * full-refresh bit, is set, so changing one value leaves the other untouched.
 */
package org.velreno.securesms.databinding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.databinding.adapters.ImageViewBindingAdapter;

/**
 * Binds one emoji of the react-with-any-emoji sheet: drawable is the image shown, emoji its
 * content description. Dirty bits: 0x1 drawable, 0x2 emoji, 0x4 full refresh.
 */
public class V2RowReactWithAnyEmojiDisplayItemBindingImpl extends V2RowReactWithAnyEmojiDisplayItemBinding {

    @Nullable
    public static final ViewDataBinding.IncludedLayouts sIncludes = null;
    @Nullable
    public static final SparseIntArray sViewsWithIds = null;
    // views
    @NonNull
    public final android.widget.LinearLayout mboundView0;
    @NonNull
    public final android.widget.ImageView mboundView1;
    public long mDirtyFlags = -1L;

    public V2RowReactWithAnyEmojiDisplayItemBindingImpl(@Nullable DataBindingComponent component, @NonNull View view) {
        // Two slots: root layout at 0, image view at 1; no view is looked up by id.
        this(component, view, ViewDataBinding.mapBindings(component, view, 2, sIncludes, sViewsWithIds));
    }

    public V2RowReactWithAnyEmojiDisplayItemBindingImpl(DataBindingComponent component, View view, Object[] bindings) {
        super(component, view, 0);
        this.mboundView0 = (android.widget.LinearLayout) bindings[0];
        this.mboundView0.setTag(null);
        this.mboundView1 = (android.widget.ImageView) bindings[1];
        this.mboundView1.setTag(null);
        setRootTag(view);
        // The first pass runs with only the full-refresh bit, so it writes both properties, nulls
        // included.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            // This assignment replaces any pending per-value bits rather than ORing with them.
            // Nothing is lost, because the full-refresh bit passes both masks in executeBindings.
            mDirtyFlags = 0x4L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            if (mDirtyFlags != 0L) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable) {
        // Starts true and is cleared only in the final branch, so the two ids below are the only
        // ones accepted.
        boolean variableSet = true;
        // 18 is BR.drawable, 19 BR.emoji.
        if (18 == variableId) {
            setDrawable((android.graphics.drawable.Drawable) variable);
        }
        else if (19 == variableId) {
            setEmoji((java.lang.String) variable);
        }
        else {
            variableSet = false;
        }
        return variableSet;
    }

    @Override
    public void setDrawable(@Nullable android.graphics.drawable.Drawable Drawable) {
        this.mDrawable = Drawable;
        synchronized (this) {
            // The OR keeps the emoji bit if both values change before one pass, so that pass
            // updates both.
            mDirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(18);
        super.requestRebind();
    }

    @Override
    public void setEmoji(@Nullable java.lang.String Emoji) {
        this.mEmoji = Emoji;
        synchronized (this) {
            mDirtyFlags |= 0x2L;
        }
        notifyPropertyChanged(19);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // Nothing is observed.
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags;
        synchronized (this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0L;
        }
        android.graphics.drawable.Drawable drawable = mDrawable;
        java.lang.String emoji = mEmoji;
        // 0x5 covers the drawable bit and the full refresh. Example: after setEmoji alone the
        // flags are 0x2, and 0x2 & 0x5 is 0, so the image is not reset.
        if ((dirtyFlags & 0x5L) != 0) {
            ImageViewBindingAdapter.setImageDrawable(this.mboundView1, drawable);
        }
        // 0x6 covers the emoji bit and the full refresh. For the same flags, 0x2 & 0x6 is 2, so
        // only the content description is written.
        if ((dirtyFlags & 0x6L) != 0) {
            this.mboundView1.setContentDescription(emoji);
        }
    }
}
