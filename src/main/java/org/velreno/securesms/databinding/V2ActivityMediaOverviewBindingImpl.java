/*
 * Fills the media overview binding from the inflated layout and, on a binding pass after
 * invalidation, calls swapSensitivity on the view pager with ORIENTATION_VERTICAL. The layout has
 * no variables or observed fields, so the only dirty bit is the one invalidateAll sets. Every pass
 * also runs the voice note player's binding once its stub has been inflated.
 */
package org.velreno.securesms.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import org.msb.vatan.R;

public class V2ActivityMediaOverviewBindingImpl extends V2ActivityMediaOverviewBinding {

    @Nullable
    public static final androidx.databinding.ViewDataBinding.IncludedLayouts sIncludes = null;
    @Nullable
    public static final android.util.SparseIntArray sViewsWithIds = new android.util.SparseIntArray();

    static {
        sViewsWithIds.put(R.id.activity_media_overview_appbar, 2);
        sViewsWithIds.put(R.id.activity_media_overview_toolbar, 3);
        sViewsWithIds.put(R.id.media_overview_search_bar, 4);
        sViewsWithIds.put(R.id.activity_media_overview_tab_layout, 5);
        sViewsWithIds.put(R.id.activity_media_overview_voice_note_player, 6);
    }

    // views
    @NonNull
    public final androidx.constraintlayout.widget.ConstraintLayout mboundView0;
    // state
    public long mDirtyFlags = -1L;

    /**
     * Seven slots: 0 is the root, 1 the view pager, which has a binding expression, and 2 to 6 the
     * views listed in sViewsWithIds.
     */
    public V2ActivityMediaOverviewBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 7, sIncludes, sViewsWithIds));
    }

    public V2ActivityMediaOverviewBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // A local field count of 0 means nothing is observed, so onFieldChange has no slots to
        // route.
        super(bindingComponent, root, 0
                , (com.google.android.material.appbar.AppBarLayout) bindings[2]
                , (com.google.android.material.tabs.TabLayout) bindings[5]
                , (com.google.android.material.appbar.MaterialToolbar) bindings[3]
                , (androidx.viewpager2.widget.ViewPager2) bindings[1]
                , new androidx.databinding.ViewStubProxy((android.view.ViewStub) bindings[6])
                , (org.velreno.securesms.v2.base.SearchBar) bindings[4]
        );
        this.activityMediaOverviewViewPager.setTag(null);
        this.activityMediaOverviewVoiceNotePlayer.setContainingBinding(this);
        this.mboundView0 = (androidx.constraintlayout.widget.ConstraintLayout) bindings[0];
        this.mboundView0.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            // Bit 0x1 is the only flag, and nothing else sets it, so the pager call in
            // executeBindings runs after construction and after each explicit invalidateAll.
            mDirtyFlags = 1L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        // This layout has no variables; every id, known or not, is reported as set and nothing is
        // stored.
        boolean variableSet = true;
            return variableSet;
    }

    @Override
    public boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    @Override
    public void executeBindings() {
        long dirtyFlags = 0;
        synchronized (this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        // After the first pass clears the flags, later passes skip this call unless invalidateAll
        // runs again.
        if ((dirtyFlags & 0x1L) != 0) {

            org.velreno.securesms.v2.extensions.ViewPager2Kt.swapSensitivity(this.activityMediaOverviewViewPager, androidx.viewpager2.widget.ViewPager2.ORIENTATION_VERTICAL);
        }
        if (this.activityMediaOverviewVoiceNotePlayer.getBinding() != null) {
            executeBindingsOn(this.activityMediaOverviewVoiceNotePlayer.getBinding());
        }
    }
}
