/*
 * Restores an encrypted backup file into the local SQLCipher database and app preferences.
 * importFile opens the file twice through BackupRecordInputStream, which checks each frame's HMAC,
 * decrypts it and parses it as a protobuf Frame. The first pass gathers group ids; the second
 * sends each frame to a process* method, inside a single database transaction. Those methods share
 * the static backupThreads, rssNumbers and recipients collections: thread frames fill them and
 * later message frames look threads up in them. After the commit, bot refresh, profile fetches and
 * PTT channel creation run outside the transaction, and each of them only logs its own failures.
 */
package org.velreno.securesms.backup;

import android.annotation.SuppressLint;
import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.google.protobuf.InvalidProtocolBufferException;
import com.google.protobuf.ProtocolStringList;

import j$.util.Objects;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.InvalidAlgorithmParameterException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.Mac;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import net.sqlcipher.database.SQLiteDatabase;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.velreno.securesms.attachments.AttachmentId;
import org.velreno.securesms.components.location.Place;
import org.velreno.securesms.contactshare.Contact;
import org.velreno.securesms.database.Address;
import org.velreno.securesms.database.DatabaseFactory;
import org.velreno.securesms.database.GroupDatabase;
import org.velreno.securesms.database.SmsDatabase;
import org.velreno.securesms.database.ThreadDatabase;
import org.velreno.securesms.jobs.RetrieveProfileJob;
import org.velreno.securesms.logging.Log;
import org.velreno.securesms.maliciouslink.DangerousUrls;
import org.velreno.securesms.poll.PollOption;
import org.velreno.securesms.poll.PollOptionsMap;
import org.velreno.securesms.providers.BlobProvider;
import org.velreno.securesms.ptt.util.PTTFetchChannelsManager;
import org.velreno.securesms.recipients.Recipient;
import org.velreno.securesms.util.Base64;
import org.velreno.securesms.util.Conversions;
import org.velreno.securesms.util.DirectoryHelper;
import org.velreno.securesms.util.GroupUtil;
import org.velreno.securesms.util.MediaUtil;
import org.velreno.securesms.util.StorageUtil;
import org.velreno.securesms.util.TextSecurePreferences;
import org.velreno.securesms.util.Util;
import org.whispersystems.libsignal.IdentityKey;
import org.whispersystems.libsignal.InvalidKeyException;
import org.whispersystems.libsignal.ecc.Curve;
import org.whispersystems.libsignal.ecc.ECPrivateKey;
import org.whispersystems.libsignal.kdf.HKDFv3;
import org.whispersystems.libsignal.util.ByteUtil;
import org.whispersystems.libsignal.util.Pair;
import org.whispersystems.signalservice.internal.push.PollOptionDetailDTO;
import org.whispersystems.signalservice.internal.util.JsonUtil;

public class FullBackupImporter extends FullBackupBase {

    private static final String TAG = "FullBackupImporter";

    /**
     * Maps a thread key to its inserted thread row and running message order. Groups are keyed by
     * their reduced id and one-to-one chats by their serialized address. It is filled by
     * processThread and read and updated by processMessage.
     */
    public static final HashMap<String, BackupThread> backupThreads = new HashMap<>();
    /**
     * Collects every group member address and one-to-one thread address seen during import.
     * importFile returns this set to its caller.
     */
    public static final Set<String> rssNumbers = new HashSet<>();
    /**
     * Recipients of imported one-to-one threads; importFile fetches a profile for each one after
     * the commit.
     */
    public static final Set<Recipient> recipients = new HashSet<>();

    /**
     * Imports the whole backup and returns the collected member and contact numbers. Progress is
     * posted on EventBus as STARTED, then a running MESSAGES or CHATS count, then
     * FINISHED_SUCCESS. If an exception escapes the transaction, the transaction is not marked
     * successful and no success event is posted. The static collections are cleared here and
     * shared by every caller, so two imports must not run at the same time.
     */
    @SuppressWarnings("unchecked")
    public static Set<String> importFile(@NonNull Context context, @NonNull SQLiteDatabase db, @NonNull File file,
                                         @NonNull String passphrase, @NonNull String number)
      throws IOException {
      Log.i(TAG, "Backup import process started");
        EventBus.getDefault().post(new BackupEvent(BackupEvent.Type.STARTED, 0));
        // Clears state left from an earlier import, so thread lookups and the returned numbers
        // reflect only this file.
        backupThreads.clear();
        rssNumbers.clear();
        recipients.clear();

        // Both streams derive their keys and read the file from the start on their own. The second
        // one is used only for the group-id pre-scan below, and the first one does the real
        // import.
        BackupRecordInputStream inputStream = new BackupRecordInputStream(file, passphrase);
        BackupRecordInputStream inputStream2 = new BackupRecordInputStream(file, passphrase);
        int count = 0;
        int threadCount = 0;

        try {
            // Every insert from the frame loop, plus the post-processing and trimming, commits or
            // rolls back as one unit.
            db.beginTransaction();
            BackupProto.Backup.Frame frame;

            // Reduced ids of every group or channel thread in the backup. They are collected
            // before any thread is processed, so processThread receives the full list.
            List<String> groupV2Ids = new ArrayList<>();
            List<BackupProto.Backup.Frame> groupV2Threads = new ArrayList<>();
            // First pass: reads frames until the end marker and looks only at thread and account
            // frames. Nothing is written in this loop.
            while(true) {
                frame = inputStream2.readFrame();

                if (frame.getEnd()) {
                    break;
                } else {
                    if (frame.hasThread() && frame.getThread().hasGroup()) {
                        // The raw id bytes and the channel flag are first encoded, then reduced,
                        // giving the same reduced form that processThread uses as a backupThreads
                        // key.
                        groupV2Ids.add(GroupUtil.getReducedGroupOrChannelId(GroupUtil.getEncodedIdChannelOrGroup(frame.getThread().getGroup().getId().toByteArray(),
                                frame.getThread().getGroup().getIsChannel())));
                    } else if (frame.hasAccount()) {
                        if (frame.getAccount().getAuthToken() == null || frame.getAccount().getAuthToken().isEmpty()) {
                            continue;
                        }
                    }
                }
            }

            Log.i(TAG, "Group stream scan completed, found " + groupV2Ids.size() + " groups");
            // Second pass, in file order. A message frame is stored only if its thread frame came
            // earlier, because processMessage drops messages whose thread is not yet in
            // backupThreads.
            while(true) {
                frame = inputStream.readFrame();
                if (frame.getEnd()) {
                    break;
                } else if (frame.hasMessage()) {
                    count++;
                    processMessage(context, db, frame.getMessage());
                    EventBus.getDefault().post(new BackupEvent(BackupEvent.Type.MESSAGES, count));
                } else if (frame.hasThread()) {
                    threadCount++;
                    processThread(context, db, frame.getThread(), groupV2Ids);
                    EventBus.getDefault().post(new BackupEvent(BackupEvent.Type.CHATS, threadCount));
                } else if (frame.hasKeypair()) {
                    processKeyPair(context, frame.getKeypair());
                } else if (frame.hasAccount()) {
                    processAccount(context, number, frame.getAccount());
                } else if (frame.hasCall()) {
                    processCall(context, db, frame.getCall(), number);
                }
            }

            Log.i(TAG, "Frame processing completed: " + count + " messages, " + threadCount + " chats imported");
            // After all frames are read, each thread's orderId equals the number of messages
            // imported for it. That count is saved as the thread's order count.
            for (Map.Entry<String, BackupThread> entry : backupThreads.entrySet()) {
                ThreadDatabase threadDatabase = DatabaseFactory.getThreadDatabase(context);
                // orderId is a long and is narrowed to int here, so a count above
                // Integer.MAX_VALUE would wrap around.
                threadDatabase.setOrderCount(db, entry.getValue().threadId, (int) entry.getValue().orderId);

                // Groups without any imported message get a group creation message
                if(entry.getValue().orderId == 0 && entry.getValue().isGroup) {
                    SmsDatabase.insertGroupCreationMessage(context, db, entry.getValue().address, entry.getValue().threadId);
                }
                threadDatabase.update(db, entry.getValue().threadId, true);
            }

            // Runs inside the transaction, so orphaned receipts and attachments are removed before
            // the commit.
            trimEntriesForExpiredMessages(context, db);
            // Only reached when no frame processor threw. Any exception skips this line, and the
            // endTransaction call in finally then rolls back every insert.
            db.setTransactionSuccessful();
        } finally {
            // The finally block ends the transaction and closes both file streams, even if
            // decryption or an insert failed partway through.
            db.endTransaction();
            closeQuietly(inputStream.in);
            closeQuietly(inputStream2.in);
            Log.i(TAG, "Backup import process completed");
        }

        // Bot refresh, profile fetches and PTT setup run after the commit. Their failures are
        // logged and do not undo the imported data.
        if (TextSecurePreferences.isBotMessageEnabled(context)) {
            Log.i(TAG, "Backup refresh bot process started");
            try {
                DirectoryHelper.refreshBots(context);
            } catch (Exception e) {
                Log.w(TAG, "Error occurred while refreshing bots in backup import: " + e.getMessage());
            }
            Log.i(TAG, "Backup refresh bot process completed");
        }

        Log.i(TAG, "Profile fetch started for " + recipients.size() + " recipients");
        // One profile fetch per imported one-to-one recipient. Each call is wrapped on its own, so
        // one failure does not stop the rest.
        for (Recipient recipient : recipients) {
            try {
                RetrieveProfileJob profileJob = new RetrieveProfileJob(recipient, false);
                profileJob.handleProfileFetch(recipient, context, true, Collections.emptyList(), false);
            } catch (Exception e) {
                Log.w(TAG, "Error occurred while retrieve profile fetching in backup import: " + e.getMessage());
            }
        }
        Log.i(TAG, "Profile fetch completed for all recipients");

        if (TextSecurePreferences.isPTTActive(context)) {
            Log.i(TAG, "Fetch and create ptt channels process started");
            try {
                PTTFetchChannelsManager pttFetchChannelsManager = new PTTFetchChannelsManager();
                pttFetchChannelsManager.fetchPTTChannelsAndCreate(context, new ArrayList<>(), true);
            } catch (Exception e) {
                Log.w(TAG, "Error occurred while retrieve ptt channels in backup import: " + e.getMessage());
            }
            Log.i(TAG, "Fetch and create ptt channels process completed");
        }

        // Posted only after the transaction and every follow-up step have returned normally.
        EventBus.getDefault().post(new BackupEvent(BackupEvent.Type.FINISHED_SUCCESS, 0));

        // Returns the live static set, not a copy, so a later import that clears it also changes
        // what the caller holds.
        return rssNumbers;
    }

    /**
     * Close failures are only logged, so closing one stream cannot hide an earlier exception or
     * stop the second stream from being closed.
     */
    private static void closeQuietly(InputStream in) {
        try {
            in.close();
        } catch (IOException e) {
            Log.w(TAG, e);
        }
    }

  /**
   * Inserts one thread row and registers it in backupThreads so that later message frames can find
   * it. For groups it also creates the group record with members, admins, permissions, optional
   * sender key and avatar. A one-to-one thread is skipped when its address is a bot, and any
   * thread skipped here leaves its messages with no thread to go to. The groupV2Ids list is
   * accepted, but nothing in this method reads it.
   */
  public static void processThread(@NonNull Context context, @NonNull SQLiteDatabase db,
                                  BackupProto.Backup.Thread thread, @NonNull List<String> groupV2Ids)
    {
        // Both branches share this date value; recipient_ids and type are added per branch.
        ContentValues cvo = new ContentValues();
        cvo.put("date", thread.getDate());
        if (thread.hasGroup()) {
            // When V1 groups are ignored, only V2 groups are imported
            if (GroupUtil.isGroupV2ActiveWhenGroupV1Ignore(context) && !thread.getGroup().getIsV2()) {
                return;
            }

          // The encoded id includes the channel flag, so channels and groups with the same raw
          // bytes get different ids.
          GroupDatabase gdb = DatabaseFactory.getGroupDatabase(context);
          String groupId = GroupUtil.getEncodedIdChannelOrGroup(thread.getGroup().getId().toByteArray(),
              thread.getGroup().getIsChannel());

          // The thread row points at the encoded group id, and type 2 marks the row as a group
          // thread.
          cvo.put("recipient_ids", groupId);
          cvo.put("type", 2);
          long threadId = db.insert("thread", null, cvo);

          List<Address> members = new ArrayList<>();
          List<Address> admins = new ArrayList<>();
          // Each member address is also added to rssNumbers, so group members appear in the set
          // returned by importFile.
          for (String memberE164 : thread.getGroup().getMembersList()) {
            members.add(Address.fromSerialized(memberE164));
            rssNumbers.add(memberE164);
          }

          for (String adminE164 : thread.getGroup().getAdminsList()) {
            admins.add(Address.fromSerialized(adminE164));
          }
          // The sender key is kept only if the backup has one, it is not empty, and the id is not
          // an encoded channel. Otherwise null is passed on.
          String key = thread.getGroup().hasGroupSenderKey() && !thread.getGroup().getGroupSenderKey().isEmpty() && !GroupUtil.isEncodedChannel(groupId) ? thread.getGroup().getGroupSenderKey() : null;
          // History count arrives as a long from the protobuf and is narrowed to int for the group
          // record.
          gdb.create(groupId, thread.getGroup().getTitle(), admins, members, null, null, key, thread.getGroup().getIsV2(), (int) thread.getGroup().getHistoryCount(), thread.getGroup().getIsRestricted());
          gdb.setPermission(null, groupId, thread.getGroup().getGroupPermission());
          gdb.setRestrictedGroupPermission(null, groupId, thread.getGroup().getAdminsPermissionsList());

          // An avatar field that is present but empty leaves the group without an avatar.
          if (thread.getGroup().hasAvatar()) {
            if (!thread.getGroup().getAvatar().isEmpty())
              gdb.updateAvatar(groupId, thread.getGroup().getAvatar().toByteArray());
          }

          // Stored under the reduced id, the same form collected in the pre-scan, with orderId
          // starting at 0 and isGroup set.
          backupThreads.put(GroupUtil.getReducedGroupOrChannelId(groupId), new BackupThread(groupId, threadId, true));

        } else {
        // Bot addresses get no thread row, no backupThreads entry and no profile fetch.
        if (Address.fromSerialized(thread.getAddress()).nonBot()) {
          cvo.put("recipient_ids", thread.getAddress());
          long threadId = db.insert("thread", null, cvo);

          // The recipient is resolved now but its profile is fetched only after the commit, in
          // importFile.
          Recipient recipient = Recipient.from(context, Address.fromSerialized(thread.getAddress()), false);

          backupThreads.put(thread.getAddress(), new BackupThread(thread.getAddress(), threadId, false));
          rssNumbers.add(thread.getAddress());
          recipients.add(recipient);
        }
        }
    }

  /**
   * Stores one message frame under its thread and advances that thread's order counter. A message
   * goes to the mms table when it carries an attachment, quote, location, contact cards, poll or
   * exam, or when it is an outgoing group message. Otherwise it goes to the sms table. The type
   * value depends only on whether the message is outgoing and on its type field. Outgoing messages
   * also get per-recipient receipt rows through processOutgoingMessage.
   */
  public static void processMessage(@NonNull Context context, @NonNull SQLiteDatabase db, @NonNull BackupProto.Backup.Message message)
    {
        long type;

        // An outgoing message with type 0, 1 or any other value maps to 22, 24 or 23; every
        // incoming message maps to 20.
        if (message.hasOutgoingMessage()) {
            if (message.getType() == 0) {
                type = 22;
            } else if (message.getType() == 1) {
                type = 24;
            } else {
                type = 23;
            }
        } else {
            type = 20;
        }

        // Every imported type carries the same high bits from this mask on top of the base value
        // chosen above.
        type |= 0xa00000L;
        String address;
        long threadId, order;
        boolean isGroup;

        // Messages whose thread key is unknown are silently dropped. This covers threads skipped
        // in processThread and threads whose frame has not been read yet.
        if (backupThreads.containsKey(message.getThread())) {
            BackupThread backupThread = backupThreads.get(message.getThread());

            if (backupThread != null) {
                // The counter is raised before it is read, so the first message in a thread gets
                // order 1, the second gets 2, and so on.
                backupThread.setOrderId(backupThread.orderId + 1);
                address = backupThread.getAddress();
                threadId = backupThread.getThreadId();
                order = backupThread.getOrderId();
                isGroup = backupThread.isGroup();
                backupThreads.put(message.getThread(), backupThread);
            } else {
                return;
            }
        } else {
            return;
        }

        ContentValues contentValues = new ContentValues();
        long messageId;

        // Chooses the table. An outgoing message in a group is always stored as mms, even when it
        // has only a text body.
        if (message.hasAttachment() || message.hasQuote() || message.hasLocation() || !message.getContactInfoList().isEmpty()
                || message.hasPollMessage()
                || message.hasExamMessage()
                || (isGroup && message.hasOutgoingMessage())) {
            contentValues.put("date", message.getDate());
            // Outgoing messages take the thread's address, which is the group id for groups;
            // incoming ones take the sender address from the frame.
            contentValues.put("address", message.hasOutgoingMessage() ? address : message.getAddress());
            contentValues.put("msg_box", type);
            contentValues.put("m_type", 132);
            contentValues.put("thread_id", threadId);
            contentValues.put("body", message.getBody() != null ? message.getBody() : "");
            contentValues.put("ct_l", "");
            contentValues.put("st", 1);
            contentValues.put("date_received", message.getDateReceived());
            contentValues.put("part_count", 1);
            contentValues.put("subscription_id", -1);
            contentValues.put("expires_in", message.getExpiresIn());
            contentValues.put("expire_started", message.getExpiresIn());
            contentValues.put("read", 1);
            contentValues.put("is_formatted_text", message.getIsFormattedText());
            // The pinned flag is stored as 1 or -1, never as 0.
            contentValues.put("is_pinned_message", message.getIsPinned() ? 1 : -1);

            if (message.hasOutgoingMessage()) {
                // Delivery and read counts are counted over distinct senders, and member_count is
                // the number of distinct addresses across all four receipt lists.
                Pair<Integer, Integer> deliveryAndReadReceiptCount = getDeliveryAndReadReceiptCount(message.getOutgoingMessage());
                contentValues.put("delivery_receipt_count", deliveryAndReadReceiptCount.first());
                contentValues.put("read_receipt_count", deliveryAndReadReceiptCount.second());
                contentValues.put("member_count", getMemberCount(message.getOutgoingMessage()));
            } else {
                contentValues.put("delivery_receipt_count", 0);
                contentValues.put("read_receipt_count", 0);
            }

            // A message marked as edited gets the marker value "-1" in place of a list of edit
            // ids.
            if (message.hasIsEditMessage() && message.getIsEditMessage()) {
                contentValues.put("edit_message_ids", "-1");
            }
            if (message.hasPollMessage()) {
              contentValues.put("poll_uuid", message.getPollMessage().getUuid());
            }

            if (message.hasExamMessage()) {
                contentValues.put("exam_uuid", message.getExamMessage().getUuid());
            }

            contentValues.put("order_id", order);
            contentValues.put("is_emergency", message.getIsEmergency() ? 1 : 0);

            if (message.getDangerousUrlsCount() > 0)
                contentValues.put("dangerous_urls", DangerousUrls.serialize(message.getDangerousUrlsList()));

            // The new mms row id is needed by every helper below, because each one links to or
            // updates this row.
            messageId = db.insert("mms", null, contentValues);

            if (message.hasPollMessage()) {
                processPoll(context, db, message.getPollMessage(), messageId, message.getDate());
            }
            if (message.hasExamMessage()) {
                processExam(context, db, message.getExamMessage(), messageId);
            }
            // Location, contact cards and attachment are handled in that order of priority, and
            // only the first one present is stored. A message with a location never gets its
            // attachment or contact cards stored.
            if (message.hasLocation()) {
                processLocation(db, message.getLocation(), messageId);
            } else if (!message.getContactInfoList().isEmpty()) {
                processContactInfo(db, message.getContactInfoList(), messageId);
            } else if (message.hasAttachment()) {
                processAttachment(context, db, message.getAttachment(), messageId);
            }

            // A quote is handled on its own and can sit alongside any of the content above.
            if (message.hasQuote()) {
                processQuote(context, db, message.getQuote(), messageId);
            }
        } else {
            // The sms row uses its own column set: date_sent takes the send date and date takes
            // the received date, while the mms branch stores them in date and date_received.
            contentValues.put("type", type);
            contentValues.put("address", !message.hasOutgoingMessage() ? message.getAddress() : address);
            contentValues.put("address_device_id", 1);
            contentValues.put("thread_id", threadId);
            contentValues.put("protocol", 31337);
            contentValues.put("reply_path_present", true);
            contentValues.put("service_center", "GCM");
            contentValues.put("body", message.getBody() != null ? message.getBody() : "");
            contentValues.put("date_sent", message.getDate());
            contentValues.put("date", message.getDateReceived());
            contentValues.put("read", 1);
            contentValues.put("is_formatted_text", message.getIsFormattedText());
            contentValues.put("subscription_id", -1);
            contentValues.put("expires_in", message.getExpiresIn());
            contentValues.putNull("pinned_message_received_timestamp");
            contentValues.put("is_pinned_message", message.getIsPinned() ? 1 : -1);

            if (message.hasOutgoingMessage()) {
                Pair<Integer, Integer> deliveryAndReadReceiptCount = getDeliveryAndReadReceiptCount(message.getOutgoingMessage());
                contentValues.put("delivery_receipt_count", deliveryAndReadReceiptCount.first());
                contentValues.put("read_receipt_count", deliveryAndReadReceiptCount.second());
                contentValues.put("member_count", getMemberCount(message.getOutgoingMessage()));
            } else {
                contentValues.put("delivery_receipt_count", 0);
                contentValues.put("read_receipt_count", 0);
            }

            if (message.hasIsEditMessage() && message.getIsEditMessage())
                contentValues.put("edit_message_ids", "-1");

            contentValues.put("order_id", order);
            contentValues.put("is_emergency", message.getIsEmergency() ? 1 : 0);

            if (message.getDangerousUrlsCount() > 0)
                contentValues.put("dangerous_urls", DangerousUrls.serialize(message.getDangerousUrlsList()));

            // Passing "address" as the null-column hack lets the insert go through even if the
            // values end up empty.
            messageId = db.insert("sms", "address", contentValues);
        }

        // Receipt rows are keyed by messageId. For messages stored in the sms table that id is an
        // sms row id, even though the column is named mms_id.
        if (message.hasOutgoingMessage()) {
            processOutgoingMessage(db, message.getOutgoingMessage(), messageId);
        }
    }

    /**
     * Inserts one part row for a message's attachment, linked through mid to the mms row id. For
     * images and videos, the thumbnail bytes are first written to an on-disk blob as JPEG, and its
     * URI is saved as the low-quality thumbnail. If the blob write fails, it is logged and the
     * attachment is stored without a thumbnail.
     */
    public static void processAttachment(@NonNull Context context, @NonNull SQLiteDatabase db, @NonNull BackupProto.Backup.Attachment attachment, long rowId) {
        // Attachments with this content type are not stored at all.
        if(attachment.getContentType().equals("ulak/link")) return;

        Uri uri = null;
        if (attachment.hasThumbnail() && (MediaUtil.isImageType(attachment.getContentType()) || MediaUtil.isVideoType(attachment.getContentType()))) {
            try {
                uri = BlobProvider.getInstance().forData(attachment.getThumbnail().toByteArray())
                        .withMimeType("image/jpeg").createForMultipleSessionsOnDisk(context);
            } catch (IOException e) {
                Log.w(TAG, e);
            }
        }

        // The attachment key is kept as Base64 in the cd column.
        String key = attachment.getKey() != null ? Base64.encodeBytes(attachment.getKey().toByteArray()) : null;

        ContentValues contentValues = new ContentValues();
        contentValues.put("mid", rowId);
        // The "quickVideo" type is stored as video/mp4, and the is_quick_video flag records the
        // original type.
        contentValues.put("ct", attachment.getContentType().equals("quickVideo") ? "video/mp4" : attachment.getContentType());
        contentValues.put("is_quick_video", attachment.getContentType().equals("quickVideo"));
        contentValues.put("pending_push", 3);
        // The unique id is the current wall-clock time in milliseconds, and it is paired with the
        // row id to form an AttachmentId.
        contentValues.put("unique_id", System.currentTimeMillis());
        contentValues.put("cl", attachment.getId());
        contentValues.put("cd", key);
        contentValues.put("name", "");
        // The backed-up file name is passed through StorageUtil.getCleanFileName before it is
        // stored.
        contentValues.put("file_name", StorageUtil.getCleanFileName(attachment.getFileName()));

        if (attachment.hasDuration()) {
            contentValues.put("duration", attachment.getDuration());
        }

        // When no size is given, both data_size and forward_size fall back to 0.
        if (attachment.hasSize()) {
            contentValues.put("data_size", attachment.getSize());
            contentValues.put("forward_size", attachment.getSize());
        } else {
            contentValues.put("data_size", 0);
            contentValues.put("forward_size", 0);
        }

        contentValues.put("fast_preflight_id", (String) null);
        contentValues.put("voice_note", 0);

        if (attachment.hasWidth()) {
            contentValues.put("width", attachment.getWidth());
        }

        if (attachment.hasHeight()) {
            contentValues.put("height", attachment.getHeight());
        }

        if (uri != null) {
            contentValues.put("low_quality_thumbnail", uri.toString());
        }

        if (attachment.hasFileServerUrl()) {
            contentValues.put("file_server_url", attachment.getFileServerUrl());
        }

        if (attachment.hasTotalChunkNumber()) {
            contentValues.put("total_chunk_number", attachment.getTotalChunkNumber());
        }

        if (attachment.hasToken()) {
            contentValues.put("token", attachment.getToken());
        }

        // Optional fields are written only when the backup contains them, so absent width, height,
        // duration and the like stay at the column defaults.
        db.insert("part", null, contentValues);
    }

    /**
     * Writes quote metadata onto an existing mms row. If the quote names a content type, it also
     * inserts a part row flagged as a quote attachment. If the update touches no row, the method
     * returns before that insert. Location coordinates are parsed with Double.parseDouble, so a
     * non-numeric value throws NumberFormatException. That exception is not caught here, so it
     * ends the whole import without a commit.
     */
    public static void processQuote(@NonNull Context context, @NonNull SQLiteDatabase db, @NonNull BackupProto.Backup.Quote attachment, long rowId) {

        ContentValues cv = new ContentValues();
        cv.put("quote_id", attachment.getTimestamp());
        cv.put("quote_author", attachment.getAuthorId());
        cv.put("quote_is_formatted_text", attachment.getIsFormattedText());
        cv.put("quote_original_message_group_id", attachment.getOriginalMessageGroupId());
        cv.put("quote_original_message_poll_uuid", attachment.getOriginalMessagePollUuid());

        if (attachment.getDangerousUrlsCount() > 0)
            cv.put("quote_dangerous_urls", DangerousUrls.serialize(attachment.getDangerousUrlsList()));

        cv.put("quote_original_message_exam_uuid", attachment.getOriginalMessageExamUuid());

        if (attachment.hasBody()) {
            cv.put("quote_body", attachment.getBody());
        }
        if (attachment.hasContactInfo())
            cv.put("quote_contact_info", attachment.getContactInfo());

        if (attachment.hasLocation()) {
            Place place = new Place("", "", "", Double.parseDouble(attachment.getLocation().getLatitude()),
                Double.parseDouble(attachment.getLocation().getLongitude()), null);
            String sharedLocation = place.serialize();

            if (!TextUtils.isEmpty(sharedLocation)) {
                cv.put("quote_location", sharedLocation);
            }
        }

        // The update is matched on _id, so rowId must be the mms row just inserted by
        // processMessage.
        int rows = db.update("mms", cv, "_id = ?", new String[] { String.valueOf(rowId) } );
        if (rows <= 0) {
            Log.w(TAG, "Failed to update message with shared contact data.");
            return;
        }

        // Quote attachments get data_size 0 and a pending_push value of 2, unlike the 3 used in
        // processAttachment.
        if (attachment.hasContentType()) {
            String key = attachment.getAttachmentKey() != null ? Base64.encodeBytes(attachment.getAttachmentKey().toByteArray()) : null;

            Uri uri = null;

            if (attachment.hasThumbnailData() && (MediaUtil.isImageType(attachment.getContentType()) || MediaUtil.isVideoType(attachment.getContentType()))) {
                try {
                    uri = BlobProvider.getInstance().forData(attachment.getThumbnailData().toByteArray())
                                      .withMimeType("image/jpeg").createForMultipleSessionsOnDisk(context);
                } catch (IOException e) {
                    Log.w(TAG, e);
                }
            }

            ContentValues contentValues = new ContentValues();
            contentValues.put("mid", rowId);
            contentValues.put("ct", attachment.getContentType());
            contentValues.put("pending_push", 2);
            contentValues.put("unique_id", System.currentTimeMillis());
            contentValues.put("cl", attachment.getAttachmentId());
            contentValues.put("cd", key);
            contentValues.put("data_size", 0);
            contentValues.put("forward_size", 0);
            contentValues.put("file_name", StorageUtil.getCleanFileName(attachment.getSourceFileName()));
            contentValues.put("fast_preflight_id", (String) null);
            contentValues.put("quote", 1);

            if (uri != null) {
                contentValues.put("low_quality_thumbnail", uri.toString());
            }

            db.insert("part", null, contentValues);
        }
    }

  /**
   * Rebuilds the poll's options, each with its per-voter detail list, and stores them as JSON in
   * the poll table together with the poll settings. The poll is linked to the mms row id, and its
   * timestamp is the message date passed in by processMessage.
   */
  public static void processPoll(@NonNull Context context, @NonNull SQLiteDatabase db,
      @NonNull BackupProto.Backup.Poll poll, long rowId, long timestamp)
    {
        String pollUuid = poll.getUuid();
        String address = poll.getAddress();
        String question = poll.getQuestion();
        boolean allowMultipleVotes = poll.getIsMultiselect();
        int historyCount = (int) poll.getHistoryCount();
        boolean isTask = poll.getIsTask();
        ProtocolStringList assignedAddressesList = poll.getAssignedAddressesList();
        long dueDate = poll.getDueDate();
        String taskDescription = poll.getTaskDescription();
        boolean onlyone = poll.getOnlyone();

        List<PollOption> pollOptions = new ArrayList<>();

        for (BackupProto.Backup.PollOption optionItem : poll.getOptionsList()) {
            List<BackupProto.Backup.PollOptionDetail> pollOptionDetailList = optionItem.getOptionDetailsList();
            List<PollOptionDetailDTO> pollOptionDetailDTOList = new ArrayList<>();
            for (BackupProto.Backup.PollOptionDetail pollOptionDetail : pollOptionDetailList) {
                PollOptionDetailDTO pollOptionDetailDTO = new PollOptionDetailDTO(pollOptionDetail.getAddress(), pollOptionDetail.getTimestamp());
                pollOptionDetailDTOList.add(pollOptionDetailDTO);
            }
            // The third constructor argument is always 0 here. Index, text, progress and selected
            // flag come from the backup.
            PollOption pollOption = new PollOption(optionItem.getIndex(), optionItem.getOption(),
                0, optionItem.getProgress(), optionItem.getSelected(), pollOptionDetailDTOList);
            pollOptions.add(pollOption);
        }

        PollOptionsMap options = new PollOptionsMap(pollOptions);
        // The options map is turned to JSON through JsonUtil before it is stored.
        DatabaseFactory.getPollDatabase(context).setPoll(db, rowId, pollUuid, address, question, JsonUtil.toJson(options), allowMultipleVotes,
            timestamp, historyCount, isTask, assignedAddressesList, dueDate, taskDescription, onlyone);
    }

  /**
   * Stores an exam linked to the mms row, then one submission row per backed-up submission, all
   * keyed by the exam uuid.
   */
  public static void processExam(@NonNull Context context, @NonNull SQLiteDatabase db,
                                  @NonNull BackupProto.Backup.Exam exam, long rowId)
  {
    // The exam address and channel flag are combined into the extended group id that is stored
    // with the exam.
    String groupId = GroupUtil.getExtendedId(exam.getAddress(), exam.getIsChannel());
    // A due date that is absent becomes null rather than 0.
    DatabaseFactory.getExamDatabase(context).setExamFromBackup(db, rowId, exam.getUuid(), groupId, exam.getIsChannel(),
        exam.getContent(),
        exam.hasDueDate() ? Long.valueOf(exam.getDueDate()) : null, exam.getStatus(),
        exam.getTimestamp(), exam.getIsCreator(), exam.getLocalAnswers(),
        exam.getSubmitted(), exam.getVersion());
    for (BackupProto.Backup.ExamSubmission submission : exam.getSubmissionsList()) {
      DatabaseFactory.getExamDatabase(context).setSubmissionFromBackup(db, exam.getUuid(), submission.getSubmitterAddress(),
          submission.getAnswers(), submission.getSubmitTimestamp());
    }
  }

    /**
     * CallBackupMapper turns the frame into a call record using the local number. A null result
     * means the frame is skipped.
     */
    public static void processCall(@NonNull Context context, @NonNull SQLiteDatabase db, @NonNull BackupProto.Backup.Call call, @NonNull String number) {
        RestoredCall restoredCall = CallBackupMapper.fromFrame(call, number);
        if (restoredCall != null) {
            DatabaseFactory.getCallTable(context).insertRestoredCall(db, restoredCall);
        }
    }

    /**
     * Counts distinct sender ids across the read, delivered, undelivered and other lists. For
     * example, read {A}, delivered {A, B} and undelivered {C} gives 3.
     */
    public static int getMemberCount(BackupProto.Backup.OutgoingMessage outgoingMessage) {

        Set<String> senderSet = new HashSet<>();

        if (!outgoingMessage.getReadNumbersList().isEmpty())
            for (BackupProto.Backup.ReadReceipt readReceipt : outgoingMessage.getReadNumbersList())
                senderSet.add(readReceipt.getSenderId());

        if (!outgoingMessage.getDeliveredNumbersList().isEmpty())
            for (BackupProto.Backup.ReadReceipt readReceipt : outgoingMessage.getDeliveredNumbersList())
                senderSet.add(readReceipt.getSenderId());

        if (!outgoingMessage.getUndeliveredNumbersList().isEmpty())
            for (BackupProto.Backup.ReadReceipt readReceipt : outgoingMessage.getUndeliveredNumbersList())
                senderSet.add(readReceipt.getSenderId());

        if (!outgoingMessage.getOtherNumbersList().isEmpty())
            for (BackupProto.Backup.ReadReceipt readReceipt : outgoingMessage.getOtherNumbersList())
                senderSet.add(readReceipt.getSenderId());

        return senderSet.size();
    }

    /**
     * Returns the delivery count and the read count, each over distinct senders. Readers are taken
     * out of the delivered set before adding, so nobody is counted twice. For example, read {A, B}
     * and delivered {B, C} leaves the delivered set as {C} and returns (3, 2). Every reader
     * therefore also counts as delivered.
     */
    public static Pair<Integer, Integer> getDeliveryAndReadReceiptCount(BackupProto.Backup.OutgoingMessage outgoingMessage) {
        Set<String> deliverySenderSet = new HashSet<>();
        Set<String> readSenderSet = new HashSet<>();

        if (!outgoingMessage.getReadNumbersList().isEmpty())
            for (BackupProto.Backup.ReadReceipt readReceipt : outgoingMessage.getReadNumbersList())
                readSenderSet.add(readReceipt.getSenderId());

        if (!outgoingMessage.getDeliveredNumbersList().isEmpty())
            for (BackupProto.Backup.ReadReceipt readReceipt : outgoingMessage.getDeliveredNumbersList())
                deliverySenderSet.add(readReceipt.getSenderId());

        // Without this removal, a sender listed as both read and delivered would be counted twice
        // in the delivery total.
        deliverySenderSet.removeAll(readSenderSet);

        return new Pair<>(deliverySenderSet.size() + readSenderSet.size(), readSenderSet.size());
    }

    /**
     * Writes one group_receipts row per distinct address across the four receipt lists. Each row's
     * status comes from the highest list the address appears in, checked in the order read,
     * delivered, undelivered, other.
     */
    public static void processOutgoingMessage(@NonNull SQLiteDatabase db, @NonNull BackupProto.Backup.OutgoingMessage outgoingMessage, long rowId) {
        Set<ReceiptInfo> readReceiptInfoSet = new HashSet<>();
        Set<ReceiptInfo> deliveredReceiptInfoSet = new HashSet<>();
        Set<ReceiptInfo> undeliveredReceiptInfoSet = new HashSet<>();
        Set<ReceiptInfo> otherReceiptInfoSet = new HashSet<>();
        // ReceiptInfo equality looks only at the address, so every set here holds one entry per
        // address. HashSet.add keeps the entry that was added first. Because lists are added in
        // order, an address found in both read and delivered keeps its read timestamp in
        // addressSet.
        Set<ReceiptInfo> addressSet = new HashSet<>();

        if (!outgoingMessage.getReadNumbersList().isEmpty())
            for (BackupProto.Backup.ReadReceipt readReceipt : outgoingMessage.getReadNumbersList()) {
                readReceiptInfoSet.add(new ReceiptInfo(readReceipt.getSenderId(), readReceipt.getTimestamp()));
                addressSet.add(new ReceiptInfo(readReceipt.getSenderId(), readReceipt.getTimestamp()));
            }

        if (!outgoingMessage.getDeliveredNumbersList().isEmpty())
            for (BackupProto.Backup.ReadReceipt readReceipt : outgoingMessage.getDeliveredNumbersList()) {
                deliveredReceiptInfoSet.add(new ReceiptInfo(readReceipt.getSenderId(), readReceipt.getTimestamp()));
                addressSet.add(new ReceiptInfo(readReceipt.getSenderId(), readReceipt.getTimestamp()));
            }

        if (!outgoingMessage.getUndeliveredNumbersList().isEmpty())
            for (BackupProto.Backup.ReadReceipt readReceipt : outgoingMessage.getUndeliveredNumbersList()) {
                undeliveredReceiptInfoSet.add(new ReceiptInfo(readReceipt.getSenderId(), readReceipt.getTimestamp()));
                addressSet.add(new ReceiptInfo(readReceipt.getSenderId(), readReceipt.getTimestamp()));
            }

        if (!outgoingMessage.getOtherNumbersList().isEmpty())
            for (BackupProto.Backup.ReadReceipt readReceipt : outgoingMessage.getOtherNumbersList()) {
                otherReceiptInfoSet.add(new ReceiptInfo(readReceipt.getSenderId(), readReceipt.getTimestamp()));
                addressSet.add(new ReceiptInfo(readReceipt.getSenderId(), readReceipt.getTimestamp()));
            }

        // For example, if A is read at 100 and delivered at 50, A's row gets status 2,
        // read_timestamp 100 and timestamp 50.
        for (ReceiptInfo receiptInfo : addressSet) {
            ContentValues values = new ContentValues(4);
            values.put("mms_id", rowId);
            values.put("address", receiptInfo.getAddress());

            // contains matches on the address alone, so the timestamp of receiptInfo has no effect
            // on which branch is taken.
            if (readReceiptInfoSet.contains(receiptInfo)) {  // Read
                values.put("status", 2);
                values.put("read_timestamp", receiptInfo.getTimestamp());

                // A read row takes its delivery time from the delivered list, or -1 when the
                // address was never listed as delivered.
                values.put("timestamp", getDeliveredTime(receiptInfo.getAddress(), deliveredReceiptInfoSet));

            } else if (deliveredReceiptInfoSet.contains(receiptInfo)) {  // Delivered
                values.put("status", 1);
                values.put("timestamp", receiptInfo.getTimestamp());

            } else if (undeliveredReceiptInfoSet.contains(receiptInfo)) {  // Undelivered
                values.put("status", 0);

            } else {
                values.put("status", -1);
            }

            db.insert("group_receipts", null, values);
        }
    }

    /**
     * Linear scan that returns the timestamp of the first delivered entry whose address matches,
     * or -1 if none does.
     */
    public static long getDeliveredTime(String address, Set<ReceiptInfo> deliveredReceiptInfoSet) {
        for (ReceiptInfo receiptInfo : deliveredReceiptInfoSet) {
            if (receiptInfo.getAddress().equals(address))
                return receiptInfo.getTimestamp();
        }

        return -1;
    }

    /**
     * Saves the coordinates on the mms row as a serialized Place with empty text fields.
     * Non-numeric coordinates throw NumberFormatException out of the import.
     */
    public static void processLocation(@NonNull SQLiteDatabase db, @NonNull BackupProto.Backup.Location location, long rowId) {
        Place place = new Place("", "", "", Double.parseDouble(location.getLatitude()),
            Double.parseDouble(location.getLongitude()), null);
        String sharedLocation = place.serialize();

        if (!TextUtils.isEmpty(sharedLocation)) {
            ContentValues cv = new ContentValues();
            cv.put("shared_location", sharedLocation);
            int rows = db.update("mms", cv, "_id = ?", new String[] { String.valueOf(rowId) } );
            if (rows <= 0) {
                Log.w(TAG, "Failed to update message with shared contact data.");
            }
        }
    }

    /**
     * Turns each contact card into a Contact, serializes the list to a JSON array and stores it on
     * the mms row. An empty list serializes to null, and then no update is made.
     */
    public static void processContactInfo(@NonNull SQLiteDatabase db, List<BackupProto.Backup.ContactInfo> contactInfos, long rowId) {
        List<Contact> contacts = new LinkedList<>();
        for (BackupProto.Backup.ContactInfo contactInfo : contactInfos) {
            Contact contact = new Contact(contactInfo.getFirstName(), contactInfo.getLastName(), contactInfo.getPhoneNumbersList());
            contacts.add(contact);
        }
        String sharedContacts = getSerializedSharedContacts(contacts);

        if (!TextUtils.isEmpty(sharedContacts)) {
            ContentValues cv = new ContentValues();
            cv.put("shared_contacts", sharedContacts);
            int rows = db.update("mms", cv, "_id = ?", new String[] { String.valueOf(rowId) } );
            if (rows <= 0) {
                Log.w(TAG, "Failed to update message with shared contact data.");
            }
        }
    }

    /**
     * Returns null for an empty list; otherwise returns a JSON array of each contact's serialized
     * form.
     */
    public static String getSerializedSharedContacts(List<Contact> contactList) {

        if (contactList.isEmpty()) return null;

        JSONArray json = new JSONArray();

        for (Contact contact : contactList) {
            try {
                // A contact that fails to serialize is logged and left out, and the others are
                // still included.
                json.put(new JSONObject(contact.serialize()));
            } catch (JSONException | IOException e) {
                Log.w(TAG, "Failed to serialize shared contact. Skipping it.", e);
            }
        }

        return json.toString();
    }

    /**
     * Stores the backed-up identity key pair in the named preferences file as Base64. Each commit
     * writes synchronously before returning.
     */
    @SuppressLint("ApplySharedPref")
    public static void processKeyPair(@NonNull Context context, @NonNull BackupProto.Backup.KeyPair keyPair) {
        SharedPreferences sharedPreferences = context.getSharedPreferences("SecureSMS-Preferences", 0);

        byte[] SPLIT_KEY_TYPE_FLAG = {0x05};

        IdentityKey publicKey = null;
        try {
            // The stored public key lacks the one-byte type flag, which is added in front before
            // the IdentityKey is built.
            publicKey = new IdentityKey(ByteUtil.combine(SPLIT_KEY_TYPE_FLAG, keyPair.getPublicKey().toByteArray()), 0);
        } catch (InvalidKeyException e) {
            e.printStackTrace();
        }
        // The private key bytes are decoded as they are, with no prefix added.
        ECPrivateKey privateKey = Curve.decodePrivatePoint(keyPair.getPrivKey().toByteArray());

        sharedPreferences.edit().putString("pref_identity_public_v3", Base64.encodeBytes(publicKey.serialize())).commit();
        sharedPreferences.edit().putString("pref_identity_private_v3", Base64.encodeBytes(privateKey.serialize())).commit();
    }

    /**
     * Copies account fields from the backup into preferences.
     */
    @SuppressLint("ApplySharedPref")
    public static void processAccount(@NonNull Context context, @NonNull String number, @NonNull BackupProto.Backup.Account account) {
        TextSecurePreferences.setLocalName(context, account.getName());
        TextSecurePreferences.setLocalLastname(context, account.getLastname());
        // The local number comes from the caller's argument, not from the backup frame.
        TextSecurePreferences.setLocalNumber(context, number);
        TextSecurePreferences.setSignature(context, account.getSignature());
        TextSecurePreferences.setSignalingKey(context, account.getSignalingKey());
        TextSecurePreferences.setPushServerPassword(context, account.getAuthToken());
    }

    /**
     * Cleans up after the import, inside the caller's transaction. It deletes receipt rows and
     * attachments whose mms row no longer exists, then refreshes each thread whose expires_in is
     * greater than zero.
     */
    public static void trimEntriesForExpiredMessages(Context context, SQLiteDatabase database)
    {
        // Receipt rows are matched only against mms ids, so receipt rows whose id came from an sms
        // message also match this clause.
        String clause = "mms_id NOT IN (SELECT _id FROM mms)";
        database.delete("group_receipts", clause, null);

        clause = "mid NOT IN (SELECT _id FROM mms)";

        // Attachments are removed through the attachment database, which is given both the row id
        // and the unique id, rather than by a plain row delete.
        try (Cursor cursor = database.query("part", new String[]{"_id", "unique_id"}, clause, null, null, null, null))
        {
            while (cursor != null && cursor.moveToNext()) {
                // Delete attachments whose message no longer exists
                AttachmentId attachmentId = new AttachmentId(cursor.getLong(0), cursor.getLong(1));
                DatabaseFactory.getAttachmentDatabase(context).deleteAttachment(attachmentId);
            }
        }

        // Each thread with expiring messages is refreshed with no explicit database handle and
        // with the flag set to false.
        try (Cursor cursor = database.query("thread", new String[]{"_id"}, "expires_in > 0",
                null, null, null, null))
        {
            while (cursor != null && cursor.moveToNext()) {
                DatabaseFactory.getThreadDatabase(context).update(null, cursor.getLong(0), false);
            }
        }
    }

  /**
   * Reads length-prefixed frames from the backup file. Each frame after the plaintext header ends
   * in a 32-byte HMAC-SHA256 over the ciphertext. The MAC is checked first, and only then is the
   * frame decrypted with AES/CBC and parsed. Frames must be read in order through a single
   * instance, because the Mac and the counter carry state from one frame to the next.
   */
  public static class BackupRecordInputStream extends BackupStream {

      public final InputStream     in;
      public final byte[] iv;
      public final Cipher cipher;
      public final Mac     mac;

      /**
       * Upper bound for the header and frame lengths, so a corrupt length prefix is rejected
       * before a buffer is allocated.
       */
      private final long fileLength;

      /**
       * Starts as the first four IV bytes read little-endian, and goes up by one for each
       * authenticated frame.
       */
      public int    counter;

      /**
       * Reads and parses the plaintext header frame, which must contain a header with a 16-byte
       * IV. It then derives the keys from the passphrase and salt. Missing algorithm support or a
       * bad key spec is thrown as AssertionError, not IOException.
       */
      public BackupRecordInputStream(@NonNull File file, @NonNull String passphrase)
            throws IOException
        {
            try {
                this.in = new FileInputStream(file);
                this.fileLength = file.length();

                byte[] headerLengthBytes = new byte[4];
                Util.readFully(in, headerLengthBytes);

                // Length prefixes are 4-byte little-endian ints, for both the header and every
                // later frame.
                int headerLength = Conversions.byteArrayToIntLittleEndian(headerLengthBytes, 0);

                // A negative length, or one longer than the whole file, means the file is corrupt
                // or not a backup.
                if (headerLength < 0 || headerLength > fileLength) {
                    throw new IOException("Invalid header length!");
                }

                byte[] headerFrame = new byte[headerLength];
                Util.readFully(in, headerFrame);

                BackupProto.Backup.Frame frame = BackupProto.Backup.Frame.parseFrom(headerFrame);

                if (!frame.hasHeader()) {
                    throw new IOException("Backup stream does not start with header!");
                }

                BackupProto.Backup.Header header = frame.getHeader();

                this.iv = header.getIv().toByteArray();

                if (this.iv.length != 16) {
                    throw new IOException("Invalid IV length!");
                }

                // The salt is passed on only if the header has one; otherwise null is used.
                byte[] backupKey    = getBackupKey(passphrase, header.hasSalt() ? header.getSalt().toByteArray() : null, null);
                // HKDF expands the backup key into 64 bytes, which are split into two 32-byte
                // halves below.
                byte[] backupSecret = new HKDFv3().deriveSecrets(backupKey, header.getSalt().toByteArray(), "WhisperMessageKeys".getBytes(), 64);
                // Of the two halves, only the second (split[1]) is used, as the MAC key.
                byte[][] split      = ByteUtil.split(backupSecret, 32, 32);

                this.cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
                this.mac    = Mac.getInstance("HmacSHA256");

                // The cipher is initialized once, with the backup key and the header IV, and
                // decrypts every frame after that.
                this.cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(backupKey, "AES"), new IvParameterSpec(iv));
                // HMAC-SHA256 keyed with the second derived half, which is used to check each
                // frame.
                this.mac.init(new SecretKeySpec(split[1], "HmacSHA256"));

                // Reads the counter from the first four IV bytes, little-endian.
                this.counter = Conversions.byteArrayToIntLittleEndian(iv, 0);
            } catch (NoSuchAlgorithmException | NoSuchPaddingException | java.security.InvalidKeyException | InvalidAlgorithmParameterException e) {
                // These algorithms and key sizes are expected to be available, so a failure here
                // is treated as a programming error.
                throw new AssertionError(e);
            }
        }

        /**
         * Reads the next frame from this instance's own file stream.
         */
        @NonNull
        public BackupProto.Backup.Frame readFrame()
            throws IOException
        {
            return readFrame(in);
        }

        /**
         * Reads one frame from the given stream: a 4-byte length, then that many bytes. A frame
         * that is not the end marker must be at least 32 bytes long. Its last 32 bytes are the
         * MAC, and everything before them is ciphertext. A protobuf parse failure or a padding or
         * block-size error is thrown as AssertionError.
         */
        @NonNull
        public final BackupProto.Backup.Frame readFrame(InputStream in)
            throws IOException
        {
            try {
                byte[] length = new byte[4];
                Util.readFully(in, length);

                int frameLength = Conversions.byteArrayToIntLittleEndian(length, 0);

                // Applies the same bounds as the header check, against the file length.
                if (frameLength < 0 || frameLength > fileLength) {
                    throw new IOException("Invalid frame length!");
                }

                byte[] frame      = new byte[frameLength];
                Util.readFully(in, frame);

                // A frame length of 2 marks the end of the backup
                if (Conversions.byteArrayToIntLittleEndian(length, 0) == 2) {
                    return BackupProto.Backup.Frame.newBuilder().setEnd(true).build();
                }

                // Holds the trailing 32-byte HMAC-SHA256 tag taken from the frame.
                byte[] theirMac = new byte[32];

                if (frame.length < theirMac.length) {
                    throw new IOException("Invalid frame length!");
                }

                // The tag is the final 32 bytes of the frame. For a 100-byte frame, bytes 0 to 67
                // are ciphertext and bytes 68 to 99 are the MAC.
                System.arraycopy(frame, frame.length - theirMac.length, theirMac, 0, theirMac.length);

                // doFinal resets the Mac, so each frame's MAC covers only that frame's ciphertext.
                mac.update(frame, 0, frame.length - theirMac.length);
                byte[] ourMac = mac.doFinal();

                // A mismatch ends reading with IOException before anything is decrypted.
                if (!MessageDigest.isEqual(ourMac, theirMac)) {
                    throw new IOException("Bad MAC");
                }

                // Writes the current counter into the first four bytes of the iv array, then
                // increments the counter.
                Conversions.intToLittleEndianByteArray(iv, 0, counter++);
                byte[] plaintext = cipher.doFinal(frame, 0, frame.length - theirMac.length);

                // The decrypted bytes must form a complete Frame message; otherwise the parse
                // failure is rethrown as AssertionError.
                return BackupProto.Backup.Frame.parseFrom(plaintext);
            } catch (InvalidProtocolBufferException | IllegalBlockSizeException | BadPaddingException e) {
                throw new AssertionError(e);
            }
        }
    }

  /**
   * Per-thread record kept during import: the thread address or encoded group id, the inserted row
   * id, whether it is a group, and the number of messages assigned to it so far.
   */
  public static class BackupThread {
      public final String address;
      public final long   threadId;
      public final boolean isGroup;
      /**
       * Starts at 0 and goes up by one in processMessage for each stored message. It stays 0 for a
       * group with no messages, which makes importFile add a group creation message.
       */
      public long orderId;

      public BackupThread(String address, long threadId, boolean isGroup) {
            this.address = address;
            this.threadId = threadId;
            this.orderId = 0;
            this.isGroup = isGroup;
        }

        public long getOrderId() {
            return orderId;
        }

        public boolean isGroup() {
            return isGroup;
        }

        public long getThreadId() {
            return threadId;
        }

        public String getAddress() {
            return address;
        }

        public void setOrderId(long orderId) {
            this.orderId = orderId;
        }
    }

    /**
     * A receipt address with its timestamp. Equality and hashing use only the address, so sets of
     * ReceiptInfo hold one entry per address.
     */
    public static class ReceiptInfo {
      public final String address;
      public final long timestamp;

      public ReceiptInfo(String address, long timestamp) {
            this.address = address;
            this.timestamp = timestamp;
        }

        public String getAddress() {
            return address;
        }

        public long getTimestamp() {
            return timestamp;
        }

        /**
         * Two receipts are equal when their addresses match, whatever their timestamps, which lets
         * contains() test membership by address.
         */
        @Override
        public boolean equals(Object object) {
            if (this == object) return true;

            if (object == null || getClass() != object.getClass()) return false;

            ReceiptInfo that = (ReceiptInfo) object;
            return Objects.equals(address, that.address);
        }

        /**
         * Hashes only the address, which matches equals so that the hash sets work by address.
         */
        @Override
        public int hashCode() {
            return Objects.hash(address);
        }
    }
}
