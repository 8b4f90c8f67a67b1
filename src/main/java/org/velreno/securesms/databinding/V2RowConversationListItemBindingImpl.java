/*
 * Binds one conversation-list row to a ConversationListModel. setConversationListItem stores the
 * model, marks bit 0x1 dirty and requests a rebind, while invalidateAll marks bit 0x2.
 * executeBindings later takes and clears those flags under the object lock, reads the model and
 * its Recipient, and works out the visibilities for the subject, typing row, mute/block icon,
 * online indicator, media image, delivery status, failed alert, sender name, selection and
 * archived markers. Higher dirty bits are set inside executeBindings only to record which branch
 * each condition took, so later model reads are skipped when an earlier result already decides the
 * outcome. Every view update then runs in one block after all values are worked out.
 */
package org.velreno.securesms.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.google.android.material.card.MaterialCardView;

import java.util.List;

import org.msb.vatan.R;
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

public class V2RowConversationListItemBindingImpl extends V2RowConversationListItemBinding   {

    /**
     * No included layouts, so mapBindings resolves only views inside this row's own layout.
     */
    public static final ViewDataBinding.IncludedLayouts sIncludes = null;
    public static final SparseIntArray sViewsWithIds;
    static {
        // A view that has an id but no bound expression is looked up by id; the main layout id
        // maps to slot 18 of the bindings array, which the constructor passes to the base class as
        // a FrameLayout.
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.v2_row_conversation_list_item_main_layout, 18);
    }
    // views
    public final MaterialCardView mboundView0;
    /**
     * Each mboundViewN holds bindings[N], a view with bound expressions that the base class does
     * not expose by name.
     */
    public final View mboundView1;
    public final EmojiTextView mboundView11;
    public final LinearLayout mboundView12;
    public final TypingIndicatorView mboundView13;
    public final EmojiTextView mboundView14;
    public final ImageView mboundView15;
    public final ImageView mboundView16;
    public final TextView mboundView17;
    public final ImageView mboundView4;
    public final EmojiTextView mboundView5;
    public final TextView mboundView6;
    public final DeliveryStatusView mboundView7;
    public final AlertView mboundView8;
    public final EmojiTextView mboundView9;

    public V2RowConversationListItemBindingImpl(DataBindingComponent bindingComponent, View root) {
        // 19 is the size of the bindings array, covering slots 0 through 18 that the other
        // constructor reads.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 19, sIncludes, sViewsWithIds));
    }
    public V2RowConversationListItemBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // 0 local observable fields, which matches onFieldChange never reporting a change; slots
        // 18, 10, 3 and 2 go to the base class fields and the remaining slots are kept here.
        super(bindingComponent, root, 0
            , (FrameLayout) bindings[18]
            , (ImageView) bindings[10]
            , (AvatarImageView) bindings[3]
            , (AvatarImageView) bindings[2]
            );
        this.mboundView0 = (MaterialCardView) bindings[0];
        // The tag is cleared only after mapBindings has located the view; slot 18 is found by id,
        // so no tag is cleared for it.
        this.mboundView0.setTag(null);
        this.mboundView1 = (View) bindings[1];
        this.mboundView1.setTag(null);
        this.mboundView11 = (EmojiTextView) bindings[11];
        this.mboundView11.setTag(null);
        this.mboundView12 = (LinearLayout) bindings[12];
        this.mboundView12.setTag(null);
        this.mboundView13 = (TypingIndicatorView) bindings[13];
        this.mboundView13.setTag(null);
        this.mboundView14 = (EmojiTextView) bindings[14];
        this.mboundView14.setTag(null);
        this.mboundView15 = (ImageView) bindings[15];
        this.mboundView15.setTag(null);
        this.mboundView16 = (ImageView) bindings[16];
        this.mboundView16.setTag(null);
        this.mboundView17 = (TextView) bindings[17];
        this.mboundView17.setTag(null);
        this.mboundView4 = (ImageView) bindings[4];
        this.mboundView4.setTag(null);
        this.mboundView5 = (EmojiTextView) bindings[5];
        this.mboundView5.setTag(null);
        this.mboundView6 = (TextView) bindings[6];
        this.mboundView6.setTag(null);
        this.mboundView7 = (DeliveryStatusView) bindings[7];
        this.mboundView7.setTag(null);
        this.mboundView8 = (AlertView) bindings[8];
        this.mboundView8.setTag(null);
        this.mboundView9 = (EmojiTextView) bindings[9];
        this.mboundView9.setTag(null);
        this.v2RowConversationListItemMediaImage.setTag(null);
        this.v2RowConversationListItemRecipientAvatarImageView.setTag(null);
        this.v2RowConversationListItemRecipientAvatarImageViewDuplicate.setTag(null);
        // setRootTag ties the root view to this binding. invalidateAll then replaces the all-ones
        // starting value of mDirtyFlags with 0x2, so the first executeBindings runs every view
        // update, including the one-time avatar click setting at the end.
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Assigning rather than OR-ing drops every other pending bit, so only 0x2 remains;
                // a model set afterwards adds 0x1.
                mDirtyFlags = 0x2L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            // Any bit left in mDirtyFlags means executeBindings has not yet consumed a change.
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public void setConversationListItem(ConversationListModel ConversationListItem) {
        // The field is written outside the lock and only the flag update is synchronized;
        // executeBindings reads the field after it has taken the flags.
        this.mConversationListItem = ConversationListItem;
        synchronized(this) {
            mDirtyFlags |= 0x1L;
        }
        // 14 is the variable id for conversationListItem, the same id that setVariable accepts.
        notifyPropertyChanged(14);
        super.requestRebind();
    }

    @Override
    public boolean setVariable(int variableId, Object variable)  {
        boolean variableSet = true;
        // Only id 14 is handled. Any other id returns false so a caller can tell the variable does
        // not belong to this layout, and a value that is not a ConversationListModel fails the
        // cast.
        if (14 == variableId) {
            setConversationListItem((ConversationListModel) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    @Override
    public boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // No observable fields are registered, so a field change never triggers a rebind here.
        return false;
    }

    @Override
    public void executeBindings() {
        long dirtyFlags = 0;
        synchronized(this) {
            // Copying and zeroing the flags under the lock means a setter that runs during binding
            // marks a fresh bit and schedules another pass instead of being lost.
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        ConversationListModel conversationListItem = mConversationListItem;
        boolean conversationListItemTyping;
        boolean conversationListItemIsFailed;
        int subjectVisibility;
        boolean recipientIsBlocked;
        boolean notGroupRecipient;
        int failedVisibility;
        int selectedVisibility;
        int archivedVisibility;
        Recipient conversationListItemRecipient;
        boolean hasUnreadMessages;
        List<Recipient> conversationListItemGetTypingRecipients;
        int typingVisibility;

        // Bits 0x1 and 0x2 are the only inputs. Every bit set inside this method records a branch
        // result that gates a check further down.
        if ((dirtyFlags & 0x3L) != 0) {
                boolean conversationListItemSelected;
                boolean conversationListItemArchived;
                int conversationListItemUnreadCount;

                // With a null model every flag reads false, the unread count reads 0, and the
                // recipient and typing list are null, so the row binds as an idle item; the view
                // setters below still receive the null model.
                if (conversationListItem != null) {
                    // read conversationListItem.typing
                    conversationListItemTyping = conversationListItem.getTyping();
                    // read conversationListItem.failed
                    conversationListItemIsFailed = conversationListItem.isFailed();
                    // read conversationListItem.selected
                    conversationListItemSelected = conversationListItem.getSelected();
                    // read conversationListItem.archived
                    conversationListItemArchived = conversationListItem.getArchived();
                    // read conversationListItem.recipient
                    conversationListItemRecipient = conversationListItem.getRecipient();
                    // read conversationListItem.unreadCount
                    conversationListItemUnreadCount = conversationListItem.getUnreadCount();
                    // read conversationListItem.typingRecipients
                    conversationListItemGetTypingRecipients = conversationListItem.getTypingRecipients();
                }
                else {
                    conversationListItemTyping = false;
                    conversationListItemIsFailed = false;
                    conversationListItemSelected = false;
                    conversationListItemArchived = false;
                    conversationListItemRecipient = null;
                    conversationListItemUnreadCount = 0;
                    conversationListItemGetTypingRecipients = null;
                }

                if((dirtyFlags & 0x3L) != 0) {
                        if(conversationListItemTyping) {
                                // The not-typing mask 0x1141010000 contains the bits that gate the
                                // sender-name, content-type and outgoing reads (0x40000000,
                                // 0x1000000000, 0x100000000). The typing mask leaves them clear
                                // because typing later overrides each of those results.
                                dirtyFlags |= 0x2282020000L;
                        }
                        else {
                                dirtyFlags |= 0x1141010000L;
                        }
                }
                if((dirtyFlags & 0x3L) != 0) {
                        if(conversationListItemIsFailed) {
                                dirtyFlags |= 0x20000000L;
                        }
                        else {
                                dirtyFlags |= 0x10000000L;
                        }
                }
                if((dirtyFlags & 0x3L) != 0) {
                        if(conversationListItemSelected) {
                                dirtyFlags |= 0x8L;
                        }
                        else {
                                dirtyFlags |= 0x4L;
                        }
                }
                if((dirtyFlags & 0x3L) != 0) {
                        if(conversationListItemArchived) {
                                dirtyFlags |= 0x8000000000L;
                        }
                        else {
                                dirtyFlags |= 0x4000000000L;
                        }
                }

                // read conversationListItem.typing ? View.GONE : View.VISIBLE
                subjectVisibility = conversationListItemTyping ? View.GONE : View.VISIBLE;
                // read conversationListItem.typing ? View.VISIBLE : View.GONE
                typingVisibility = conversationListItemTyping ? View.VISIBLE : View.GONE;
                // Each boolean maps to VISIBLE when true and GONE when false, while
                // subjectVisibility is the inverse of typingVisibility, so the subject line and
                // the typing row never show together. For the unread flag computed next, a count
                // of 3 gives true and 0 gives false; only that boolean, not the count, reaches the
                // name setter.
                failedVisibility = conversationListItemIsFailed ? View.VISIBLE : View.GONE;
                selectedVisibility = conversationListItemSelected ? View.VISIBLE : View.GONE;
                archivedVisibility = conversationListItemArchived ? View.VISIBLE : View.GONE;
                // read conversationListItem.getUnreadCount() > 0
                hasUnreadMessages = conversationListItemUnreadCount > 0;

                boolean recipientIsGroupRecipient;
                // A null recipient counts as neither a group nor blocked, so it takes the
                // non-group path and later yields no online state.
                if (conversationListItemRecipient != null) {
                    // read conversationListItem.recipient.groupRecipient
                    recipientIsGroupRecipient = conversationListItemRecipient.isGroupRecipient();
                    // read conversationListItem.recipient.blocked
                    recipientIsBlocked = conversationListItemRecipient.isBlocked();
                }
                else {
                    recipientIsGroupRecipient = false;
                    recipientIsBlocked = false;
                }

                if((dirtyFlags & 0x3L) != 0) {
                        // Blocked sets 0x800000 and not blocked sets 0x400000; the muted state is
                        // read only under 0x400000, since being blocked already forces the icon
                        // on.
                        if(recipientIsBlocked) {
                                dirtyFlags |= 0x800000L;
                        }
                        else {
                                dirtyFlags |= 0x400000L;
                        }
                }
                notGroupRecipient = !recipientIsGroupRecipient;
                if((dirtyFlags & 0x3L) != 0) {
                        // 0x800000000 gates the online read below; group recipients skip it
                        // because their online state is forced to false afterwards.
                        if(notGroupRecipient) {
                                dirtyFlags |= 0x800000000L;
                        }
                        else {
                                dirtyFlags |= 0x400000000L;
                        }
                }
        }
        else {
            // These defaults are never shown, because every view update below also needs bit 0x1
            // or 0x2.
            conversationListItemTyping = false;
            selectedVisibility = 0;
            archivedVisibility = 0;
            subjectVisibility = 0;
            conversationListItemRecipient = null;
            hasUnreadMessages = false;
            conversationListItemGetTypingRecipients = null;
            typingVisibility = 0;
            failedVisibility = 0;
            conversationListItemIsFailed = false;
            recipientIsBlocked = false;
            notGroupRecipient = false;
        }

        boolean hideSenderName;
        boolean contentNotDisplayable;
        boolean typingOrIncoming;
        // Runs only for a non-typing item, since only the not-typing mask sets these bits. A null
        // sender name hides the sender line, and with a null model the name also counts as null.
        if ((dirtyFlags & 0x1140000000L) != 0) {
            // read conversationListItem.getSenderName() == null
            hideSenderName = (dirtyFlags & 0x40000000L) != 0
                    && (conversationListItem != null ? conversationListItem.getSenderName() : null) == null;

            if((dirtyFlags & 0x1000000000L) != 0) {
                boolean conversationListItemDisplayableContentType;
                if (conversationListItem != null) {
                    // read conversationListItem.displayableContentType
                    conversationListItemDisplayableContentType = conversationListItem.isDisplayableContentType();
                }
                else {
                    conversationListItemDisplayableContentType = false;
                }
                // A non-displayable content type sets 0x200, which gates the call check for the
                // media image further down.
                contentNotDisplayable = !conversationListItemDisplayableContentType;
                if((dirtyFlags & 0x1000000000L) != 0) {
                        if(contentNotDisplayable) {
                                dirtyFlags |= 0x200L;
                        }
                        else {
                                dirtyFlags |= 0x100L;
                        }
                }
            }
            else {
                contentNotDisplayable = false;
            }

            // True here for an item that is not outgoing, or when the model is null; typing sets
            // it to true later regardless.
            if((dirtyFlags & 0x100000000L) != 0) {
                // read !conversationListItem.outgoing
                typingOrIncoming = !(conversationListItem != null ? conversationListItem.isOutgoing() : false);
            }
            else {
                typingOrIncoming = false;
            }
        }
        else {
            hideSenderName = false;
            typingOrIncoming = false;
            contentNotDisplayable = false;
        }

        boolean showMuteBlockIcon;
        // For an unblocked recipient the icon shows only when the recipient is muted; a null
        // recipient leaves it false.
        if ((dirtyFlags & 0x400000L) != 0 && conversationListItemRecipient != null) {
            // read conversationListItem.recipient.muted
            showMuteBlockIcon = conversationListItemRecipient.isMuted();
        }
        else {
            showMuteBlockIcon = false;
        }
        boolean recipientIsOnline;
        // Only non-group recipients reach this read; a null recipient gives false.
        if ((dirtyFlags & 0x800000000L) != 0 && conversationListItemRecipient != null) {
            // read conversationListItem.recipient.online
            recipientIsOnline = conversationListItemRecipient.isOnline();
        }
        else {
            recipientIsOnline = false;
        }

        boolean hideDeliveryStatus;
        int muteIconVisibility;
        int senderNameVisibility;
        if ((dirtyFlags & 0x3L) != 0) {
                // These overrides apply the cases that the lazy reads skipped: blocked always
                // shows the icon, typing hides the sender name and counts as incoming, and a group
                // recipient is never online.
                if (recipientIsBlocked) {
                    showMuteBlockIcon = true;
                }
                if (conversationListItemTyping) {
                    hideSenderName = true;
                }
                if (conversationListItemTyping) {
                    typingOrIncoming = true;
                }
                if (!notGroupRecipient) {
                    recipientIsOnline = false;
                }

                if((dirtyFlags & 0x3L) != 0) {
                        if(showMuteBlockIcon) {
                                dirtyFlags |= 0x80L;
                        }
                        else {
                                dirtyFlags |= 0x40L;
                        }
                }
                if((dirtyFlags & 0x3L) != 0) {
                        if(hideSenderName) {
                                dirtyFlags |= 0x8000L;
                        }
                        else {
                                dirtyFlags |= 0x4000L;
                        }
                }
                if((dirtyFlags & 0x3L) != 0) {
                        // A false value sets 0x100000, the only condition under which the
                        // outgoing-call flag is read below; likewise an online recipient sets
                        // 0x8000000, which gates the isSelf check.
                        if(typingOrIncoming) {
                                dirtyFlags |= 0x200000L;
                        }
                        else {
                                dirtyFlags |= 0x100000L;
                        }
                }
                if((dirtyFlags & 0x3L) != 0) {
                        if(recipientIsOnline) {
                                dirtyFlags |= 0x8000000L;
                        }
                        else {
                                dirtyFlags |= 0x4000000L;
                        }
                }

                // The delivery status starts hidden; only the last step of the chain below can
                // make it visible.
                hideDeliveryStatus = true;
                muteIconVisibility = showMuteBlockIcon ? View.VISIBLE : View.GONE;
                senderNameVisibility = hideSenderName ? View.GONE : View.VISIBLE;
        }
        else {
            hideDeliveryStatus = true;
            senderNameVisibility = 0;
            muteIconVisibility = 0;
            recipientIsOnline = false;
            typingOrIncoming = false;
        }

        // The following checks chain: each one turns true as soon as an earlier one holds,
        // ending in whether the delivery status is hidden.
        boolean conversationListItemIsOutgoingCall;
        // Reached only for an outgoing item that is not typing.
        if ((dirtyFlags & 0x100000L) != 0 && conversationListItem != null) {
            // read conversationListItem.outgoingCall
            conversationListItemIsOutgoingCall = conversationListItem.isOutgoingCall();
        }
        else {
            conversationListItemIsOutgoingCall = false;
        }
        boolean hideMediaImage;
        // Holds !isCall only when the content is not displayable, and the check at 441 clears it
        // otherwise, so before typing is applied it equals notDisplayable && !call.
        if ((dirtyFlags & 0x200L) != 0) {
            // read !conversationListItem.call
            hideMediaImage = !(conversationListItem != null ? conversationListItem.isCall() : false);
        }
        else {
            hideMediaImage = false;
        }
        boolean showOnlineIndicator;
        if ((dirtyFlags & 0x8000000L) != 0) {
            // read !conversationListItem.recipient.self
            showOnlineIndicator = !(conversationListItemRecipient != null ? conversationListItemRecipient.isSelf() : false);
        }
        else {
            showOnlineIndicator = false;
        }
        // Example: displayable content gives false, so the image shows; non-displayable content
        // that is not a call gives true, so it is hidden; a non-displayable call gives false, so
        // it shows.
        if ((dirtyFlags & 0x1000000000L) == 0 || !contentNotDisplayable) {
            hideMediaImage = false;
        }

        int onlineIndicatorVisibility;
        if ((dirtyFlags & 0x3L) != 0) {
                if (typingOrIncoming) {
                    // From here this variable is true for typing, incoming or outgoing-call items,
                    // the first link of the delivery-status chain.
                    conversationListItemIsOutgoingCall = true;
                }
                // The indicator needs an online recipient, never a group, for which isSelf is
                // false.
                if (!recipientIsOnline) {
                    showOnlineIndicator = false;
                }
                if((dirtyFlags & 0x3L) != 0) {
                        if(conversationListItemIsOutgoingCall) {
                                dirtyFlags |= 0x20000000000L;
                        }
                        else {
                                dirtyFlags |= 0x10000000000L;
                        }
                }
                if((dirtyFlags & 0x3L) != 0) {
                        if(showOnlineIndicator) {
                                dirtyFlags |= 0x800L;
                        }
                        else {
                                dirtyFlags |= 0x400L;
                        }
                }
                onlineIndicatorVisibility = showOnlineIndicator ? View.VISIBLE : View.GONE;
        }
        else {
            onlineIndicatorVisibility = 0;
            conversationListItemIsOutgoingCall = false;
        }

        int mediaImageVisibility;
        if ((dirtyFlags & 0x3L) != 0) {
                if (conversationListItemTyping) {
                    // Typing always hides the media image, overriding the content check.
                    hideMediaImage = true;
                }
                mediaImageVisibility = hideMediaImage ? View.GONE : View.VISIBLE;
                if((dirtyFlags & 0x3L) != 0) {
                        if(hideMediaImage) {
                                dirtyFlags |= 0x20L;
                        }
                        else {
                                dirtyFlags |= 0x10L;
                        }
                }
        }
        else {
            mediaImageVisibility = 0;
        }

        boolean conversationListItemIsVerificationStatusChange;
        // Read only while the chain is still false, that is for an outgoing, non-typing item that
        // is not an outgoing call.
        if ((dirtyFlags & 0x10000000000L) != 0 && conversationListItem != null) {
            // read conversationListItem.verificationStatusChange
            conversationListItemIsVerificationStatusChange = conversationListItem.isVerificationStatusChange();
        }
        else {
            conversationListItemIsVerificationStatusChange = false;
        }
        if ((dirtyFlags & 0x3L) != 0) {
                if (conversationListItemIsOutgoingCall) {
                    // A true value carries forward so that the verification read is skipped.
                    conversationListItemIsVerificationStatusChange = true;
                }
                if((dirtyFlags & 0x3L) != 0) {
                        if(conversationListItemIsVerificationStatusChange) {
                                dirtyFlags |= 0x80000L;
                        }
                        else {
                                dirtyFlags |= 0x40000L;
                        }
                }
        }
        else {
            conversationListItemIsVerificationStatusChange = false;
        }

        boolean conversationListItemMessageDeleted;
        // Read only when none of the earlier links in the chain held.
        if ((dirtyFlags & 0x40000L) != 0 && conversationListItem != null) {
            // read conversationListItem.messageDeleted
            conversationListItemMessageDeleted = conversationListItem.isMessageDeleted();
        }
        else {
            conversationListItemMessageDeleted = false;
        }
        if ((dirtyFlags & 0x3L) != 0) {
                if (conversationListItemIsVerificationStatusChange) {
                    conversationListItemMessageDeleted = true;
                }
                if((dirtyFlags & 0x3L) != 0) {
                        if(conversationListItemMessageDeleted) {
                                dirtyFlags |= 0x2000L;
                        }
                        else {
                                dirtyFlags |= 0x1000L;
                        }
                }
        }
        else {
            conversationListItemMessageDeleted = false;
        }

        int deliveryStatusVisibility;
        if ((dirtyFlags & 0x3L) != 0) {
                if (!conversationListItemMessageDeleted) {
                    // Example: an outgoing text that is not a call, not a verification change, not
                    // deleted and not failed gives false, so the status is VISIBLE. The same item
                    // with isFailed true stays hidden, and any incoming item keeps the initial
                    // true and shows GONE.
                    hideDeliveryStatus = conversationListItemIsFailed;
                }
                if((dirtyFlags & 0x3L) != 0) {
                        if(hideDeliveryStatus) {
                                dirtyFlags |= 0x80000000000L;
                        }
                        else {
                                dirtyFlags |= 0x40000000000L;
                        }
                }
                deliveryStatusVisibility = hideDeliveryStatus ? View.GONE : View.VISIBLE;
        }
        else {
            deliveryStatusVisibility = 0;
        }
        // batch finished
        if ((dirtyFlags & 0x3L) != 0) {
            // All view updates run together whenever the model changed or everything was
            // invalidated, each one using the values worked out above.
            this.mboundView1.setVisibility(selectedVisibility);
            this.mboundView11.setVisibility(subjectVisibility);
            EmojiTextViewKt.setSubjectInConversationList(this.mboundView11, conversationListItem);
            this.mboundView12.setVisibility(typingVisibility);
            TypingIndicatorViewKt.isShowingTypingAnimation(this.mboundView13, conversationListItemTyping);
            // Both arguments are null when the model is null.
            EmojiTextViewKt.setTypingRecipientsInConversationList(this.mboundView14, conversationListItemRecipient, conversationListItemGetTypingRecipients);
            this.mboundView15.setVisibility(muteIconVisibility);
            ImageViewKt.setRecipientMuteBlockIconInConversationList(this.mboundView15, conversationListItemRecipient);
            ImageViewKt.setUnreadIndicatorInConversationList(this.mboundView16, conversationListItem);
            this.mboundView17.setVisibility(archivedVisibility);
            this.mboundView4.setVisibility(onlineIndicatorVisibility);
            // Only the recipient and the unread boolean vary; the second and fifth arguments are
            // always null.
            EmojiTextViewKt.setRecipientNameInConversationList(this.mboundView5, conversationListItemRecipient, null, hasUnreadMessages, null);
            TextViewKt.setDateInConversationList(this.mboundView6, conversationListItem);
            this.mboundView7.setVisibility(deliveryStatusVisibility);
            DeliveryStatusViewKt.setDeliveryStatusInConversationList(this.mboundView7, conversationListItem);
            this.mboundView8.setVisibility(failedVisibility);
            AlertViewKt.isShowingFailedAlert(this.mboundView8, conversationListItemIsFailed);
            this.mboundView9.setVisibility(senderNameVisibility);
            EmojiTextViewKt.setSenderNameInConversationLogList(this.mboundView9, conversationListItem);
            this.v2RowConversationListItemMediaImage.setVisibility(mediaImageVisibility);
            // Both avatar views show the same recipient.
            AvatarImageViewKt.setRecipientAvatarInConversationList(this.v2RowConversationListItemRecipientAvatarImageView, conversationListItemRecipient);
            AvatarImageViewKt.setRecipientAvatarInConversationList(this.v2RowConversationListItemRecipientAvatarImageViewDuplicate, conversationListItemRecipient);
        }
        if ((dirtyFlags & 0x2L) != 0) {
            // Bit 0x2 is set only by invalidateAll, so the duplicate avatar is made non-clickable
            // on a full rebind but not on each model change.
            AvatarImageViewKt.setIsClickableInConversationList(this.v2RowConversationListItemRecipientAvatarImageViewDuplicate, false);
        }
    }

    // dirty flag
    public  long mDirtyFlags = 0xffffffffffffffffL;
    /* flag mapping
        flag 0 (0x1L): conversationListItem
        flag 1 (0x2L): null
    flag mapping end*/
}
