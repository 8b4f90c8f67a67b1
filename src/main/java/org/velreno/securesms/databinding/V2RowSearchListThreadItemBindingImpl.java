/*
 * Binds a ThreadResultModel to one search-result row for a conversation thread, writing its values
 * into the seventeen views mapped from the layout. Setting the model through setThreadResultModel
 * or setVariable marks a dirty bit and schedules a rebind. executeBindings then snapshots and
 * clears the bits under a lock, derives visibility flags from the model's ConversationListModel
 * and Recipient in a fixed chain, and writes the views in one batch. Bit 0x1 of mDirtyFlags means
 * the model changed and bit 0x2 a full rebind, while higher bits, set only on a local copy, record
 * which branch each decision took.
 */
package org.velreno.securesms.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import java.util.List;

import org.velreno.securesms.components.AlertView;
import org.velreno.securesms.components.AvatarImageView;
import org.velreno.securesms.components.DeliveryStatusView;
import org.velreno.securesms.components.emoji.EmojiTextView;
import org.velreno.securesms.components.typing.TypingIndicatorView;
import org.velreno.securesms.recipients.Recipient;
import org.velreno.securesms.v2.extensions.AlertViewKt;
import org.velreno.securesms.v2.extensions.AvatarImageViewKt;
import org.velreno.securesms.v2.extensions.DeliveryStatusViewKt;
import org.velreno.securesms.v2.extensions.EmojiTextViewKt;
import org.velreno.securesms.v2.extensions.ImageViewKt;
import org.velreno.securesms.v2.extensions.TextViewKt;
import org.velreno.securesms.v2.extensions.TypingIndicatorViewKt;
import org.velreno.securesms.v2.scenes.conversation_list.data.ConversationListModel;
import org.velreno.securesms.v2.scenes.search.ThreadResultModel;

public class V2RowSearchListThreadItemBindingImpl extends V2RowSearchListThreadItemBinding {

    /**
     * Both tables are null, so mapBindings resolves no included layouts and no views by id alone;
     * every view comes from its index in the bindings array.
     */
    @Nullable
    public static final ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    public static final SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        sViewsWithIds = null;
    }
    // dirty flag
    public long mDirtyFlags = 0xffffffffffffffffL;
    /**
     * Each mboundViewN field holds the view at index N of the bindings array; its role shows in
     * executeBindings, e.g. mboundView4 gets the recipient name and mboundView6 the delivery
     * status.
     */
    @NonNull
    public final EmojiTextView mboundView10;
    @NonNull
    public final LinearLayout mboundView11;
    @NonNull
    public final TypingIndicatorView mboundView12;
    @NonNull
    public final EmojiTextView mboundView13;
    @NonNull
    public final ImageView mboundView14;
    @NonNull
    public final ImageView mboundView15;
    @NonNull
    public final TextView mboundView16;
    @NonNull
    public final ImageView mboundView3;
    @NonNull
    public final EmojiTextView mboundView4;
    @NonNull
    public final TextView mboundView5;
    @NonNull
    public final DeliveryStatusView mboundView6;
    @NonNull
    public final AlertView mboundView7;
    @NonNull
    public final EmojiTextView mboundView8;

    /**
     * Asks mapBindings for exactly 17 views, indexes 0 through 16, which the second constructor
     * casts by position, so the casts depend on that order in the layout.
     */
    public V2RowSearchListThreadItemBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 17, sIncludes, sViewsWithIds));
    }
    public V2RowSearchListThreadItemBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Index 0 is the root FrameLayout, index 9 the media image, and the two avatars sit at
        // indexes 2 and 1. Zero local fields means no observable fields are tracked, which matches
        // onFieldChange always returning false.
        super(bindingComponent, root, 0
            , (ImageView) bindings[9]
            , (FrameLayout) bindings[0]
            , (AvatarImageView) bindings[2]
            , (AvatarImageView) bindings[1]
            );
        this.mboundView10 = (EmojiTextView) bindings[10];
        this.mboundView10.setTag(null);
        this.mboundView11 = (LinearLayout) bindings[11];
        this.mboundView11.setTag(null);
        this.mboundView12 = (TypingIndicatorView) bindings[12];
        this.mboundView12.setTag(null);
        this.mboundView13 = (EmojiTextView) bindings[13];
        this.mboundView13.setTag(null);
        this.mboundView14 = (ImageView) bindings[14];
        this.mboundView14.setTag(null);
        this.mboundView15 = (ImageView) bindings[15];
        this.mboundView15.setTag(null);
        this.mboundView16 = (TextView) bindings[16];
        this.mboundView16.setTag(null);
        this.mboundView3 = (ImageView) bindings[3];
        this.mboundView3.setTag(null);
        this.mboundView4 = (EmojiTextView) bindings[4];
        this.mboundView4.setTag(null);
        this.mboundView5 = (TextView) bindings[5];
        this.mboundView5.setTag(null);
        this.mboundView6 = (DeliveryStatusView) bindings[6];
        this.mboundView6.setTag(null);
        this.mboundView7 = (AlertView) bindings[7];
        this.mboundView7.setTag(null);
        this.mboundView8 = (EmojiTextView) bindings[8];
        this.mboundView8.setTag(null);
        this.v2RowConversationListItemMediaImage.setTag(null);
        this.v2RowSearchListThreadMainLayout.setTag(null);
        this.v2RowSearchListThreadRecipientAvatarImageView.setTag(null);
        this.v2RowSearchListThreadRecipientAvatarImageViewDuplicate.setTag(null);
        // Tags the root with this binding once the child tags are cleared. invalidateAll then
        // replaces the all-ones start value of mDirtyFlags with 0x2 and schedules the first full
        // bind.
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        // The lock guards mDirtyFlags against setters on other threads. Assigning rather than
        // OR-ing drops a pending 0x1 bit, which changes nothing because 0x2 alone passes every 0x3
        // test and also runs the 0x2-only step.
        synchronized(this) {
                mDirtyFlags = 0x2L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            // True whenever any bit is set, whether 0x1 from setThreadResultModel or 0x2 from
            // invalidateAll; executeBindings resets it to 0.
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        boolean variableSet = true;
        // Only variable id 62, the thread result model, is accepted; any other id leaves state
        // untouched and returns false. A null value passes the cast and clears the model.
        if (62 == variableId) {
            setThreadResultModel((ThreadResultModel) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    @Override
    public void setThreadResultModel(@Nullable ThreadResultModel ThreadResultModel) {
        // The field is written before the dirty bit is set and the rebind requested, so the
        // pending pass reads this model. A null model is allowed and binds every view with
        // defaults, e.g. subject visible and typing container gone.
        this.mThreadResultModel = ThreadResultModel;
        synchronized(this) {
            mDirtyFlags |= 0x1L;
        }
        // Observers of property 62 are told first; requestRebind then schedules executeBindings
        // instead of writing views here.
        notifyPropertyChanged(62);
        super.requestRebind();
    }

    @Override
    public boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // This binding observes no fields of the model, so changes made inside an existing
        // ThreadResultModel are not seen until the model is set again or invalidateAll runs.
        return false;
    }

    @Override
    public void executeBindings() {
        // The snapshot and reset happen under the lock, so a setter that runs while views are
        // being written marks the bits again and triggers another pass instead of being lost.
        long dirtyFlags = 0;
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        // Reading the field once keeps the whole pass on one model, even if a setter replaces it
        // meanwhile.
        ThreadResultModel threadResultModel = mThreadResultModel;
        // Each derived value starts as false, 0 or null, which is what the views receive when the
        // model or its nested objects are null; an int visibility left at 0 equals View.VISIBLE.
        String searchText = null;
        ConversationListModel conversationListModel = null;
        Recipient recipient = null;
        List<Recipient> typingRecipients = null;
        boolean outgoingWithoutCalls = false;
        int unreadCount = 0;
        boolean failed = false;
        boolean typing = false;
        boolean archived = false;
        boolean groupRecipient = false;
        boolean blocked = false;
        boolean notGroupRecipient = false;
        boolean hasUnread = false;
        int failedAlertVisibility = 0;
        int subjectVisibility = 0;
        int typingContainerVisibility = 0;
        int archivedVisibility = 0;
        boolean showOnline = false;
        boolean hideUnreadIndicator = false;
        boolean showMuteBlockIcon = false;
        boolean hideSenderName = false;
        boolean incomingOrTyping = false;
        boolean notDisplayable = false;
        int senderNameVisibility = 0;
        int muteBlockIconVisibility = 0;
        int unreadIndicatorVisibility = 0;
        boolean showOnlineIndicator = false;
        boolean hideMediaImage = false;
        boolean hideForCall = false;
        int onlineIndicatorVisibility = 0;
        int mediaImageVisibility = 0;
        boolean hideForVerification = false;
        boolean hideForDeletion = false;
        boolean hideDeliveryStatus = false;
        int deliveryStatusVisibility = 0;

        // Bit 0x1 or 0x2 gates every model read, and all derived values are rebuilt from scratch
        // on each such pass.
        if ((dirtyFlags & 0x3L) != 0) {
            if (threadResultModel != null) {
                // read threadResultModel.searchText
                searchText = threadResultModel.getSearchText();
                // read threadResultModel.conversationListModel
                conversationListModel = threadResultModel.getConversationListModel();
            }
            // With no ConversationListModel the thread counts as not typing, not failed and not
            // archived, with zero unread and no recipient.
            if (conversationListModel != null) {
                outgoingWithoutCalls = conversationListModel.isOutgoingWithoutCalls();
                unreadCount = conversationListModel.getUnreadCount();
                failed = conversationListModel.isFailed();
                typingRecipients = conversationListModel.getTypingRecipients();
                typing = conversationListModel.getTyping();
                archived = conversationListModel.getArchived();
                recipient = conversationListModel.getRecipient();
            }

            // Each branch like this ORs one of two marker bits into the local copy only, never
            // into mDirtyFlags. Later steps test the marker to learn which branch ran, e.g.
            // 0x1000000 means the thread is not outgoing-without-calls.
            if((dirtyFlags & 0x3L) != 0) {
                if(outgoingWithoutCalls) {
                        dirtyFlags |= 0x2000000L;
                }
                else {
                        dirtyFlags |= 0x1000000L;
                }
            }
            if((dirtyFlags & 0x3L) != 0) {
                if(failed) {
                        dirtyFlags |= 0x2000000000L;
                }
                else {
                        dirtyFlags |= 0x1000000000L;
                }
            }
            if((dirtyFlags & 0x3L) != 0) {
                if(typing) {
                        // When typing, the not-typing bit 0x10 and the sender-name and outgoing
                        // markers stay clear, so those model reads are skipped and the typing
                        // overrides further down decide instead.
                        dirtyFlags |= 0x8808008020L;
                }
                else {
                        dirtyFlags |= 0x4404004010L;
                }
            }
            if((dirtyFlags & 0x3L) != 0) {
                if(archived) {
                        dirtyFlags |= 0x20000L;
                }
                else {
                        dirtyFlags |= 0x10000L;
                }
            }

            // hasUnread is only passed to setRecipientNameInConversationList; a count of 3 gives
            // true, and 0 or a negative count gives false.
            hasUnread = unreadCount > 0;
            // Subject and typing container use opposite mappings of typing, so exactly one of them
            // shows.
            failedAlertVisibility = failed ? View.VISIBLE : View.GONE;
            subjectVisibility = typing ? View.GONE : View.VISIBLE;
            typingContainerVisibility = typing ? View.VISIBLE : View.GONE;
            archivedVisibility = archived ? View.VISIBLE : View.GONE;
            // A missing recipient counts as unblocked and not a group, so notGroupRecipient
            // defaults to true and the online check below relies on its own null test.
            if (recipient != null) {
                groupRecipient = recipient.isGroupRecipient();
                blocked = recipient.isBlocked();
            }
            if((dirtyFlags & 0x3L) != 0) {
                if(blocked) {
                        dirtyFlags |= 0x80L;
                }
                else {
                        dirtyFlags |= 0x40L;
                }
            }

            notGroupRecipient = !groupRecipient;
            if((dirtyFlags & 0x3L) != 0) {
                if(notGroupRecipient) {
                        dirtyFlags |= 0x200000000000L;
                }
                else {
                        dirtyFlags |= 0x100000000000L;
                }
            }
        }
        // online state only applies to non-group recipients
        if ((dirtyFlags & 0x200000000000L) != 0 && recipient != null) {
            showOnline = recipient.isOnline();
        }
        // Zero unread hides the indicator only when the thread is not outgoing-without-calls; that
        // case is hidden regardless a few steps below. So the indicator shows only for such a
        // thread with unreadCount above 0, e.g. 2.
        if ((dirtyFlags & 0x1000000L) != 0 && unreadCount == 0) {
            hideUnreadIndicator = true;
        }
        // a blocked recipient always shows the icon, otherwise only when muted
        if ((dirtyFlags & 0x40L) != 0 && recipient != null) {
            showMuteBlockIcon = recipient.isMuted();
        }
        // Reached only when not typing, since all three marker bits come from the not-typing
        // branch.
        if ((dirtyFlags & 0x404000010L) != 0) {
            if (threadResultModel != null) {
                conversationListModel = threadResultModel.getConversationListModel();
            }
            if ((dirtyFlags & 0x400000000L) != 0) {
                // The sender name is hidden when the model gives no name; a null model also counts
                // as no name.
                hideSenderName = (conversationListModel != null ? conversationListModel.getSenderName() : null) == null;
            }
            if ((dirtyFlags & 0x4000000L) != 0) {
                // A null model counts as not outgoing, which makes incomingOrTyping true.
                incomingOrTyping = !(conversationListModel != null ? conversationListModel.isOutgoing() : false);
            }
            // Content that is not displayable sets marker 0x20000000000, which hands the
            // media-image decision to the call check below.
            if ((dirtyFlags & 0x10L) != 0) {
                boolean displayableContentType = false;
                if (conversationListModel != null) {
                    displayableContentType = conversationListModel.isDisplayableContentType();
                }
                notDisplayable = !displayableContentType;
                if(notDisplayable) {
                        dirtyFlags |= 0x20000000000L;
                }
                else {
                        dirtyFlags |= 0x10000000000L;
                }
            }
        }
        // Overrides after the marker reads: blocked forces the icon on, outgoing-without-calls
        // forces the unread indicator off, typing forces incomingOrTyping and a hidden sender
        // name, and a group recipient turns online state off.
        if ((dirtyFlags & 0x3L) != 0) {
            if (blocked) {
                showMuteBlockIcon = true;
            }
            if (outgoingWithoutCalls) {
                hideUnreadIndicator = true;
            }
            if (typing) {
                incomingOrTyping = true;
            }
            if (typing) {
                hideSenderName = true;
            }
            if (!notGroupRecipient) {
                showOnline = false;
            }
            if((dirtyFlags & 0x3L) != 0) {
                if(showMuteBlockIcon) {
                        dirtyFlags |= 0x200L;
                }
                else {
                        dirtyFlags |= 0x100L;
                }
            }
            if((dirtyFlags & 0x3L) != 0) {
                if(hideUnreadIndicator) {
                        dirtyFlags |= 0x80000000L;
                }
                else {
                        dirtyFlags |= 0x40000000L;
                }
            }
            if((dirtyFlags & 0x3L) != 0) {
                if(incomingOrTyping) {
                        dirtyFlags |= 0x800L;
                }
                else {
                        dirtyFlags |= 0x400L;
                }
            }
            if((dirtyFlags & 0x3L) != 0) {
                if(hideSenderName) {
                        dirtyFlags |= 0x8L;
                }
                else {
                        dirtyFlags |= 0x4L;
                }
            }
            if((dirtyFlags & 0x3L) != 0) {
                if(showOnline) {
                        dirtyFlags |= 0x20000000L;
                }
                else {
                        dirtyFlags |= 0x10000000L;
                }
            }
            // Visibilities are fixed here before the next chain reads the flags; e.g. a muted,
            // unblocked recipient gives muteBlockIconVisibility VISIBLE.
            senderNameVisibility = hideSenderName ? View.GONE : View.VISIBLE;
            muteBlockIconVisibility = showMuteBlockIcon ? View.VISIBLE : View.GONE;
            unreadIndicatorVisibility = hideUnreadIndicator ? View.GONE : View.VISIBLE;
        }
        if ((dirtyFlags & 0x20000000L) != 0) {
            // The online dot also stays off when recipient.isSelf() is true, so it shows only for
            // a non-group, online recipient that is not self.
            showOnlineIndicator = !(recipient != null ? recipient.isSelf() : false);
        }
        if ((dirtyFlags & 0x20000000000L) != 0) {
            // For non-displayable content the media image is hidden unless the thread is a call.
            hideMediaImage = !(conversationListModel != null ? conversationListModel.isCall() : false);
        }
        if ((dirtyFlags & 0x400L) != 0 && conversationListModel != null) {
            // Only outgoing, non-typing threads consult isOutgoingCall; incoming or typing threads
            // are forced to true right after.
            hideForCall = conversationListModel.isOutgoingCall();
        }
        if ((dirtyFlags & 0x3L) != 0) {
            if (incomingOrTyping) {
                hideForCall = true;
            }
            if (!showOnline) {
                showOnlineIndicator = false;
            }
            if((dirtyFlags & 0x3L) != 0) {
                if(hideForCall) {
                        dirtyFlags |= 0x200000000L;
                }
                else {
                        dirtyFlags |= 0x100000000L;
                }
            }
            if((dirtyFlags & 0x3L) != 0) {
                if(showOnlineIndicator) {
                        dirtyFlags |= 0x2000L;
                }
                else {
                        dirtyFlags |= 0x1000L;
                }
            }
            onlineIndicatorVisibility = showOnlineIndicator ? View.VISIBLE : View.GONE;
        }
        // Clears the flag unless the not-displayable path ran, so only that path or typing can
        // hide the image. E.g. a displayable, non-typing thread shows it, and any typing thread
        // gets GONE.
        if ((dirtyFlags & 0x10L) == 0 || !notDisplayable) {
            hideMediaImage = false;
        }
        if ((dirtyFlags & 0x3L) != 0) {
            if (typing) {
                hideMediaImage = true;
            }
            if((dirtyFlags & 0x3L) != 0) {
                if(hideMediaImage) {
                        dirtyFlags |= 0x80000000000L;
                }
                else {
                        dirtyFlags |= 0x40000000000L;
                }
            }
            mediaImageVisibility = hideMediaImage ? View.GONE : View.VISIBLE;
        }
        // Three checks chain so each one reads the model only when the previous one did not
        // already hide: outgoing call, then verification status change, then deleted message. Any
        // of them, or a failed thread, hides the delivery status.
        if ((dirtyFlags & 0x100000000L) != 0 && conversationListModel != null) {
            hideForVerification = conversationListModel.isVerificationStatusChange();
        }
        if ((dirtyFlags & 0x3L) != 0) {
            if (hideForCall) {
                hideForVerification = true;
            }
            if((dirtyFlags & 0x3L) != 0) {
                if(hideForVerification) {
                        dirtyFlags |= 0x800000L;
                }
                else {
                        dirtyFlags |= 0x400000L;
                }
            }
        }
        if ((dirtyFlags & 0x400000L) != 0 && conversationListModel != null) {
            hideForDeletion = conversationListModel.isMessageDeleted();
        }
        if ((dirtyFlags & 0x3L) != 0) {
            if (hideForVerification) {
                hideForDeletion = true;
            }
            if((dirtyFlags & 0x3L) != 0) {
                if(hideForDeletion) {
                        dirtyFlags |= 0x80000L;
                }
                else {
                        dirtyFlags |= 0x40000L;
                }
            }
        }
        if ((dirtyFlags & 0x3L) != 0) {
            // Worked case: an outgoing, non-typing text that is not a call, verification change or
            // deletion and has not failed leaves every flag false, so the delivery status is
            // VISIBLE. The same message marked failed hides it and shows the failed alert instead.
            hideDeliveryStatus = hideForDeletion ? true : failed;
            if((dirtyFlags & 0x3L) != 0) {
                if(hideDeliveryStatus) {
                        dirtyFlags |= 0x200000L;
                }
                else {
                        dirtyFlags |= 0x100000L;
                }
            }
            deliveryStatusVisibility = hideDeliveryStatus ? View.GONE : View.VISIBLE;
        }
        // batch finished
        if ((dirtyFlags & 0x3L) != 0) {
            // Each view first gets its visibility and then its content from the extension helpers,
            // all from this single snapshot; the root layout at index 0 is not written.
            this.mboundView10.setVisibility(subjectVisibility);
            EmojiTextViewKt.setSubjectInConversationList(this.mboundView10, conversationListModel);
            this.mboundView11.setVisibility(typingContainerVisibility);
            TypingIndicatorViewKt.isShowingTypingAnimation(this.mboundView12, typing);
            EmojiTextViewKt.setTypingRecipientsInConversationList(this.mboundView13, recipient, typingRecipients);
            this.mboundView14.setVisibility(muteBlockIconVisibility);
            ImageViewKt.setRecipientMuteBlockIconInConversationList(this.mboundView14, recipient);
            this.mboundView15.setVisibility(unreadIndicatorVisibility);
            ImageViewKt.setUnreadIndicatorInConversationList(this.mboundView15, conversationListModel);
            this.mboundView16.setVisibility(archivedVisibility);
            this.mboundView3.setVisibility(onlineIndicatorVisibility);
            // searchText is used only here, passed with the name, and the last argument is null.
            EmojiTextViewKt.setRecipientNameInConversationList(this.mboundView4, recipient, searchText, hasUnread, null);
            TextViewKt.setDateInConversationList(this.mboundView5, conversationListModel);
            this.mboundView6.setVisibility(deliveryStatusVisibility);
            DeliveryStatusViewKt.setDeliveryStatusInConversationList(this.mboundView6, conversationListModel);
            this.mboundView7.setVisibility(failedAlertVisibility);
            AlertViewKt.isShowingFailedAlert(this.mboundView7, failed);
            this.mboundView8.setVisibility(senderNameVisibility);
            EmojiTextViewKt.setSenderNameInConversationLogList(this.mboundView8, conversationListModel);
            this.v2RowConversationListItemMediaImage.setVisibility(mediaImageVisibility);
            AvatarImageViewKt.setRecipientAvatarInConversationList(this.v2RowSearchListThreadRecipientAvatarImageView, recipient);
            // Both avatars receive the same recipient; only the duplicate is made non-clickable
            // below.
            AvatarImageViewKt.setRecipientAvatarInConversationList(this.v2RowSearchListThreadRecipientAvatarImageViewDuplicate, recipient);
        }
        if ((dirtyFlags & 0x2L) != 0) {
            // Runs only when bit 0x2 is set, i.e. after invalidateAll such as the constructor's
            // first bind, not when only the model changes.
            AvatarImageViewKt.setIsClickableInConversationList(this.v2RowSearchListThreadRecipientAvatarImageViewDuplicate, false);
        }
    }
}
