/*
 * Concrete binding for the broadcast row: it maps four views by index, tracks a dirty bitmask
 * under the instance lock and, in executeBindings, hands the model's recipient to the avatar
 * extension. setBroadcastDetailModel and invalidateAll mark bits and request a rebind.
 * executeBindings snapshots and clears the mask, then updates the avatar when either bit is set.
 * The name text and the circle image are exposed as fields but receive nothing from the model
 * here.
 */
package org.velreno.securesms.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import org.msb.vatan.R;
import org.velreno.securesms.components.AvatarImageView;
import org.velreno.securesms.components.CircleColorImageView;
import org.velreno.securesms.recipients.Recipient;
import org.velreno.securesms.v2.extensions.AvatarImageViewKt;
import org.velreno.securesms.v2.scenes.broadcast.BroadcastDetailModel;

public class V2RowNewBroadcastItemBindingImpl extends V2RowNewBroadcastItemBinding {
  @Nullable
  public static final ViewDataBinding.IncludedLayouts sIncludes = null;

  /**
   * Slots 2 and 3 are found by id; slot 0 (root) and slot 1 (avatar) are found by binding tag,
   * which is why only those two get their tags cleared.
   */
  @Nullable
  public static final SparseIntArray sViewsWithIds = new SparseIntArray();

  static {
    sViewsWithIds.put(R.id.row_new_broadcast_delete_circle_color_imageview, 2);
    sViewsWithIds.put(R.id.row_new_broadcast_name_textview, 3);
  }

  @NonNull
  public final ConstraintLayout mboundView0;

  /**
   * All bits stay set until invalidateAll in the constructor narrows the mask to 0x2.
   */
  public long mDirtyFlags = -1L;

  public V2RowNewBroadcastItemBindingImpl(@Nullable DataBindingComponent bindingComponent,
      @NonNull View root) {
    // Four slots: root, avatar, circle image and name.
    this(bindingComponent, root, mapBindings(bindingComponent, root, 4, sIncludes, sViewsWithIds));
  }

  public V2RowNewBroadcastItemBindingImpl(DataBindingComponent bindingComponent, View root,
      Object[] bindings) {
    super(bindingComponent, root, 0, (AvatarImageView) bindings[1], (CircleColorImageView) bindings[2], (TextView) bindings[3]);
    this.mboundView0 = (ConstraintLayout) bindings[0];
    this.mboundView0.setTag(null);
    this.rowNewBroadcastAvatarAvatarImageView.setTag(null);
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
    synchronized(this) {
        if (mDirtyFlags != 0) {
            return true;
        }
    }
    return false;
  }

  @Override
  public boolean setVariable(int variableId, @Nullable Object variable)  {
    boolean variableSet = true;
    // 5 is the id also passed to notifyPropertyChanged for the model; any other id returns false.
    if (5 == variableId) {
      setBroadcastDetailModel((BroadcastDetailModel) variable);
    }
    else {
      variableSet = false;
    }
      return variableSet;
  }

  @Override
  public void setBroadcastDetailModel(@Nullable BroadcastDetailModel BroadcastDetailModel) {
    this.mBroadcastDetailModel = BroadcastDetailModel;
    // Setting the bit under the lock that executeBindings uses means a model set during a pass
    // keeps its bit for the next pass.
    synchronized(this) {
        mDirtyFlags |= 0x1L;
    }
    notifyPropertyChanged(5);
    super.requestRebind();
  }

  @Override
  public void executeBindings() {
    long dirtyFlags = 0;
    // Snapshot and clear under the lock; the view work then runs outside it.
    synchronized(this) {
        dirtyFlags = mDirtyFlags;
        mDirtyFlags = 0;
    }
    BroadcastDetailModel broadcastDetailModel = mBroadcastDetailModel;
    Recipient recipient = null;

    if ((dirtyFlags & 0x3L) != 0) {



        // A null model leaves recipient null, and that null still goes to the avatar extension
        // below.
        if (broadcastDetailModel != null) {
            // read broadcastDetailModel.recipient
            recipient = broadcastDetailModel.getRecipient();
        }
    }
    if ((dirtyFlags & 0x3L) != 0) {

        // Runs on either bit, so the first pass after construction always sets the avatar, even
        // before any model arrives.
        AvatarImageViewKt.setAvatarInNewBroadcastItem(this.rowNewBroadcastAvatarAvatarImageView, recipient);
    }
  }

  @Override
  public boolean onFieldChange(int localFieldId, Object object, int fieldId) {
    // With no observed fields, a change to the model's recipient causes no rebind; only a new
    // model or invalidateAll does.
    return false;
  }

  /* flag mapping
        flag 0 (0x1L): broadcastDetailModel
        flag 1 (0x2L): null
    flag mapping end*/
}
