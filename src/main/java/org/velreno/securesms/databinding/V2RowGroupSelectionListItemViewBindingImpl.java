/*
 * Shows one group selection row from its model. The checkbox takes the selected flag, the avatar
 * adapter takes the recipient, and the name text takes the recipient's short name.
 * setGroupSelectionListModel and invalidateAll each set a dirty bit and request a rebind.
 * executeBindings copies and clears the flags under the lock, then reads the model once and sets
 * all three views when either bit is set. Four views are mapped, three of them through the id
 * table.
 */
package org.velreno.securesms.databinding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.databinding.adapters.CompoundButtonBindingAdapter;
import androidx.databinding.adapters.TextViewBindingAdapter;

import org.msb.vatan.R;
import org.velreno.securesms.recipients.Recipient;
import org.velreno.securesms.v2.extensions.AvatarImageViewKt;
import org.velreno.securesms.v2.scenes.group_selection_list.GroupSelectionListModel;

/**
 * Binds a group selection row to its GroupSelectionListModel: the checkbox shows selected, the
 * avatar and name show the recipient. The row handles the tap, so the avatar is not clickable.
 * Dirty bits: 0x1 groupSelectionListModel, 0x2 full refresh.
 */
public class V2RowGroupSelectionListItemViewBindingImpl extends V2RowGroupSelectionListItemViewBinding {

    @Nullable
    public static final ViewDataBinding.IncludedLayouts sIncludes = null;
    @Nullable
    public static final SparseIntArray sViewsWithIds = new SparseIntArray();
    static {
        sViewsWithIds.put(R.id.v2_row_group_selection_checkbox, 1);
        sViewsWithIds.put(R.id.v2_row_group_selection_list_item_recipient_avatar_image_view, 2);
        sViewsWithIds.put(R.id.v2_row_group_selection_name, 3);
    }
    /**
     * -1 sets every bit, so pending work is reported until the constructor's invalidateAll and the
     * first pass.
     */
    public long mDirtyFlags = -1L;

    public V2RowGroupSelectionListItemViewBindingImpl(@Nullable DataBindingComponent component, @NonNull View view) {
        this(component, view, ViewDataBinding.mapBindings(component, view, 4, sIncludes, sViewsWithIds));
    }

    public V2RowGroupSelectionListItemViewBindingImpl(DataBindingComponent component, View view, Object[] bindings) {
        // Arguments run checkbox, container, avatar, name, which takes slots 1, 0, 2 and 3 in that
        // order.
        super(component, view, 0
            , (com.google.android.material.checkbox.MaterialCheckBox) bindings[1]
            , (androidx.constraintlayout.widget.ConstraintLayout) bindings[0]
            , (org.velreno.securesms.components.AvatarImageView) bindings[2]
            , (org.velreno.securesms.components.emoji.EmojiTextView) bindings[3]);
        // Only the container's tag is cleared here; the other three views are reached through the
        // id table.
        this.v2RowGroupSelectionContainer.setTag(null);
        setRootTag(view);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            // Replaces the flags with the full-refresh bit; 0x2 & 0x3 is nonzero, so the next pass
            // sets all three views.
            mDirtyFlags = 0x2L;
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
        boolean variableSet = true;
        // 23 is BR.groupSelectionListModel.
        if (23 == variableId) {
            // Null is accepted and leads, on the next pass, to an unchecked box, a null avatar
            // recipient and a null name.
            setGroupSelectionListModel((GroupSelectionListModel) variable);
        }
        else {
            variableSet = false;
        }
        return variableSet;
    }

    @Override
    public void setGroupSelectionListModel(@Nullable GroupSelectionListModel GroupSelectionListModel) {
        this.mGroupSelectionListModel = GroupSelectionListModel;
        synchronized (this) {
            // ORing with a pending 0x2 gives 0x3, which is still one pass.
            mDirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(23);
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
            // Snapshot and reset under the lock; a setter call during the pass sets a new bit and
            // schedules another pass.
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0L;
        }
        GroupSelectionListModel groupSelectionListModel = mGroupSelectionListModel;
        Recipient recipient = null;
        boolean selected = false;
        java.lang.String name = null;
        if ((dirtyFlags & 0x3L) != 0) {
            // With a null model the defaults stay: a null recipient and selected false.
            if (groupSelectionListModel != null) {
                // read groupSelectionListModel.recipient
                recipient = groupSelectionListModel.getRecipient();
                // read groupSelectionListModel.selected
                selected = groupSelectionListModel.getSelected();
            }
            // Also covers a model whose recipient is null, in which case the name stays null.
            if (recipient != null) {
                // read groupSelectionListModel.recipient.toShortString()
                name = recipient.toShortString();
            }
            // All three setters run on every pass that sees bit 0x1 or 0x2, so a new model never
            // leaves the previous model's check state or name behind.
            CompoundButtonBindingAdapter.setChecked(this.v2RowGroupSelectionCheckbox, selected);
            AvatarImageViewKt.setRecipientAvatarInNewChatItem(this.v2RowGroupSelectionListItemRecipientAvatarImageView, recipient);
            TextViewBindingAdapter.setText(this.v2RowGroupSelectionName, name);
        }
    }
}
