/*
 * Concrete binding for the gallery tile: it locates the root SquareFrameLayout, the thumbnail and
 * the selection layout by slot index, then tracks a dirty bitmask guarded by the instance lock.
 * invalidateAll sets bit 0x2 and requests a rebind. executeBindings only clears the mask and
 * writes to no view, and setMediaOverviewModel only stores the reference, so nothing here pushes
 * model data into the views.
 */
package org.velreno.securesms.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import org.msb.vatan.R;
import org.velreno.securesms.components.SquareFrameLayout;
import org.velreno.securesms.components.ThumbnailView;
import org.velreno.securesms.v2.scenes.media_overview.MediaOverviewModel;

public class V2RowMediaOverviewGalleryItemBindingImpl extends V2RowMediaOverviewGalleryItemBinding {
  @Nullable
  public static final ViewDataBinding.IncludedLayouts sIncludes = null;

  /**
   * Maps view ids to slots in the bindings array: slot 1 is the thumbnail and slot 2 the
   * indicator, while slot 0 is the root.
   */
  @Nullable
  public static final SparseIntArray sViewsWithIds = new SparseIntArray();

  static {
    sViewsWithIds.put(R.id.row_media_overview_gallery_item_image_view, 1);
    sViewsWithIds.put(R.id.row_media_overview_gallery_item_selected_indicator_layout, 2);
  }

  @NonNull
  public final SquareFrameLayout mboundView0;

  /**
   * Starts with every bit set; the constructor's invalidateAll narrows it to 0x2 before any
   * binding runs.
   */
  public long mDirtyFlags = -1L;

  public V2RowMediaOverviewGalleryItemBindingImpl(@Nullable DataBindingComponent bindingComponent,
      @NonNull View root) {
    // Three slots: the root plus the two id-mapped views.
    this(bindingComponent, root, mapBindings(bindingComponent, root, 3, sIncludes, sViewsWithIds));
  }

  public V2RowMediaOverviewGalleryItemBindingImpl(DataBindingComponent bindingComponent, View root,
      Object[] bindings) {
    super(bindingComponent, root, 0, (ThumbnailView) bindings[1], (FrameLayout) bindings[2]);
    this.mboundView0 = (SquareFrameLayout) bindings[0];
    // Clears the tag mapBindings read to find the root, so the view's tag is free for other use.
    this.mboundView0.setTag(null);
    setRootTag(root);
    invalidateAll();
  }

  @Override
  public void invalidateAll() {
    synchronized(this) {
        mDirtyFlags = 0x2L;
    }
    requestRebind();
  }

  @Override
  public boolean hasPendingBindings() {
    // Read under the same lock the writers use, so a flag set on another thread is seen.
    synchronized(this) {
        if (mDirtyFlags != 0) {
            return true;
        }
    }
    return false;
  }

  @Override
  public boolean setVariable(int variableId, @Nullable Object variable)  {
    // Accepts any variableId and returns true without storing a value.
    boolean variableSet = true;
      return variableSet;
  }

  @Override
  public void setMediaOverviewModel(@Nullable MediaOverviewModel MediaOverviewModel) {
    this.mMediaOverviewModel = MediaOverviewModel;
  }

  @Override
  public void executeBindings() {
    synchronized(this) {
        // Clearing the mask makes hasPendingBindings false until the next invalidateAll.
        mDirtyFlags = 0;
    }
  }

  @Override
  public boolean onFieldChange(int localFieldId, Object object, int fieldId) {
    return false;
  }

  /* flag mapping
        flag 0 (0x1L): mediaOverviewModel
        flag 1 (0x2L): null
    flag mapping end*/
}
