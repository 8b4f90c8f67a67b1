/*
 * Holds one decoded incoming message as eight Optional slots, one each for text, media, edit,
 * delete list, group, reaction, undecryptable and push-to-talk content. Each static factory puts
 * its argument into its own slot and sets the other seven to absent. The is* predicates report
 * which slot is filled; for the group and push-to-talk slots they also read flags on the wrapped
 * envelope to split one slot into several kinds. The expiration update, the original-message info
 * and the notification flag are set after construction. The nested classes hold the ContentValues
 * rows, ids and flags for each kind.
 */
package org.velreno.securesms.IncomingMessageComponets;

import android.content.ContentValues;

import java.util.List;

import org.velreno.securesms.components.location.Place;
import org.velreno.securesms.database.model.databaseprotos.ReactionList;
import org.velreno.securesms.linkPreview.LinkPreview;
import org.velreno.securesms.recipients.Recipient;
import org.whispersystems.libsignal.util.Pair;
import org.whispersystems.libsignal.util.guava.Optional;
import org.whispersystems.signalservice.api.messages.SignalServiceDataMessage;
import org.whispersystems.signalservice.api.messages.SignalServiceEnvelope;

public class IncomingDataMessage {

    //region getters and setters
    public Optional<IncomingDataMessage> getExpirationUpdateMessage() {
        return expirationUpdateMessage;
    }

    /**
     * The nested message is kept apart from the eight primary slots, so isExpirationUpdateMessage
     * can be true alongside any of them. Pass Optional.absent() rather than null to clear it,
     * since isExpirationUpdateMessage calls isPresent on this field.
     */
    public void setExpirationUpdateMessage(Optional<IncomingDataMessage> expirationUpdateMessage) {
        this.expirationUpdateMessage = expirationUpdateMessage;
    }

    /**
     * The Long and Integer in the pair are passed through without being read here.
     * hasOriginalMessageInfo reports only whether the pair is present.
     */
    public Optional<org.whispersystems.libsignal.util.Pair<Long, Integer>> getOriginalMessageInfo() {
        return originalMessageInfo;
    }

    public void setOriginalMessageInfo(Optional<Pair<Long, Integer>> originalMessageInfo) {
        this.originalMessageInfo = originalMessageInfo;
    }

    /**
     * These predicates test only whether a slot is filled, not what the payload holds. A present
     * Optional that wraps an empty ContentValues still counts.
     */
    public boolean isTextMessage() { return textMessage.isPresent(); }
    public boolean isMediaMessage() {
        return mediaMessage.isPresent();
    }
    public boolean isDeleteMessage() { return deleteMessages.isPresent(); }
    public boolean isEditMessage() { return editMessage.isPresent(); }
    /**
     * True only for a group slot whose envelope has none of the four update flags. For example, an
     * envelope with isGroupV2Update set makes this false and isGroupV2Update true. Group-slot
     * predicates read only envelope flags, so more than one of the four update predicates can be
     * true if the envelope sets more than one flag.
     */
    public boolean isGroupMessage() { return groupMessage.isPresent() && !groupMessage.get().envelope.isGroupV2Update() && !groupMessage.get().envelope.isGroupV2SyncUpdate() && !groupMessage.get().envelope.isChannelUpdateMessage() && !groupMessage.get().envelope.isSyncChannelUpdateMessage(); }
    public boolean isGroupV2Update() { return groupMessage.isPresent() && groupMessage.get().envelope.isGroupV2Update(); }
    public boolean isGroupV2SyncUpdate() { return groupMessage.isPresent() && groupMessage.get().envelope.isGroupV2SyncUpdate(); }
    public boolean isChannelUpdate() { return groupMessage.isPresent() && groupMessage.get().envelope.isChannelUpdateMessage(); }
    public boolean isChannelSyncUpdate() { return groupMessage.isPresent() && groupMessage.get().envelope.isSyncChannelUpdateMessage(); }
    /**
     * The three push-to-talk predicates each read their own flag on the wrapped envelope. They are
     * not checked against each other, so any mix of them can be true for one message.
     */
    public boolean isPTTChannelUpdate() { return pttMessage.isPresent() && pttMessage.get().envelope.isPTTUpdate(); }
    public boolean isPTTChannelAlert() { return pttMessage.isPresent() && pttMessage.get().envelope.isPTTAlert(); }
    public boolean isPTTSpeaking() { return pttMessage.isPresent() && pttMessage.get().envelope.isSpeaking(); }
    public boolean isReactionMessage() {
        return reactionMessage.isPresent();
    }
    public boolean isBadEncryptedMessage() { return badEncryptedMessage.isPresent(); }
    public boolean isExpirationUpdateMessage() {
        return expirationUpdateMessage.isPresent();
    }
    public boolean hasOriginalMessageInfo() {
        return originalMessageInfo.isPresent();
    }
    /**
     * Needs both a filled media slot and a live location inside it. MediaMessage starts its live
     * location as absent, so a media message counts here only after setLiveLocationMessage has
     * stored a present value.
     */
    public boolean isLiveLocationMessage() {
        return mediaMessage.isPresent() && mediaMessage.get().getLiveLocationMessage().isPresent();
    }

    public Optional<TextMessage> getTextMessage() { return textMessage; }
    public Optional<MediaMessage> getMediaMessage() { return mediaMessage; }
    public Optional<EditMessage> getEditMessage() { return editMessage; }
    public Optional<List<DeleteMessage>> getDeleteMessages() { return deleteMessages; }
    public Optional<GroupMessage> getGroupMessage() { return groupMessage; }
    public Optional<PTTChannelMessage> getPttMessage() { return pttMessage; }
    public Optional<ReactionMessage> getReactionMessage() { return reactionMessage; }
    public Optional<BadEncryptedMessage> getBadEncryptedMessage() { return badEncryptedMessage; }

    /**
     * Both fields are public and mutable and start as absent. Code can set them directly or
     * through the setters, with the same effect.
     */
    public Optional<IncomingDataMessage> expirationUpdateMessage = Optional.absent();
    public Optional<org.whispersystems.libsignal.util.Pair<Long, Integer>> originalMessageInfo = Optional.absent();

    /**
     * The eight slots are final, so the kind of message is fixed at construction. Only the
     * Optionals themselves are final: a delete list or nested object they wrap can still be
     * changed.
     */
    public final Optional<TextMessage> textMessage;
    public final Optional<MediaMessage> mediaMessage;
    public final Optional<EditMessage> editMessage;
    public final Optional<List<DeleteMessage>> deleteMessages;
    public final Optional<GroupMessage> groupMessage;
    public final Optional<ReactionMessage> reactionMessage;
    public final Optional<BadEncryptedMessage> badEncryptedMessage;
    public final Optional<PTTChannelMessage> pttMessage;

    /**
     * Defaults to false, as a Java boolean field does, until this setter is called. Nothing else
     * in the class reads or changes it.
     */
    public void setNotificationUpdate(boolean notificationUpdate) {
        isNotificationUpdate = notificationUpdate;
    }

    public boolean isNotificationUpdate() {
        return isNotificationUpdate;
    }

    public boolean isNotificationUpdate;

    //endregion

    //region constructors

    public IncomingDataMessage(Optional<TextMessage> textMessage,
                                Optional<MediaMessage> mediaMessage,
                                Optional<EditMessage> editMessage,
                                Optional<List<DeleteMessage>> deleteMessages,
                                Optional<GroupMessage> groupMessage,
                                Optional<ReactionMessage> reactionMessage,
                                Optional<BadEncryptedMessage> badEncryptedMessage,
                                Optional<PTTChannelMessage> pttMessage) {
        // Stores each argument as given, with no checks. A direct call can fill several slots at
        // once, and then more than one is* predicate can be true. The factories below avoid that
        // by filling only one slot.
        this.textMessage = textMessage;
        this.mediaMessage = mediaMessage;
        this.editMessage = editMessage;
        this.deleteMessages = deleteMessages;
        this.groupMessage = groupMessage;
        this.reactionMessage = reactionMessage;
        this.badEncryptedMessage = badEncryptedMessage;
        this.pttMessage = pttMessage;
    }

    /**
     * The explicit type witness on the first absent() lets the compiler infer the generic type of
     * that argument. Passing an absent argument here gives a message for which every is* predicate
     * is false.
     */
    public static IncomingDataMessage forTextMessage(Optional<TextMessage> textMessage) {
        return new IncomingDataMessage(textMessage, Optional.<MediaMessage>absent(), Optional.absent(), Optional.absent(), Optional.absent(), Optional.absent(), Optional.absent(), Optional.absent());
    }

    public static IncomingDataMessage forMediaMessage(Optional<MediaMessage> mediaMessage) {
        return new IncomingDataMessage(Optional.<TextMessage>absent(), mediaMessage, Optional.absent(), Optional.absent(), Optional.absent(), Optional.absent(), Optional.absent(), Optional.absent());
    }

    public static IncomingDataMessage forEditMessage(Optional<EditMessage> editMessage) {
        return new IncomingDataMessage(Optional.<TextMessage>absent(), Optional.<MediaMessage>absent(), editMessage, Optional.absent(), Optional.absent(), Optional.absent(), Optional.absent(), Optional.absent());
    }

    public static IncomingDataMessage forDeleteMessages(Optional<List<DeleteMessage>> deleteMessages) {
        return new IncomingDataMessage(Optional.<TextMessage>absent(), Optional.<MediaMessage>absent(), Optional.absent(), deleteMessages, Optional.absent(), Optional.absent(), Optional.absent(), Optional.absent());
    }

    public static IncomingDataMessage forGroupMessage(Optional<GroupMessage> groupMessage) {
        return new IncomingDataMessage(Optional.<TextMessage>absent(), Optional.<MediaMessage>absent(), Optional.absent(), Optional.absent(), groupMessage, Optional.absent(), Optional.absent(), Optional.absent());
    }

    public static IncomingDataMessage forReactionMessage(Optional<ReactionMessage> reactionMessage) {
        return new IncomingDataMessage(Optional.<TextMessage>absent(), Optional.<MediaMessage>absent(), Optional.absent(), Optional.absent(), Optional.absent(), reactionMessage, Optional.absent(), Optional.absent());
    }

    public static IncomingDataMessage forBadEncryptedMessage(Optional<BadEncryptedMessage> badEncryptedMessage) {
        return new IncomingDataMessage(Optional.<TextMessage>absent(), Optional.<MediaMessage>absent(), Optional.absent(), Optional.absent(), Optional.absent(), Optional.absent(), badEncryptedMessage, Optional.absent());
    }

    public static IncomingDataMessage forPTTMessage(Optional<PTTChannelMessage> pttMessage) {
        return new IncomingDataMessage(Optional.<TextMessage>absent(), Optional.<MediaMessage>absent(), Optional.absent(), Optional.absent(), Optional.absent(), Optional.absent(), Optional.absent(), pttMessage);
    }
    //endregion

    public static class TextMessage {

        /**
         * A text row ready for storage, plus flags for the subscription id, a thread-trim job,
         * clearing history, and whether the message arrives unread. The fields are public and
         * final, and the getters return them unchanged.
         */
        public final ContentValues values;
        public final int subscriptionId;
        public final boolean startTrimThreadJob;
        public final boolean isClearHistory;
        public final boolean unRead;

        public TextMessage(ContentValues values, int subscriptionId, boolean startTrimThreadJob, boolean isClearHistory, boolean unRead) {
            this.values = values;
            this.subscriptionId = subscriptionId;
            this.startTrimThreadJob = startTrimThreadJob;
            this.isClearHistory = isClearHistory;
            this.unRead = unRead;
        }

        public ContentValues getValues() {
            return values;
        }

        public int getSubscriptionId() {
            return subscriptionId;
        }

        public boolean isStartTrimThreadJob() {
            return startTrimThreadJob;
        }

        public boolean isClearHistory() {
            return isClearHistory;
        }

        public boolean isUnRead() {
            return unRead;
        }
    }

    /**
     * One attachment row. isQuote marks an attachment that belongs to a quoted message. uniqueId
     * has no getter, so callers read the public field.
     */
    public static class AttachmentMessage {
        public final long uniqueId;
        public final ContentValues contentValues;
        public final boolean isQuote;

        public AttachmentMessage(long uniqueId, ContentValues contentValues, boolean isQuote) {
            this.uniqueId = uniqueId;
            this.contentValues = contentValues;
            this.isQuote = isQuote;
        }

        public ContentValues getContentValues() {
            return contentValues;
        }
    }
    public static class MediaMessage {
        public final ContentValues values;
        public final List<AttachmentMessage> attachmentMessages;
        /**
         * Both location strings are stored as already serialized text. The class never parses
         * them, and either may be null if the caller passes null.
         */
        public final String serializedLocation;
        public final String serializedQuoteLocation;
        public final List<LinkPreview> linkPreviews;
        public final boolean unRead;
        public final boolean isMentionSelfDeleted;
        /**
         * The live location is the only Optional in MediaMessage that can change after
         * construction. isLiveLocationMessage on the outer class depends on it.
         */
        public Optional<LiveLocationMessage> liveLocationMessage = Optional.absent();
        /**
         * Both expiration fields are mutable and sit outside the constructor. The recipient stays
         * null and the duration stays 0 until their setters are called.
         */
        public Recipient expirationUpdateRecipient;
        public int expiresInSeconds;

        public MediaMessage(ContentValues values, List<AttachmentMessage> attachmentMessages, String serializedLocation, String serializedQuoteLocation, List<LinkPreview> linkPreviews, boolean unRead, boolean isMentionSelfDeleted) {
            this.values = values;
            this.attachmentMessages = attachmentMessages;
            this.serializedLocation = serializedLocation;
            this.serializedQuoteLocation = serializedQuoteLocation;
            this.linkPreviews = linkPreviews;
            this.unRead = unRead;
            this.isMentionSelfDeleted = isMentionSelfDeleted;
        }

        public ContentValues getValues() {
            return values;
        }

        public List<AttachmentMessage> getAttachmentMessages() {
            return attachmentMessages;
        }

        public String getSerializedLocation() {
            return serializedLocation;
        }

        public String getSerializedQuoteLocation() {
            return serializedQuoteLocation;
        }

        public List<LinkPreview> getLinkPreviews() {
            return linkPreviews;
        }

        public boolean isUnRead() {
            return unRead;
        }

        public boolean isMentionSelfDeleted() {
            return isMentionSelfDeleted;
        }
        /**
         * The getter returns the stored Optional itself. The setter replaces it, so passing null
         * would make isLiveLocationMessage throw when it calls isPresent.
         */
        public Optional<LiveLocationMessage> getLiveLocationMessage() { return  this.liveLocationMessage;}
        public void setLiveLocationMessage(Optional<LiveLocationMessage> liveLocationMessage) {this.liveLocationMessage = liveLocationMessage;}
        public Recipient getExpirationUpdateRecipient() {
            return expirationUpdateRecipient;
        }

        public void setExpirationUpdateRecipient(Recipient expirationUpdateRecipient) {
            this.expirationUpdateRecipient = expirationUpdateRecipient;
        }

        public int getExpiresInSeconds() {
            return expiresInSeconds;
        }

        public void setExpiresInSeconds(int expiresInSeconds) {
            this.expiresInSeconds = expiresInSeconds;
        }
    }
    /**
     * A live-location update, tied to a message id and a thread id, with a timestamp, a row of
     * values and a Place. threadId and contentValues have no getters, so callers read those public
     * fields directly.
     */
    public static class LiveLocationMessage {
        public final long messageId;
        public final long threadId;

        public final long timeStamp;

        public final ContentValues contentValues;

        public final Place place;

        public LiveLocationMessage(long messageId, long threadId, long timeStamp, ContentValues contentValues, Place place) {
            this.messageId = messageId;
            this.threadId = threadId;
            this.timeStamp = timeStamp;
            this.contentValues = contentValues;
            this.place = place;
        }

        public long getMessageId() {
            return messageId;
        }

        public long getTimeStamp() {
            return timeStamp;
        }

        public Place getPlace() {
            return place;
        }
    }
    /**
     * An edit carries the original and the replacement as full nested IncomingDataMessage objects,
     * so either can in turn hold text or media. The isTextMessage flag records which kind the edit
     * concerns. editIds is a list of string ids kept as given.
     */
    public static class EditMessage {
        public final ContentValues values;
        public final Optional<IncomingDataMessage> originalMessage;
        public final Optional<IncomingDataMessage> newMessage;
        /**
         * The list reference is stored without a copy, so later changes to the caller's list show
         * through here.
         */
        public final List<String> editIds;
        public final long messageId;
        public final int subscriptionId;
        public final boolean startTrimThreadJob;
        public final boolean isTextMessage;

        public EditMessage(ContentValues values, Optional<IncomingDataMessage> originalMessage, Optional<IncomingDataMessage> newMessage, List<String> editIds, long messageId, int subscriptionId, boolean startTrimThreadJob, boolean isTextMessage) {
            this.values = values;
            this.originalMessage = originalMessage;
            this.newMessage = newMessage;
            this.editIds = editIds;
            this.messageId = messageId;
            this.subscriptionId = subscriptionId;
            this.startTrimThreadJob = startTrimThreadJob;
            this.isTextMessage = isTextMessage;
        }

        public ContentValues getValues() {
            return values;
        }

        public Optional<IncomingDataMessage> getOriginalMessage() {
            return originalMessage;
        }

        public Optional<IncomingDataMessage> getNewMessage() {
            return newMessage;
        }

        public List<String> getEditIds() {
            return editIds;
        }

        public long getMessageId() {
            return messageId;
        }

        public int getSubscriptionId() {
            return subscriptionId;
        }

        public boolean isStartTrimThreadJob() {
            return startTrimThreadJob;
        }

        public boolean isTextMessage() {
            return isTextMessage;
        }
    }

    /**
     * One entry in a delete batch. The outer class holds a list of these, so one message can
     * delete several targets. type is a long whose values are not read here. pollUuid and
     * hasSelfMention are stored exactly as given.
     */
    public static class DeleteMessage {
        public final Recipient recipient;
        public final long messageId;
        public final long timestamp;
        public final long type;
        public final String pollUuid;
        public final boolean hasSelfMention;

        public DeleteMessage(Recipient recipient, long messageId, long timestamp, long type, String pollUuid, boolean hasSelfMention) {
            this.recipient = recipient;
            this.messageId = messageId;
            this.timestamp = timestamp;
            this.type = type;
            this.pollUuid = pollUuid;
            this.hasSelfMention = hasSelfMention;
        }

        public long getMessageId() {
            return messageId;
        }

        public long getTimestamp() {
            return timestamp;
        }

        public long getType() {
            return type;
        }

        public String getPollUuid() {
            return pollUuid;
        }

        public boolean getHasSelfMention(){
            return hasSelfMention;
        }
    }

    /**
     * Pairs the raw envelope with its decoded data message. The outer group predicates read only
     * the envelope's flags, never the data message.
     */
    public static class GroupMessage {
        public final SignalServiceEnvelope envelope;
        public final SignalServiceDataMessage message;

        public GroupMessage(SignalServiceEnvelope envelope, SignalServiceDataMessage message) {
            this.envelope = envelope;
            this.message = message;
        }

        public SignalServiceEnvelope getEnvelope() {
            return envelope;
        }

        public SignalServiceDataMessage getMessage() {
            return message;
        }
    }


    public static class ReactionMessage {
        public final long threadId;
        public final long targetMessageId;
        public final ReactionList updatedList;
        public final SignalServiceDataMessage.Reaction reaction;
        public final long dateSent;
        public final boolean isMms;

        // Constructor for SMS reactions
        public ReactionMessage(long threadId, SignalServiceDataMessage.Reaction reaction, long dateSent) {
            this(threadId, -1, null, reaction, dateSent, false); // invalid ID for SMS reactions
        }

        /**
         * Used when no send time is known: dateSent is set to -1. The caller supplies the target
         * id, the updated reaction list and the MMS flag.
         */
        public ReactionMessage(long threadId, long targetMessageId, ReactionList updatedList, SignalServiceDataMessage.Reaction reaction, boolean isMms) {
            this(threadId, targetMessageId, updatedList, reaction, -1, isMms); // invalid time stamp
        }

        // Main constructor
        public ReactionMessage(long threadId, long targetMessageId, ReactionList updatedList, SignalServiceDataMessage.Reaction reaction, long dateSent, boolean isMms) {
            this.threadId = threadId;
            this.targetMessageId = targetMessageId;
            this.updatedList = updatedList;
            this.reaction = reaction;
            this.dateSent = dateSent;
            this.isMms = isMms;
        }

        public long getThreadId() {
            return threadId;
        }

        public long getTargetMessageId() {
            return targetMessageId;
        }

        public ReactionList getUpdatedList() {
            return updatedList;
        }

        public SignalServiceDataMessage.Reaction getReaction() {
            return reaction;
        }

        public long getDateSent() {
            return dateSent;
        }

        public boolean isMms() {
            return isMms;
        }
    }

    /**
     * Marks a stored message that could not be decrypted, by its row id. isMms and isGroup tell
     * which kind of stored message the id refers to.
     */
    public static class BadEncryptedMessage {
        public final long id;
        public final boolean isMms;
        public final boolean isGroup;

        public BadEncryptedMessage(long id, boolean isMms, boolean isGroup) {
            this.id = id;
            this.isMms = isMms;
            this.isGroup = isGroup;
        }

        public long getId() {
            return id;
        }

        public boolean isMms() {
            return isMms;
        }

        public boolean isGroup() {
            return isGroup;
        }
    }

    /**
     * Same shape as GroupMessage, but kept in its own slot, so isGroupMessage and the group update
     * predicates never see push-to-talk traffic. The PTT predicates read only the envelope's
     * flags.
     */
    public static class PTTChannelMessage {
        public final SignalServiceEnvelope envelope;
        public final SignalServiceDataMessage message;

        public PTTChannelMessage(SignalServiceEnvelope envelope, SignalServiceDataMessage message) {
            this.envelope = envelope;
            this.message = message;
        }

        public SignalServiceEnvelope getEnvelope() {
            return envelope;
        }

        public SignalServiceDataMessage getMessage() {
            return message;
        }
    }
}
