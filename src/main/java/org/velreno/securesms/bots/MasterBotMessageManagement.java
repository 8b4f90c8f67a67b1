/*
 * Turns an encrypted bot payload into a stored incoming conversation message from a per-bot
 * contact. handleBotMessage drives the flow. It decrypts the Base64 text with keys derived from
 * the signaling key, parses the JSON into a BotMessage, and updates the contact name and avatar.
 * It then stores either a text row in the SMS database or, inside a transaction, a media row in
 * the MMS database and queues that row's attachment download. It finishes by refreshing the thread
 * and either notifying or marking the row as notified. One shared instance is kept in a static
 * field and created lazily.
 */
package org.velreno.securesms.bots;

import android.content.Context;
import android.text.TextUtils;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.List;

import javax.crypto.spec.SecretKeySpec;

import net.sqlcipher.database.SQLiteDatabase;

import org.msb.vatan.R;
import org.velreno.securesms.attachments.AttachmentId;
import org.velreno.securesms.attachments.DatabaseAttachment;
import org.velreno.securesms.database.Address;
import org.velreno.securesms.database.DatabaseFactory;
import org.velreno.securesms.database.MessagingDatabase;
import org.velreno.securesms.database.MmsDatabase;
import org.velreno.securesms.database.MmsSmsColumns;
import org.velreno.securesms.database.NoSuchMessageException;
import org.velreno.securesms.database.RecipientDatabase;
import org.velreno.securesms.database.SmsDatabase;
import org.velreno.securesms.database.ThreadDatabase;
import org.velreno.securesms.database.model.MessageRecord;
import org.velreno.securesms.database.model.MmsMessageRecord;
import org.velreno.securesms.dependencies.ApplicationDependencies;
import org.velreno.securesms.jobmanager.JobManager;
import org.velreno.securesms.jobs.AttachmentDownloadJob;
import org.velreno.securesms.logging.Log;
import org.velreno.securesms.mms.IncomingMediaMessage;
import org.velreno.securesms.mms.MmsException;
import org.velreno.securesms.notifications.MessageNotifier;
import org.velreno.securesms.recipients.Recipient;
import org.velreno.securesms.sms.IncomingEncryptedMessage;
import org.velreno.securesms.sms.IncomingTextMessage;
import org.velreno.securesms.util.AvatarUtil;
import org.velreno.securesms.util.Base64;
import org.velreno.securesms.util.CipherUtil;
import org.velreno.securesms.util.DatabaseTransactionController;
import org.velreno.securesms.util.TextSecurePreferences;
import org.velreno.securesms.util.Util;
import org.whispersystems.libsignal.util.guava.Optional;
import org.whispersystems.signalservice.api.messages.SignalServiceAttachment;
import org.whispersystems.signalservice.api.messages.SignalServiceAttachmentPointer;
import org.whispersystems.signalservice.internal.push.BotInfo;
import org.whispersystems.signalservice.internal.push.BotMessage;
import org.whispersystems.signalservice.internal.util.JsonUtil;

public class MasterBotMessageManagement {
    /**
     * Null until the first createInstance or getInstance call; after that the same object is
     * returned for the life of the process.
     */
    public static MasterBotMessageManagement masterBotMessageManagementInstance;

    public final Context context;

    public MasterBotMessageManagement(Context context) {
        this.context = context;
    }

    /**
     * Synchronized and re-checking null, so concurrent first calls still produce one instance; the
     * context from the first successful call is the one kept.
     */
    public static synchronized void createInstance(Context context) {
        if (masterBotMessageManagementInstance == null) {
            masterBotMessageManagementInstance = new MasterBotMessageManagement(context);
        }
    }

    /**
     * The unsynchronized null check only skips the lock once the instance exists; later calls
     * ignore their context argument.
     */
    public static MasterBotMessageManagement getInstance(Context context) {
        if (masterBotMessageManagementInstance == null) {
            createInstance(context);
        }
        return masterBotMessageManagementInstance;
    }

    /**
     * Returns without storing anything when decryption or JSON parsing yields null, or when the
     * message type is unknown. timestamp becomes the message's sent time; rxdTimestamp is used
     * only for attachments. Database access uses the context argument, while decryption uses the
     * instance's context.
     */
    public void handleBotMessage(String message, long timestamp, Context context, long rxdTimestamp) {
        MmsDatabase mmsDatabase = DatabaseFactory.getMmsDatabase(context);
        SmsDatabase smsDatabase = DatabaseFactory.getSmsDatabase(context);
        // Stays null when no insert is attempted, for example a MESSAGE whose text is empty, which
        // later skips both notifying and marking as notified.
        Optional<MessagingDatabase.InsertResult> insertResult = null;
        ThreadDatabase threadDatabase = DatabaseFactory.getThreadDatabase(context);
        RecipientDatabase recipientDatabase = DatabaseFactory.getRecipientDatabase(context);

        RecipientDatabase.BulkOperationsHandle handle = null;

        String decryptedText = getDecryptedBotMessage(message);
        if (decryptedText != null) {
            BotMessage botMessage = getBotMessage(decryptedText);
            if (botMessage != null) {
                String botName;
                String avatar;
                // When the payload has no bot name, the system bot name is formatted with the
                // application name.
                String appName = context.getString(R.string.app_name_gradle);
                String uuid = botMessage.getUuid();
                if (botMessage.getBotName() != null) {
                    botName = botMessage.getBotName();
                } else {
                    botName = context.getString(R.string.system_bot_name, appName);
                }
                if (botMessage.getAvatar() != null) {
                    avatar = botMessage.getAvatar();
                } else {
                    avatar = "";
                }
                // Prefixing the bot uuid gives each bot its own address, so messages with the same
                // uuid share one recipient and thread.
                Address address = Address.fromExternal(context, "!master_bot!" + uuid);
                Recipient recipient = Recipient.from(context, address, false);
                long threadId = threadDatabase.getThreadIdFor(recipient);
                // Silent messages are still stored and shown in the thread, but they are marked
                // notified instead of raising a notification.
                boolean isSilent = botMessage.getIsSilent();

                // region Update Contact
                try {
                    // Failures here are only logged; the handle is finished in the finally block
                    // either way and processing continues with the avatar and the message.
                    handle = recipientDatabase.getBulkOperator(false);
                    handle.setContactInfo(address, botName, null
                            , null, null, null
                            , null, null, null
                            , null, false, null
                            , null);
                } catch (Exception e) {
                    Log.i("MasterBotMessageManagement", e.getLocalizedMessage());
                } finally {
                    if (handle != null) {
                        handle.finish(false);
                    }
                }
                // endregion

                AvatarUtil.setEncodedAvatar(context, avatar, address, recipientDatabase, recipient);

                // region Message and Attachment
                if (getMessageType(botMessage) == BotInfo.BotMessageType.MESSAGE) {
                    // getBotMessage turns a missing message into an empty string, so this check
                    // skips payloads with no text instead of failing on null.
                    if (!TextUtils.isEmpty(botMessage.getMessage())) {
                        // Text messages use the current time as the received time rather than
                        // rxdTimestamp.
                        IncomingTextMessage incomingTextMessage = handleTextMessageForBot(address, timestamp, botMessage.getMessage(), System.currentTimeMillis());
                        // Wrapping keeps the fields built above, and the insert then stores it
                        // with the incoming-encrypted message type.
                        incomingTextMessage = new IncomingEncryptedMessage(incomingTextMessage, botMessage.getMessage());
                        insertResult = smsDatabase.insertMessageInbox(null
                                , incomingTextMessage
                                , MmsSmsColumns.Types.getIncomingEncryptedMessageType()
                                , -1
                                , true
                                , false
                                , false);

                        // Listeners are told only when the insert actually produced a row.
                        if (insertResult.isPresent()) {
                            threadDatabase.notifyConversationListeners(insertResult.get().getThreadId());
                            ApplicationDependencies.getDatabaseObserver().notifyConversationListForce();
                        }
                    }
                } else if (getMessageType(botMessage) == BotInfo.BotMessageType.ATTACHMENT) {
                    // The insert and the follow-up record lookup run in one transaction opened
                    // here and always ended in the finally block.
                    SQLiteDatabase db = null;
                    try {
                        db = beginTransaction();
                        // The recipient's serialized address is turned back into an Address inside
                        // handleMediaMessageForBot.
                        IncomingMediaMessage mediaMessage = handleMediaMessageForBot(recipient.getAddress().serialize(), timestamp, rxdTimestamp, context, botMessage);
                        insertResult = mmsDatabase.insertSecureDecryptedMessageInbox(db, mediaMessage, threadId);

                        if (insertResult.isPresent()) {
                            MessageRecord messageRecord = mmsDatabase.getMessageRecord(insertResult.get().getMessageId());
                            threadDatabase.notifyConversationListeners(messageRecord.getThreadId());
                            // createSignalServiceAttachmentMessages always builds a single
                            // attachment, so the first slide holds it.
                            DatabaseAttachment databaseAttachment = ((DatabaseAttachment) ((MmsMessageRecord) messageRecord).getSlideDeck().getSlides().get(0).asAttachment());
                            AttachmentId id = databaseAttachment.getAttachmentId();
                            JobManager jobManager = ApplicationDependencies.getJobManager();
                            // The row is stored with only an attachment pointer, and this job
                            // fetches the content using the row id and attachment id.
                            jobManager.add(new AttachmentDownloadJob(messageRecord.getId(), id, false));
                            ApplicationDependencies.getDatabaseObserver().notifyConversationListForce();
                        }
                    } catch (NoSuchMessageException | MmsException exception) {
                        Log.i("MasterBotMessageManagement", exception.getLocalizedMessage());
                    } finally {
                        if (db != null) {
                            endTransaction(db);
                        }
                    }
                } else {
                    // Unknown message types are ignored
                    return;
                }

                // Runs for both known types, even when no row was inserted because the text was
                // empty.
                threadDatabase.update(null, threadId, true);
                // endregion

                if (insertResult != null) {
                    // A failed insert yields an empty Optional, so neither notification nor
                    // marking happens for it.
                    if (insertResult.isPresent()) {
                        if (!isSilent) {
                            MessageNotifier.updateNotification(context, threadId);
                        } else {
                            // The message type decides which table holds the inserted row id: text
                            // rows live in the SMS table, attachments in the MMS table.
                            if (getMessageType(botMessage) == BotInfo.BotMessageType.MESSAGE) {
                                smsDatabase.markAsNotified(insertResult.get().getMessageId());
                            } else {
                                mmsDatabase.markAsNotified(insertResult.get().getMessageId());
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Decodes the Base64 input, verifies the MAC with a key derived from the stored signaling key,
     * decrypts with a second derived key, and reads the plaintext as UTF-8. Any exception from
     * these steps results in null, which handleBotMessage treats as "ignore this message".
     */
    public final String getDecryptedBotMessage(String message) {
        try {
            byte[] decodedCipher = Base64.decode(message);
            SecretKeySpec cipherKey = CipherUtil.getCipherKey(TextSecurePreferences.getSignalingKey(context));
            CipherUtil.verifyMac(decodedCipher, CipherUtil.getMacKey(TextSecurePreferences.getSignalingKey(context)));
            byte[] plainText = CipherUtil.getPlaintext(decodedCipher, cipherKey);
            return new String(plainText, StandardCharsets.UTF_8);
        } catch (Exception exception) {
            return null;
        }
    }

    /**
     * Builds an incoming media message whose body is the bot's text and whose attachment list has
     * the one pointer from createSignalServiceAttachmentMessages; the remaining optional fields
     * are left absent.
     */
    public final IncomingMediaMessage handleMediaMessageForBot(String sender
            , long timestamp
            , long rxdTimestamp
            , Context context
            , BotMessage botMessage) {
        return new IncomingMediaMessage(
                Address.fromExternal(context, sender),
                timestamp,
                -1,
                0,
                false,
                false,
                Optional.fromNullable(""),
                Optional.fromNullable(botMessage.getMessage()),
                Optional.absent(),
                createSignalServiceAttachmentMessages(botMessage),
                Optional.absent(),
                Optional.absent(),
                Optional.absent(),
                "",
                Optional.absent(),
                Optional.absent(),
                rxdTimestamp,
                true,
                false);
    }

    /**
     * The body is trimmed, so surrounding whitespace from the payload is not stored.
     */
    public final IncomingTextMessage handleTextMessageForBot(Address address, long timestamp, String message, long rxdTimestamp) {
        return new IncomingTextMessage(address, 1, timestamp, message.trim(), Optional.absent(), 0, "", rxdTimestamp, true, false);
    }

    /**
     * Describes the bot's attachment by its id, content type, size and name. The key bytes come
     * from Util.getSecretBytes(64). The size is cast to int before being wrapped.
     */
    public final Optional<List<SignalServiceAttachment>> createSignalServiceAttachmentMessages(BotMessage botMessage) {
        SignalServiceAttachmentPointer signalServiceAttachment = new SignalServiceAttachmentPointer(
                botMessage.getAttachmentId(),
                botMessage.getContentType(),
                Util.getSecretBytes(64),
                "",
                Optional.of((int) (botMessage.getAttachmentSize())),
                Optional.absent(),
                0,
                0,
                Optional.absent(),
                Optional.of(botMessage.getAttachmentName()),
                false,
                0,
                Optional.absent(),
                false,
                -1,
                null,
                null);
        // Collections.singletonList returns an immutable one-element list, so the attachment list
        // always has exactly one entry.
        List<SignalServiceAttachment> mediaForBot = Collections.singletonList(signalServiceAttachment);
        return Optional.of(mediaForBot);
    }

    /**
     * Opens a transaction on the writable database and returns it, so the caller can pass it to
     * inserts and later to endTransaction.
     */
    public final SQLiteDatabase beginTransaction() {
        return DatabaseTransactionController.setBeginTransaction(DatabaseFactory.getWritableDatabase(context));
    }

    /**
     * Marking the transaction successful before ending it commits the work; it must be called once
     * for each beginTransaction.
     */
    public final void endTransaction(SQLiteDatabase db) {
        db.setTransactionSuccessful();
        db.endTransaction();
    }

    /**
     * This function returns type of message received from BOT.
     *
     * @param botMessage contains information about Message/Attachment
     * @return info about received message/attachment from bot.
     */
    public final BotInfo.BotMessageType getMessageType(BotMessage botMessage) {
        // For example, type 1 gives MESSAGE and 2 gives ATTACHMENT, while 0 or 3 gives UNKNOWN,
        // which handleBotMessage drops without storing anything.
        if (botMessage.getMessageType() == 1) {
            return BotInfo.BotMessageType.MESSAGE;
        } else if (botMessage.getMessageType() == 2) {
            return BotInfo.BotMessageType.ATTACHMENT;
        } else {
            return BotInfo.BotMessageType.UNKNOWN;
        }
    }

    /**
     * Returns null when JSON parsing throws IOException. A parsed message with a null text gets an
     * empty string, so later checks can call TextUtils.isEmpty and trim safely.
     */
    public final BotMessage getBotMessage(String decryptedText) {
        BotMessage botMessage = null;
        try {
            botMessage = JsonUtil.fromJson(decryptedText, BotMessage.class);
            if (botMessage.getMessage() == null) {
                botMessage.setMessage("");
            }
        } catch (IOException exception) {
            Log.i("MasterBotMessageManagement", exception.getLocalizedMessage());
        }

        return botMessage;
    }
}
