/*
 * Binds one CallLogListModel to a call-log list row, mapping model state onto many views in a
 * single pass. setCallLogListModel stores the model, sets dirty bit 0x1 and requests a rebind;
 * invalidateAll sets bit 0x2. executeBindings takes a snapshot of the flags under the lock and
 * clears them. It then reads the model's fields, derives visibilities, a line limit, a rotation
 * and a count label, and applies them together. Expansion state drives the panel, the title line
 * limit and the chevron, while the count drives the group label; a null model leaves the collapsed
 * defaults.
 */
package org.velreno.securesms.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.ViewDataBinding;

import org.msb.vatan.R;

public class V2RowCallLogListItemViewBindingImpl extends V2RowCallLogListItemViewBinding {

    /**
     * No included sub-layouts are passed to mapBindings.
     */
    @Nullable
    public static final ViewDataBinding.IncludedLayouts sIncludes = null;
    /**
     * These five views carry no binding expressions, so they are found by ID and placed in slots
     * 10 to 14 rather than by tag.
     */
    @Nullable
    public static final android.util.SparseIntArray sViewsWithIds = new android.util.SparseIntArray();
    static {
        sViewsWithIds.put(R.id.v2_row_call_log_list_item_main_layout, 10);
        sViewsWithIds.put(R.id.v2_row_call_log_list_item_contact_avatar, 11);
        sViewsWithIds.put(R.id.v2_row_call_log_list_item_panel_call, 12);
        sViewsWithIds.put(R.id.v2_row_call_log_list_item_panel_video, 13);
        // The info button takes slot 14 and the video button slot 13; the constructor below passes
        // them in that swapped order to match the base parameters.
        sViewsWithIds.put(R.id.v2_row_call_log_list_item_panel_info, 14);
    }
    /**
     * Root card view taken from slot 0.
     */
    @NonNull
    public final com.google.android.material.card.MaterialCardView mboundView0;
    /**
     * Inner layout in slot 1 that receives the selected-state background.
     */
    @NonNull
    public final android.widget.LinearLayout mboundView1;

    public V2RowCallLogListItemViewBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // The fifteen slots hold indices 0 to 14, matching the highest ID-mapped slot.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 15, sIncludes, sViewsWithIds));
    }
    public V2RowCallLogListItemViewBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Slot-to-parameter mapping, in base-constructor order: date 7, group count 6, type image
        // 5, caller 3, caller title 4, chevron 8, avatar 11, duplicate avatar 2, expand panel 9,
        // main layout 10, call 12, info 14, video 13.
        super(bindingComponent, root, 0
            , (android.widget.TextView) bindings[7]
            , (android.widget.TextView) bindings[6]
            , (android.widget.ImageView) bindings[5]
            , (org.velreno.securesms.components.FromTextView) bindings[3]
            , (android.widget.TextView) bindings[4]
            , (android.widget.ImageView) bindings[8]
            , (org.velreno.securesms.components.AvatarImageView) bindings[11]
            , (org.velreno.securesms.components.AvatarImageView) bindings[2]
            , (android.widget.LinearLayout) bindings[9]
            , (android.widget.FrameLayout) bindings[10]
            , (android.widget.ImageView) bindings[12]
            , (android.widget.ImageView) bindings[14]
            , (android.widget.ImageView) bindings[13]
            );
        this.mboundView0 = (com.google.android.material.card.MaterialCardView) bindings[0];
        // Tags are cleared only on views found through tags in slots 0 to 9; the ID-mapped slots
        // 10 to 14 are left alone.
        this.mboundView0.setTag(null);
        this.mboundView1 = (android.widget.LinearLayout) bindings[1];
        this.mboundView1.setTag(null);
        this.v2RowCallLogListItemCallDateText.setTag(null);
        this.v2RowCallLogListItemCallGroupCountText.setTag(null);
        this.v2RowCallLogListItemCallTypeImage.setTag(null);
        this.v2RowCallLogListItemCallerText.setTag(null);
        this.v2RowCallLogListItemCallerTitleText.setTag(null);
        this.v2RowCallLogListItemChevron.setTag(null);
        this.v2RowCallLogListItemContactAvatarDuplicate.setTag(null);
        this.v2RowCallLogListItemExpandPanel.setTag(null);
        setRootTag(root);
        // Starts the first full pass so a row shows collapsed defaults even before a model is set.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Replaces all bits with the full-refresh bit rather than OR-ing it in.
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
        // 11 is the callLogListModel variable ID; any other ID is rejected with false.
        if (11 == variableId) {
            setCallLogListModel((org.velreno.securesms.v2.scenes.call_log.data.CallLogListModel) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    @Override
    public void setCallLogListModel(@Nullable org.velreno.securesms.v2.scenes.call_log.data.CallLogListModel CallLogListModel) {
        this.mCallLogListModel = CallLogListModel;
        synchronized(this) {
            // Marks only the model bit; executeBindings treats it the same as a full refresh
            // because both bits fall under mask 0x3.
            mDirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(11);
        super.requestRebind();
    }

    @Override
    public boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // No observable fields are tracked, so this never requests a rebind.
        return false;
    }

    @Override
    public void executeBindings() {
        long dirtyFlags = 0;
        // Atomic snapshot and clear, so a model set during binding is picked up on the next pass.
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        // These defaults apply when the model is null: not expanded, count 0 and not selected,
        // with null recipient, group list and group name.
        long callLogListModelCallCreatedAt = 0;
        org.velreno.securesms.recipients.Recipient callLogListModelRecipient = null;
        java.util.List<org.velreno.securesms.recipients.Recipient> callLogListModelGroupRecipients = null;
        boolean callLogListModelIsExpanded = false;
        org.velreno.securesms.v2.scenes.call_log.data.CallLogListModel callLogListModel = mCallLogListModel;
        int androidxDatabindingViewDataBindingSafeUnboxCallLogListModelIsExpandedIViewVISIBLEIViewGONE = 0;
        int androidxDatabindingViewDataBindingSafeUnboxCallLogListModelIsExpandedI201 = 0;
        java.lang.String callLogListModelGroupName = null;
        int callLogListModelCount = 0;
        boolean callLogListModelCountGreaterThanOne = false;
        java.lang.String callLogListModelCountText = null;
        float androidxDatabindingViewDataBindingSafeUnboxCallLogListModelIsExpandedF1800F = 0;
        int callLogListModelCountGreaterThanOneViewVISIBLEViewGONE = 0;
        boolean callLogListModelSelected = false;

        if ((dirtyFlags & 0x3L) != 0) {



                // Every model getter is read exactly once here, and the derived values below are
                // computed only from these locals.
                if (callLogListModel != null) {
                    // read callLogListModel.callCreatedAt
                    callLogListModelCallCreatedAt = callLogListModel.getCallCreatedAt();
                    // read callLogListModel.recipient
                    callLogListModelRecipient = callLogListModel.getRecipient();
                    // read callLogListModel.groupRecipients
                    callLogListModelGroupRecipients = callLogListModel.getGroupRecipients();
                    // read callLogListModel.isExpanded
                    callLogListModelIsExpanded = callLogListModel.isExpanded();
                    // read callLogListModel.selected
                    callLogListModelSelected = callLogListModel.getSelected();
                    // read callLogListModel.groupName
                    callLogListModelGroupName = callLogListModel.getGroupName();
                    // read callLogListModel.count
                    callLogListModelCount = callLogListModel.getCount();
                }
            // Records which branch each expansion ternary took in the local flag copy; mDirtyFlags
            // is not changed.
            if((dirtyFlags & 0x3L) != 0) {
                if(callLogListModelIsExpanded) {
                        dirtyFlags |= 0x20L;
                        dirtyFlags |= 0x80L;
                        dirtyFlags |= 0x200L;
                }
                else {
                        dirtyFlags |= 0x10L;
                        dirtyFlags |= 0x40L;
                        dirtyFlags |= 0x100L;
                }
            }


                // read androidx.databinding.ViewDataBinding.safeUnbox(callLogListModel.isExpanded) ? View.VISIBLE : View.GONE
                androidxDatabindingViewDataBindingSafeUnboxCallLogListModelIsExpandedIViewVISIBLEIViewGONE = ((androidx.databinding.ViewDataBinding.safeUnbox(callLogListModelIsExpanded)) ? (android.view.View.VISIBLE) : (android.view.View.GONE));
                // read androidx.databinding.ViewDataBinding.safeUnbox(callLogListModel.isExpanded) ? 20 : 1
                androidxDatabindingViewDataBindingSafeUnboxCallLogListModelIsExpandedI201 = ((androidx.databinding.ViewDataBinding.safeUnbox(callLogListModelIsExpanded)) ? (20) : (1));
                // read androidx.databinding.ViewDataBinding.safeUnbox(callLogListModel.isExpanded) ? 180F : 0F
                androidxDatabindingViewDataBindingSafeUnboxCallLogListModelIsExpandedF1800F = ((androidx.databinding.ViewDataBinding.safeUnbox(callLogListModelIsExpanded)) ? (180F) : (0F));
                // read callLogListModel.count > 1
                callLogListModelCountGreaterThanOne = (callLogListModelCount) > (1);
                // read ("(" + String.valueOf(callLogListModel.count)) + ")"
                callLogListModelCountText = (("(") + (java.lang.String.valueOf(callLogListModelCount))) + (")");
            if((dirtyFlags & 0x3L) != 0) {
                if(callLogListModelCountGreaterThanOne) {
                        dirtyFlags |= 0x8L;
                }
                else {
                        dirtyFlags |= 0x4L;
                }
            }


                // read callLogListModel.count > 1 ? View.VISIBLE : View.GONE
                callLogListModelCountGreaterThanOneViewVISIBLEViewGONE = ((callLogListModelCountGreaterThanOne) ? (android.view.View.VISIBLE) : (android.view.View.GONE));
        }
        // Applies all derived values together; each setter still runs when the model is null,
        // receiving defaults or null.
        if ((dirtyFlags & 0x3L) != 0) {

            // The selected background goes on the inner layout from slot 1, not on the card root.
            org.velreno.securesms.v2.extensions.TextViewKt.setSelectedBackgroundInCallLogList(this.mboundView1, callLogListModelSelected);
            org.velreno.securesms.v2.extensions.TextViewKt.setDateInCallLogList(this.v2RowCallLogListItemCallDateText, callLogListModelCallCreatedAt);
            this.v2RowCallLogListItemCallGroupCountText.setVisibility(callLogListModelCountGreaterThanOneViewVISIBLEViewGONE);
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.v2RowCallLogListItemCallGroupCountText, callLogListModelCountText);
            org.velreno.securesms.v2.extensions.ImageViewKt.setCallTypeImageInCallLogList(this.v2RowCallLogListItemCallTypeImage, callLogListModel);
            // The caller text gets two setters: the colour from the whole model, then the name
            // from the recipient, the group recipients and the group name.
            org.velreno.securesms.v2.extensions.TextViewKt.setCallerTextColorInCallLogList(this.v2RowCallLogListItemCallerText, callLogListModel);
            org.velreno.securesms.v2.extensions.EmojiTextViewKt.setRecipientNameInCallLogList(this.v2RowCallLogListItemCallerText, callLogListModelRecipient, callLogListModelGroupRecipients, callLogListModelGroupName);
            // The title's line limit is set before its text, so the text is laid out with 20 lines
            // when expanded and 1 when collapsed.
            this.v2RowCallLogListItemCallerTitleText.setMaxLines(androidxDatabindingViewDataBindingSafeUnboxCallLogListModelIsExpandedI201);
            org.velreno.securesms.v2.extensions.TextViewKt.setCallerTitleInCallLogList(this.v2RowCallLogListItemCallerTitleText, callLogListModel);
            // The duplicate avatar's clickability depends only on the group recipient list, which
            // may be null.
            org.velreno.securesms.v2.extensions.AvatarImageViewKt.setIsClickableInCallLog(this.v2RowCallLogListItemContactAvatarDuplicate, callLogListModelGroupRecipients);
            this.v2RowCallLogListItemExpandPanel.setVisibility(androidxDatabindingViewDataBindingSafeUnboxCallLogListModelIsExpandedIViewVISIBLEIViewGONE);
            // View.setRotation exists from API level 11, so on older builds the chevron keeps its
            // layout rotation.
            if(getBuildSdkInt() >= 11) {
                this.v2RowCallLogListItemChevron.setRotation(androidxDatabindingViewDataBindingSafeUnboxCallLogListModelIsExpandedF1800F);
            }
        }
    }
    // dirty flag
    public  long mDirtyFlags = 0xffffffffffffffffL;
    /* flag mapping
        flag 0 (0x1L): callLogListModel
        flag 1 (0x2L): null
        flag 2 (0x4L): callLogListModel.count > 1 ? View.VISIBLE : View.GONE
        flag 3 (0x8L): callLogListModel.count > 1 ? View.VISIBLE : View.GONE
        flags 4-9 (0x10L-0x200L): ternaries on callLogListModel.isExpanded
    flag mapping end*/
}
