/*
 * Writes an encrypted backup of the local database to a temp file in the cache directory, copies
 * that file into BlobProvider storage and returns its Uri. export runs a fixed sequence: the
 * constructor of BackupFrameOutputStream writes the header, then exportThreads, exportMessages
 * and, for full backups, exportCalls turn database rows into protobuf records, followed by the
 * identity key and preference records, writeEnd and close. Each record passes through the one
 * shared BackupFrameOutputStream, which writes it as a length-prefixed AES-CBC ciphertext followed
 * by a 32-byte HMAC-SHA256. Progress is posted on EventBus as BackupEvents, and a cancelled
 * CreateBackupTask stops the export with InterruptedIOException.
 */
package org.velreno.securesms.backup;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.annimon.stream.function.Predicate;
import com.google.protobuf.ByteString;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InterruptedIOException;
import java.io.OutputStream;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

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
import org.velreno.securesms.attachments.DatabaseAttachment;
import org.velreno.securesms.components.location.Place;
import org.velreno.securesms.contactshare.Contact;
import org.velreno.securesms.crypto.IdentityKeyUtil;
import org.velreno.securesms.database.Address;
import org.velreno.securesms.database.DatabaseFactory;
import org.velreno.securesms.database.ExamDatabase;
import org.velreno.securesms.database.GroupDatabase;
import org.velreno.securesms.database.GroupReceiptDatabase;
import org.velreno.securesms.database.MmsSmsColumns;
import org.velreno.securesms.database.MmsSmsDatabase;
import org.velreno.securesms.database.PollDatabase;
import org.velreno.securesms.database.ThreadDatabase;
import org.velreno.securesms.exam.ExamModel;
import org.velreno.securesms.exam.ExamSubmissionModel;
import org.velreno.securesms.logging.Log;
import org.velreno.securesms.maliciouslink.DangerousUrls;
import org.velreno.securesms.poll.PollModel;
import org.velreno.securesms.poll.PollOption;
import org.velreno.securesms.poll.PollOptionsMap;
import org.velreno.securesms.providers.BlobProvider;
import org.velreno.securesms.util.Base64;
import org.velreno.securesms.util.Conversions;
import org.velreno.securesms.util.CreateBackupTask;
import org.velreno.securesms.util.GroupUtil;
import org.velreno.securesms.util.JsonUtils;
import org.velreno.securesms.util.TextSecurePreferences;
import org.velreno.securesms.util.Util;
import org.whispersystems.libsignal.kdf.HKDFv3;
import org.whispersystems.libsignal.util.ByteUtil;
import org.whispersystems.libsignal.util.Pair;
import org.whispersystems.libsignal.util.guava.Optional;
import org.whispersystems.signalservice.internal.push.AdminPermission;
import org.whispersystems.signalservice.internal.push.AdminPermissions;
import org.whispersystems.signalservice.internal.push.PollOptionDetailDTO;
import org.whispersystems.signalservice.internal.util.JsonUtil;

/**
 * Holds only static entry points and the nested frame stream, so the class carries no state;
 * everything one export writes goes through the single BackupFrameOutputStream that export
 * creates.
 */
public class FullBackupExporter extends FullBackupBase {

  private static final String TAG = "FullBackupExporter";

  /**
   * Returns the blob Uri paired with 0. A null threadIds means a full backup that includes the
   * call log; a non-null list narrows the thread query, is passed to the sync message query, and
   * leaves out calls. isSyncBackup selects the message query and makes the messages be read from
   * last row to first. Any IOException, including InterruptedIOException on cancellation,
   * propagates after the finally block has closed and deleted the temp file.
   */
  public static Pair<Uri, Integer> export(@NonNull Context context,
                                          @NonNull SQLiteDatabase input,
                                          @NonNull String passphrase,
                                          @NonNull String filename,
                                          @Nullable CreateBackupTask createBackupTask,
                                          Boolean isSyncBackup,
                                          final List<Long> threadIds)
      throws IOException
   {
    Log.i(TAG, "Backup export started, filename: " + filename + ", isSyncBackup: " + isSyncBackup);

    // Runs before the new temp file is created. The filter in cleanupOrphanTempFiles matches the
    // "backup-" prefix and ".tmp" suffix passed to createTempFile below, so leftovers of earlier
    // runs are removed without touching the file this run is about to make.
    cleanupOrphanTempFiles(context);
    
    // The records are encrypted before they reach this file. Only the header frame (IV and salt)
    // and the end frame are written in the clear.
    File tempFile = File.createTempFile("backup-", ".tmp", context.getCacheDir());
    
    // Declared outside the try so the finally block can close the file even when the frame stream
    // constructor or an export step throws.
    OutputStream fileOutput = null;
    try {
      // Each frame costs three small writes (length, ciphertext, MAC), so buffering batches them
      // into fewer file writes.
      fileOutput = new BufferedOutputStream(new FileOutputStream(tempFile));
      // The constructor derives the keys from the passphrase and writes the header frame at once,
      // so it must run before any record is written. It can already throw InterruptedIOException
      // if the task is cancelled during key derivation.
      BackupFrameOutputStream output = new BackupFrameOutputStream(passphrase, createBackupTask, fileOutput);

      exportThreads(context, input, output, createBackupTask, threadIds);
      Log.i(TAG, "Thread export completed");
      
      // Rows are kept only when expires_in is zero or negative, so messages with a disappearing
      // timer are left out. getColumnIndexOrThrow throws if the query result has no expires_in
      // column.
      exportMessages(context, output, cursor ->
          cursor.getInt(cursor.getColumnIndexOrThrow("expires_in")) <= 0, createBackupTask, isSyncBackup, threadIds
      );
      Log.i(TAG, "Message export completed");

      // Calls are backed up only in a full backup. A filtered, per-thread backup has no call
      // frames.
      if (threadIds == null) {
        exportCalls(context, output);
      }

      // These two records follow every thread, message and call frame. writeEnd then marks the end
      // of the stream.
      output.write(IdentityKeyUtil.getBackupRecord(context).build());
      output.write(TextSecurePreferences.getBackupRecord(context).build());
      output.writeEnd();
      // Closing here flushes the buffer, so the length read on the next line counts every byte.
      // The finally block closes the same stream again and only logs if that second close fails.
      output.close();

      long fileLength = tempFile.length();
      Uri uri;

      // The finished temp file is reopened and its contents are copied into BlobProvider with the
      // known length. try-with-resources closes the input even when blob creation throws.
      try (FileInputStream tempIn = new FileInputStream(tempFile)) {
        uri = BlobProvider.getInstance()
                          .forData(tempIn, fileLength)
                          .withMimeType("application/octet-stream")
                          .withFileName(filename)
                          .createForSingleSessionOnDisk(context);
      }

      Log.i(TAG, "Backup export completed, output size: " + fileLength + " bytes");
      // The second element is always 0 on this path. Failures leave the method as exceptions, not
      // as other values.
      return new Pair<>(uri, 0);
    } finally {
      if (fileOutput != null) {
        try {
          fileOutput.close();
        } catch (IOException e) {
          Log.w(TAG, "Failed to close temp backup file", e);
        }
      }
      // A failed delete is only logged. The file then matches the orphan pattern and is removed by
      // the next call to cleanupOrphanTempFiles.
      if (tempFile.exists() && !tempFile.delete()) {
        Log.w(TAG, "Failed to delete temp backup file: " + tempFile.getAbsolutePath());
      }
    }
  }

  // Removes any backup-*.tmp files left in cacheDir by earlier backup runs.
  public static void cleanupOrphanTempFiles(@NonNull Context context) {
    // getCacheDir can return null, for example when the directory cannot be created; then there is
    // nothing to clean.
    File cacheDir = context.getCacheDir();
    if (cacheDir == null) return;
    // Only files whose names both start with "backup-" and end with ".tmp" are selected.
    File[] orphans = cacheDir.listFiles((dir, name) -> name.startsWith("backup-") && name.endsWith(".tmp"));
    // listFiles returns null when the path is not a directory or cannot be read, and an empty
    // array when nothing matches. Both cases end without deleting anything.
    if (orphans == null){
      Log.i(TAG, "Temp backup files are null, return to main function");
      return;
    }

    for (File orphan : orphans) {
      // Each failure is logged and the loop goes on, so one undeletable file does not stop the
      // others from being removed.
      if (!orphan.delete()) {
        Log.w(TAG, "Failed to delete orphan temp backup file: " + orphan.getAbsolutePath());
      }
    }
  }

  /**
   * Writes one Thread frame per selected thread row, adding a GroupContext when the address
   * resolves to a known group or channel. A null filteredThreadIds selects threads without an id
   * restriction; otherwise an IN clause with one placeholder per id is appended. Rows addressed to
   * "Server", or whose Address is not nonBot, are skipped without a frame or a progress event.
   */
  public static void exportThreads(@NonNull Context context,
                                   @NonNull SQLiteDatabase db,
                                   @NonNull BackupFrameOutputStream outputStream,
                                   @Nullable CreateBackupTask createBackupTask,
                                   List<Long> filteredThreadIds)
      throws IOException
  {
        // Both stay null for the unfiltered query, so rawQuery binds no arguments.
        Object[] queryArgs = null;
        String query = null;
        Log.i(TAG, "Exporting threads" + (filteredThreadIds != null ? " (filtered: " + filteredThreadIds.size() + " thread IDs)" : " (all threads)"));

        if (filteredThreadIds == null) {
          // Selects group and channel threads by markers inside recipient_ids, plus any thread
          // that has at least one message.
          query = "SELECT * FROM thread"
                  + " WHERE recipient_ids LIKE '%__textsecure_group__!%' OR recipient_ids LIKE '%__text_unsecure_channel__!%'"
                  + " OR message_count"
                  + " > 0";
        } else {
          StringBuilder queryStringBuilder = new StringBuilder(
                  "SELECT * FROM thread"
                  + " WHERE recipient_ids LIKE ('%__textsecure_group__!%' OR'%__text_unsecure_channel__!%')"
                  + " OR message_count > 0"
                  + " AND _id IN ("
          );

          // One placeholder is appended per id and each id is bound in the same order. For
          // example, ids [5, 9] produce "_id IN (?, ?)" with args {5, 9}. An empty list produces
          // "IN ()".
          Object[] args = new Object[filteredThreadIds.size()];
          for (int i = 0; i < filteredThreadIds.size(); i++) {
            args[i] = filteredThreadIds.get(i);
            queryStringBuilder.append(i == 0 ? "?" : ", ?");
          }
          queryStringBuilder.append(")");
          query = queryStringBuilder.toString();
          queryArgs = args;
        }

        int count = 0;
        // try-with-resources closes the cursor even when a write throws or cancellation is
        // signalled.
        try (Cursor threadCursor = db.rawQuery(query, queryArgs)) {
          while (threadCursor != null && threadCursor.moveToNext()) {
            BackupProto.Backup.Thread.Builder builder = BackupProto.Backup.Thread.newBuilder();
            // Marks the row to be skipped after the column loop. It becomes true for the "Server"
            // address or for an address whose Address.nonBot() is false.
            boolean isSaved = false;

            // Columns are matched by name, so only recipient_ids and date are read whatever the
            // column order of SELECT *; all other columns are ignored.
            for (int i = 0; i < threadCursor.getColumnCount(); i++) {
              switch (threadCursor.getColumnName(i)) {
                case "recipient_ids":
                  String address = threadCursor.getString(i);
                  // This break leaves only the switch. The row is skipped afterwards because
                  // isSaved is now true.
                  if (address.equals("Server")) { isSaved = true; break; }
                  // Encoded group or channel ids carry a prefix before the first '!'. The split
                  // limit of 2 keeps everything after that first '!', so "p!abc!d" becomes "abc!d"
                  // and an id that contains '!' stays whole.
                  if (GroupUtil.isEncodedChannelOrGroup(address)) {
                    String[] data = address.split("!", 2);
                    address = data[1];
                  }
                  if (address != null) {
                    builder.setAddress(address);
                    // The skip decision for non-Server addresses rests only on nonBot(). An
                    // address that passes keeps isSaved false and is exported.
                    isSaved = !Address.fromSerialized(address).nonBot();
                  }
                  break;
                case "date":
                  builder.setDate(threadCursor.getLong(i));
                  break;
              }
            }

            if (isSaved) {
              continue;
            }

            // The stored address is the reduced id, so the full group id is rebuilt from it for
            // the lookup. The channel form is tried next only when no group matches.
            Optional<GroupDatabase.GroupRecord> optionalGroupRecord =
                    DatabaseFactory.getGroupDatabase(context)
                            .getGroup(GroupUtil.getExtendedGroupId(builder.getAddress()));

            if (!optionalGroupRecord.isPresent())
              optionalGroupRecord = DatabaseFactory.getGroupDatabase(context).
                      getGroup(GroupUtil.getExtendedChannelId(builder.getAddress()));

            // Threads that match neither a group nor a channel record, such as one-to-one chats,
            // are written with an address and date only.
            if (optionalGroupRecord.isPresent()) {
              BackupProto.Backup.GroupContext.Builder group = BackupProto.Backup.GroupContext.newBuilder();
              GroupDatabase.GroupRecord record = optionalGroupRecord.get();

              // ByteString.copyFrom copies the id bytes into an immutable ByteString, so the
              // record's array is not shared with the frame.
              group.setId(ByteString.copyFrom(record.getId()));

              List<String> membersBuilder = new LinkedList<>();
              List<String> adminsBuilder = new LinkedList<>();

              // Members and admins are stored as serialized address strings, in the order the
              // record returns them.
              for (Address member : record.getMembers()) {
                membersBuilder.add(member.serialize());
              }

              for (Address admin : record.getAdmins()) {
                adminsBuilder.add(admin.serialize());
              }

              group.addAllMembers(membersBuilder);
              group.addAllAdmins(adminsBuilder);

              // The avatar and the sender key are optional, and their fields stay unset when they
              // are null.
              if (record.getAvatar() != null) {
                group.setAvatar(ByteString.copyFrom(record.getAvatar()));
              }

              group.setTitle(record.getTitle());
              if (record.getKey() != null) {
                group.setGroupSenderKey(record.getKey());
              }
              group.setIsV2(record.isV2());
              group.setIsChannel(GroupUtil.isEncodedChannel(record.getEncodedId()));
              group.setHistoryCount(record.getHistoryCount());
              group.setIsRestricted(record.isRestricted());
              // The group permission object is stored as a JSON string rather than as protobuf
              // fields.
              group.setGroupPermission(JsonUtils.toJson(record.getPermission()));

              // Per-admin permission entries are written only for restricted groups. Null admin
              // permissions, or a null inner list, add an empty list.
              if (record.isRestricted()) {
                List<BackupProto.Backup.Permission> permissions = new ArrayList<>();
                AdminPermissions adminPermissions = record.getAdminPermissions();
                if (adminPermissions != null && adminPermissions.getAdminPermission() != null) {
                  for (AdminPermission permission : adminPermissions.getAdminPermission()) {
                    BackupProto.Backup.Permission.Builder permissionBuilder = BackupProto.Backup.Permission.newBuilder();
                    permissionBuilder.setNumber(permission.getId());
                    permissionBuilder.setEditSettings(permission.getAdminPermission().isEditSettings());
                    permissionBuilder.setSendMessage(permission.getAdminPermission().isSendMessage());
                    permissionBuilder.setAddMember(permission.getAdminPermission().isAddMember());
                    permissionBuilder.setCanManageAdmins(permission.getAdminPermission().isCanManageAdmins());
                    permissions.add(permissionBuilder.build());
                  }
                }
                group.addAllAdminsPermissions(permissions);
              }

              builder.setGroup(group);
            }

            DatabaseFactory.getExpiringMessagesTable(context).getExpireTime(builder.getAddress());

            // The count is incremented and posted before the write, and only for threads that
            // reach this point; skipped rows are never counted.
            EventBus.getDefault().post(new BackupEvent(BackupEvent.Type.CHATS, ++count));

            outputStream.write(builder.build());

            // Cancellation is checked after each written frame. The InterruptedIOException travels
            // up through export, whose finally block deletes the temp file.
            if (createBackupTask != null && createBackupTask.isCancelled()) {
              throw new InterruptedIOException();
            }
          }
        }
    Log.i(TAG, "exportThreads completed: " + count + " threads exported");
  }

  /**
   * Turns each message row into a Message frame. Filtering happens in three stages: the predicate
   * before any column is read, the saved-message check after the columns, and a content check that
   * drops system events and empty rows. Between those stages it adds outgoing receipt lists, then
   * attachments, a poll, an exam and a quote for mms rows. Values are built in per-row locals and
   * builders, so nothing carries over from one row to the next.
   */
  public static void exportMessages(@NonNull Context context,
                                    @NonNull BackupFrameOutputStream outputStream,
                                    @Nullable Predicate<Cursor> predicate,
                                    @Nullable CreateBackupTask createBackupTask,
                                    Boolean isSyncBackup,
                                    List<Long> threadIds)
    throws IOException
  {
    Log.i(TAG, "Exporting messages, isSyncBackup: " + isSyncBackup);
    // The database handles are fetched once and reused for every row.
    MmsSmsDatabase mmsSmsDatabase = DatabaseFactory.getMmsSmsDatabase(context);
    ThreadDatabase threadDatabase = DatabaseFactory.getThreadDatabase(context);
    PollDatabase pollDatabase     = DatabaseFactory.getPollDatabase(context);
    ExamDatabase examDatabase     = DatabaseFactory.getExamDatabase(context);

    int count = 0;

    // A sync backup queries only the given threadIds. Otherwise every backup message is queried
    // and threadIds is not used.
    try (Cursor cursor = isSyncBackup == true ? mmsSmsDatabase.getAllSyncBackupMessages(threadIds)
                                             : mmsSmsDatabase.getAllBackupMessages()) {

      // sync backups are read backwards; start after the last row so the first moveToPrevious() lands on it
      if (isSyncBackup && cursor != null) {
        cursor.moveToPosition(cursor.getCount());
      }

      // The direction is chosen on every iteration. Sync backups walk from the last row to the
      // first, other backups from first to last.
      while (cursor != null && (isSyncBackup ? cursor.moveToPrevious() : cursor.moveToNext())) {
        // Rejected rows are skipped before any column is read or any lookup is made.
        if (predicate != null && !predicate.test(cursor)) {
          continue;
        }

        // Fresh builders are made for each row. quoteBuilder is collected as the columns go by,
        // but it is attached only if the check near the end passes.
        BackupProto.Backup.Message.Builder builder               = BackupProto.Backup.Message.newBuilder();
        BackupProto.Backup.Quote.Builder   quoteBuilder          = BackupProto.Backup.Quote.newBuilder();
        // transport is "sms" or "mms" in the checks below. It decides whether the type column or
        // the msg_box column is used, and whether quote, poll, exam and attachment data apply.
        String                      transport                    = cursor.getString(cursor.getColumnIndexOrThrow("transport_type"));
        // A message counts as outgoing unless its type or msg_box value is an inbox type.
        boolean                     outgoing                     = true;
        boolean                     isGroupThread                = false;
        // Set for group updates, timer updates, screenshots and similar events. Such rows are
        // never written, even when they have a body.
        boolean                     touchedExpireTimerInLoop     = false;
        boolean                     isSavedMessage               = false;
        // Stays -1 until the _id column is seen. It is the key for the group receipt lookup and
        // the attachment lookup.
        long                        messageId                    = -1L;
        PollModel                   poll                         = null;
        ExamModel 				  	exam                         = null;

        // DATA is the default flag. A readable location or contact list replaces it, and because
        // setFlag overwrites, the flag set last in column order is the one kept.
        builder.setFlag(BackupProto.Backup.Message.Flag.DATA);

        // message type values: 0 pending, 1 failed, 2 sent, 3 delivered, 4 read
        for (int i = 0; i < cursor.getColumnCount(); i++) {
          String columnName = cursor.getColumnName(i);

          switch (columnName) {
            case "_id":
              // getInt reads the id, which is then widened into the long messageId.
              messageId = cursor.getInt(i);
              break;

            case "address":
              String value = cursor.getString(i);
              builder.setAddress(value);
              // An address that is not nonBot marks the row as a saved message, so the whole row
              // is skipped after the loop.
              if (!TextUtils.isEmpty(value) && !Address.fromSerialized(value).nonBot()) {
                isSavedMessage = true;
              }
              break;

            case "thread_id":
              // Returns the backup address of the thread and whether it is a group. When it
              // returns null, the thread field is left unset and isGroupThread stays false.
              Pair<String, Boolean> data = threadDatabase.getBackupAddressForThreadId(cursor.getInt(i));

              if (data != null) {
                isGroupThread = data.second();
                String address = data.first();
                builder.setThread(address);
                // Only non-group threads can mark a message as saved through the thread address.
                if (!isGroupThread && !TextUtils.isEmpty(address) && !Address.fromSerialized(address).nonBot()) {
                  isSavedMessage = true;
                }
              }
              break;

            case "body":
              // A null body leaves the field unset, so hasBody() is false in the final content
              // check.
              if (cursor.getString(i) != null) {
                builder.setBody(cursor.getString(i));
              }
              break;

            case "date_sent":
              builder.setDate(cursor.getLong(i));
              break;

            case "date_received":
              builder.setDateReceived(cursor.getLong(i));
              break;

            case "is_formatted_text":
              builder.setIsFormattedText(cursor.getInt(i) == 1);
              break;

            case "type":
              // Only sms rows use this column. Their event types are flagged, and their direction
              // and delivery state are mapped into the 0 to 2 range.
              if (transport.equals("sms")) {
                long type = cursor.getLong(i);

                if (MmsSmsColumns.Types.isGroupUpdate(type)             ||
                    MmsSmsColumns.Types.isGroupQuit(type)               ||
                    MmsSmsColumns.Types.isGroupCreatePinUpdate(type)    ||
                    MmsSmsColumns.Types.isGroupDeletePinUpdate(type)    ||
                    MmsSmsColumns.Types.isEndSessionType(type)          ||
                    MmsSmsColumns.Types.isCallLog(type)                 ||
                    MmsSmsColumns.Types.isExpirationTimerUpdate(type)   ||
                    MmsSmsColumns.Types.isScreenshotTaken(type)         ||
                    MmsSmsColumns.Types.isClearMessages(type)
                ){
                  touchedExpireTimerInLoop = true;
                }

                // In this else-if chain the first match wins. Inbox messages get no type and are
                // treated as incoming.
                if (MmsSmsColumns.Types.isInboxType(type)) {
                  outgoing = false;
                } else if (MmsSmsColumns.Types.isPendingMessageType(type)) {
                  builder.setType(0L);
                } else if (MmsSmsColumns.Types.isFailedMessageType(type)) {
                  builder.setType(1L);
                } else if (MmsSmsColumns.Types.isSentType(type)) {
                  builder.setType(2L);
                }
              }
              break;

            case "msg_box":
              // The mms counterpart of the sms branch. Its list of event types is shorter:
              // end-session, call-log and clear-messages types are not flagged here.
              if (transport.equals("mms")) {
                long type = cursor.getLong(i);

                if (MmsSmsColumns.Types.isGroupUpdate(type)           ||
                    MmsSmsColumns.Types.isGroupQuit(type)             ||
                    MmsSmsColumns.Types.isGroupCreatePinUpdate(type)  ||
                    MmsSmsColumns.Types.isGroupDeletePinUpdate(type)  ||
                    MmsSmsColumns.Types.isExpirationTimerUpdate(type) ||
                    MmsSmsColumns.Types.isScreenshotTaken(type)){
                  touchedExpireTimerInLoop = true;
                }

                if (MmsSmsColumns.Types.isInboxType(type)) {
                  outgoing = false;
                } else if (MmsSmsColumns.Types.isPendingMessageType(type)) {
                  builder.setType(0L);
                } else if (MmsSmsColumns.Types.isFailedMessageType(type)) {
                  builder.setType(1L);
                } else if (MmsSmsColumns.Types.isSentType(type)) {
                  builder.setType(2L);
                }
              }
              break;

            case "expires_in":
              builder.setExpiresIn(cursor.getLong(i));
              break;

            case "expire_started":
              builder.setExpireStarted(cursor.getLong(i));
              break;

            case "delivery_receipt_count":
              // Raises the type to delivered only for an outgoing message that already has a type
              // that is not read. For example, a sent message (2) with a delivery count of 1
              // becomes 3, and a read count above 0 later turns it into 4.
              if (builder.hasType() && builder.getType() != 4L && outgoing) {
                if (cursor.getLong(i) > 0) builder.setType(3L);
              }
              break;

            case "read_receipt_count":
              // This check needs no existing type. Any outgoing message with a read count above 0
              // becomes 4, whatever type was set before it.
              if (outgoing && cursor.getLong(i) > 0)
                builder.setType(4L);
              break;

            case "is_pinned_message":
              builder.setIsPinned(cursor.getInt(i) == 1);
              break;

            case "is_emergency":
              builder.setIsEmergency(cursor.getInt(i) == 1);
              break;

            case "dangerous_urls":
              // The serialized URL list is expanded into repeated entries. Empty or null strings
              // add nothing.
              if (!TextUtils.isEmpty(cursor.getString(i)))
                builder.addAllDangerousUrls(DangerousUrls.deserialize(cursor.getString(i)));
              break;

            case "shared_location":
              // A place that cannot be parsed is only logged. The message is still exported
              // without a location, and its flag stays as it was.
              if (TextUtils.isEmpty(cursor.getString(i)) == false) {
                try {
                  Place place = Place.deserialize(cursor.getString(i));
                  // Latitude and longitude are stored as their decimal string forms.
                  builder.setLocation(BackupProto.Backup.Location.newBuilder()
                          .setLatitude(place.getLatitude() + "")
                          .setLongitude(place.getLongitude() + "").build());
                  builder.setFlag(BackupProto.Backup.Message.Flag.LOCATION);
                }catch (IOException e){
                  Log.e(TAG, "Location parse exception!! Continue to get backup");
                }
              }
              break;

            case "shared_contacts":
              if (TextUtils.isEmpty(cursor.getString(i)) == false) {
                try{
                  List<BackupProto.Backup.ContactInfo> contactList = new ArrayList<>();
                  // Each array element is turned back into JSON text for Contact.deserialize. The
                  // list is added only after every element has parsed, so one bad element drops
                  // all contacts and leaves the flag unchanged.
                  JSONArray jsonArray = new JSONArray(cursor.getString(i));
                  for(int j=0; j < jsonArray.length(); j++){
                    JSONObject jsonObject = jsonArray.getJSONObject(j);
                    Contact contact = Contact.deserialize(jsonObject.toString());
                    contactList.add(BackupProto.Backup.ContactInfo.newBuilder()
                            .setFirstName(contact.getFirstName())
                            .setLastName(contact.getLastName())
                            .addAllPhoneNumbers(contact.getPhoneNumbers()).build()
                    );
                  }
                  builder.addAllContactInfo(contactList);
                  builder.setFlag(BackupProto.Backup.Message.Flag.CONTACT_INFO);
                }catch (JSONException | IOException e){
                  Log.w(TAG, "Contact parse exception!! Continue to get backup",e);
                }
              }
              break;

            case "edit_message_ids":
              // A non-empty list of edit ids only marks the message as an edit; the ids themselves
              // are not copied.
              if (cursor.getString(i) != null && !TextUtils.isEmpty(cursor.getString(i)))
                builder.setIsEditMessage(true);
              break;
              
            case "poll_uuid":
              if (transport.equals("mms") && !TextUtils.isEmpty(cursor.getString(i))) {
                // Polls are loaded only for mms rows with a non-empty uuid. The cursor is passed
                // along with the uuid to the poll lookup.
                poll = pollDatabase.getPoll(cursor.getString(i), cursor);
              }
              break;
              
            case "exam_uuid":
              if (transport.equals("mms") && !TextUtils.isEmpty(cursor.getString(i))) {
                // An exam is loaded only for mms rows with a non-empty exam uuid.
                exam = examDatabase.getExam(cursor.getString(i));
              }
              break;

            case "quote_id":
              // A quote id of 0 means there is no quote. A non-zero id becomes the quote
              // timestamp, which the later quote check requires.
              if (transport.equals("mms") && cursor.getLong(i) != 0) {
                quoteBuilder.setTimestamp(cursor.getLong(i));
              }
              break;

            case "quote_author":
              if (transport.equals("mms") && !TextUtils.isEmpty(cursor.getString(i))) {
                quoteBuilder.setAuthorId(cursor.getString(i));
              }
              break;

            case "quote_body":
              if (transport.equals("mms") && !TextUtils.isEmpty(cursor.getString(i))) {
                quoteBuilder.setBody(cursor.getString(i));
              }
              break;

            case "quote_location":
              if (transport.equals("mms") && !TextUtils.isEmpty(cursor.getString(i))) {
                Place place = Place.deserialize(cursor.getString(i));
                quoteBuilder.setLocation(BackupProto.Backup.Location.newBuilder()
                        .setLatitude(place.getLatitude() + "")
                        .setLongitude(place.getLongitude() + "").build());
              }
              break;

            case "quote_contact_info":
              if (transport.equals("mms") && !TextUtils.isEmpty(cursor.getString(i))) {
                quoteBuilder.setContactInfo(cursor.getString(i));
              }
              break;

            case "quote_is_formatted_text":
              // This flag is set for every mms row, quoted or not. It reaches the output only when
              // the quote itself is attached.
              if (transport.equals("mms")) {
                quoteBuilder.setIsFormattedText(cursor.getInt(i) == 1);
              }
              break;

            case "quote_original_message_group_id":
              if (transport.equals("mms") && !TextUtils.isEmpty(cursor.getString(i))) {
                quoteBuilder.setOriginalMessageGroupId(cursor.getString(i));
              }
              break;

            case "quote_original_message_poll_uuid":
              if (transport.equals("mms") && !TextUtils.isEmpty(cursor.getString(i))) {
                quoteBuilder.setOriginalMessagePollUuid(cursor.getString(i));
              }
              break;
              
            case "quote_dangerous_urls":
              if (transport.equals("mms") && !TextUtils.isEmpty(cursor.getString(i)))
                quoteBuilder.addAllDangerousUrls(DangerousUrls.deserialize(cursor.getString(i)));
              break;
              
            case "quote_original_message_exam_uuid":
              if (transport.equals("mms") && !TextUtils.isEmpty(cursor.getString(i))) {
                quoteBuilder.setOriginalMessageExamUuid(cursor.getString(i));
              }
              break;
              
            default:
              break;
          }
        }

        // Saved-message rows are dropped here, after all columns have been read, because the
        // address and thread columns can come in any order.
        if (isSavedMessage) {
          continue;
        }

        // Outgoing messages get delivered, read, undelivered and other receipt lists. For groups
        // these come from the group receipt table; for other threads, from the message's own
        // address, date and type.
        if (outgoing) {
          GroupReceiptDatabase database = DatabaseFactory.getGroupReceiptDatabase(context);
          List<BackupProto.Backup.ReadReceipt> deliveredList = new ArrayList<>();
          List<BackupProto.Backup.ReadReceipt> readList = new ArrayList<>();
          List<BackupProto.Backup.ReadReceipt> undeliveredList = new ArrayList<>();
          List<BackupProto.Backup.ReadReceipt> otherList = new ArrayList<>();

          if (isGroupThread) {
            // Each member produces a read entry carrying the read timestamp and a delivered entry
            // carrying the delivery timestamp. Which lists they go into depends on the status.
            for (GroupReceiptDatabase.GroupReceiptInfo groupReceiptInfo : database.getGroupReceiptInfo(messageId)) {
              BackupProto.Backup.ReadReceipt read = BackupProto.Backup.ReadReceipt.newBuilder()
                      .setSenderId(groupReceiptInfo.getAddress().serialize())
                      .setTimestamp(groupReceiptInfo.getReadTimestamp()).build();

              BackupProto.Backup.ReadReceipt delivered = BackupProto.Backup.ReadReceipt.newBuilder()
                      .setSenderId(groupReceiptInfo.getAddress().serialize())
                      .setTimestamp(groupReceiptInfo.getDeliveryTimestamp()).build();

              // A read member is added to both the read list and the delivered list; statuses
              // above 2 go to the other list.
              switch (groupReceiptInfo.getStatus()) {
                case 0: // undelivered
                  undeliveredList.add(delivered);
                  break;

                case 1: // delivered
                  deliveredList.add(delivered);
                  break;

                case 2: // read
                  readList.add(read);
                  deliveredList.add(delivered);
                  break;

                default:
                  otherList.add(delivered);
                  break;
              }
            }
          } else {
            // Must be built before the address is replaced below, because it takes the recipient
            // address and the send date from the builder.
            BackupProto.Backup.ReadReceipt built = BackupProto.Backup.ReadReceipt.newBuilder()
                    .setSenderId(builder.getAddress())
                    .setTimestamp(builder.getDate()).build();

            // An unset type reads as 0, so an outgoing message with no mapped type is listed as
            // undelivered. Failed (1) falls to the other list, and read (4) is added to both the
            // read and delivered lists.
            switch ((int)builder.getType()) {
              case 0:
              case 2:
                undeliveredList.add(built);
                break;

              case 3:
                deliveredList.add(built);
                break;

              case 4:
                readList.add(built);
                deliveredList.add(built);
                break;

              default:
                otherList.add(built);
                break;
            }
          }

          BackupProto.Backup.OutgoingMessage outgoingReceipts = BackupProto.Backup.OutgoingMessage.newBuilder()
                  .addAllDeliveredNumbers(deliveredList)
                  .addAllReadNumbers(readList)
                  .addAllUndeliveredNumbers(undeliveredList)
                  .addAllOtherNumbers(otherList).build();
          // After the receipts are built, the sender of every outgoing message becomes the local
          // number. The recipient stays recorded only in the receipt entries.
          builder.setAddress(TextSecurePreferences.getLocalNumber(context));
          builder.setOutgoingMessage(outgoingReceipts);
        }

        if (transport.equals("mms")) {
          // Attachments are looked up only for mms rows, by the message id taken from the _id
          // column.
          List<DatabaseAttachment> attachments = DatabaseFactory.getAttachmentDatabase(context).getAttachmentsForMessage(messageId);
          if (attachments.size() < 1) {
            // no attachments
          } else {
            for (int index = 0; index < attachments.size(); index++) {
                DatabaseAttachment attachment = attachments.get(index);
                // Quote attachments fill the quote builder instead of a message attachment. If
                // there are several, values from later ones overwrite earlier ones.
                if (attachment.isQuote()){
                  if (attachment.getKey() != null) {
                    // The key is stored in Base64 and decoded to raw bytes for the frame. A decode
                    // failure would stop the export with an IOException.
                    quoteBuilder.setAttachmentKey(ByteString.copyFrom(Base64.decode(attachment.getKey())));
                  }
                  quoteBuilder.setContentType(attachment.getContentType());
                  if (!TextUtils.isEmpty(attachment.getLocation())) quoteBuilder.setAttachmentId(attachment.getLocation());
                  if (!TextUtils.isEmpty(attachment.getFileName())) quoteBuilder.setSourceFileName(attachment.getFileName());
                }else {
                  BackupProto.Backup.Attachment.Builder attachmentBuilder = BackupProto.Backup.Attachment.newBuilder();
                  if (attachment.getLocation()!= null) {
                    attachmentBuilder.setId(attachment.getLocation());
                  }
                  attachmentBuilder.setContentType(attachment.getContentType());

                  // Quick videos replace their real content type with "quickVideo" and carry a
                  // duration, narrowed to int.
                  if(attachment.isQuickVideo()){
                    attachmentBuilder.setContentType("quickVideo");
                    attachmentBuilder.setDuration((int) attachment.getDuration());
                  }

                  if (attachment.getKey() != null) {
                    attachmentBuilder.setKey(ByteString.copyFrom(Base64.decode(attachment.getKey())));
                  }

                  // A positive forward size takes precedence over the stored size. Either value is
                  // narrowed to int.
                  if(attachment.getForwardSize() > 0) {
                    attachmentBuilder.setSize((int)attachment.getForwardSize());
                  } else {
                    attachmentBuilder.setSize((int)attachment.getSize());
                  }

                  if (attachment.getFileName() != null) {
                    attachmentBuilder.setFileName(attachment.getFileName());
                  }
                  attachmentBuilder.setFlags(0);
                  attachmentBuilder.setWidth(attachment.getWidth());
                  attachmentBuilder.setHeight(attachment.getHeight());

                  if (attachment.getFileServerUrl() != null) {
                    attachmentBuilder.setFileServerUrl(attachment.getFileServerUrl());
                  }

                  // -1 means there is no chunk count, so the field is left unset.
                  if (attachment.getTotalChunkNumber() != -1) {
                    attachmentBuilder.setTotalChunkNumber(attachment.getTotalChunkNumber());
                  }

                  if (attachment.getToken() != null) {
                    attachmentBuilder.setToken(attachment.getToken());
                  }

                  // The message holds a single attachment field, so each non-quote attachment
                  // replaces the previous one.
                  builder.setAttachment(attachmentBuilder);
                }
            }
          }
        }

        // create poll backup
        if (poll != null) {
          // prepare backup builder
          BackupProto.Backup.Poll.Builder pollBuilder = BackupProto.Backup.Poll.newBuilder();
          // One builder per level is reused for all options. Each is cleared after build(), and
          // the detail list is cleared after each option, so details never leak into the next
          // option.
          BackupProto.Backup.PollOption.Builder pollOptionBuilder = BackupProto.Backup.PollOption.newBuilder();
          BackupProto.Backup.PollOptionDetail.Builder pollOptionDetailBuilder = BackupProto.Backup.PollOptionDetail.newBuilder();
          
          List<BackupProto.Backup.PollOption> pollOptionList = new ArrayList<>();
          List<BackupProto.Backup.PollOptionDetail> pollOptionDetailList = new ArrayList<>();
          
          // Get all the field data from the poll
          String uuid = poll.getUuid();
          String address = poll.getAddress();
          String question = poll.getQuestion();
          String optionsObject = poll.getOptionsObject();
          boolean isMultiSelect = poll.isMultiSelect();
          int historyCount = poll.getHistoryCount();
          
          // PollTask
          boolean isTask = poll.isTask();
          List<String> assignedAddresses = poll.getAssignedAddresses();
          long dueDate = poll.getDueDate();
          String description = poll.getDescription();
          boolean onlyone = poll.getOnlyone();
          
          // The options JSON is parsed into PollOptionsMap. Each option carries its own list of
          // recipients, with their address and action timestamp.
          PollOptionsMap pollOptionsMap = JsonUtil.fromJson(optionsObject, PollOptionsMap.class);
          for (PollOption pollOption : pollOptionsMap.getOptions()) {
            for (PollOptionDetailDTO dto:pollOption.getRecipients()){
              pollOptionDetailBuilder.setAddress(dto.getAddress())
                      .setTimestamp(dto.getActionTimestamp());
              pollOptionDetailList.add(pollOptionDetailBuilder.build());
              pollOptionDetailBuilder.clear();
            }
                    // The details collected for this option are copied into the builder here,
                    // before the list is cleared for the next option.
                    pollOptionBuilder.setIndex(pollOption.getIndex())
                    .setOption(pollOption.getText())
                    .setProgress(pollOption.getProgress())
                    .setSelected(pollOption.getSelected())
                    .addAllOptionDetails(pollOptionDetailList);
            pollOptionList.add(pollOptionBuilder.build());
            pollOptionBuilder.clear();
            pollOptionDetailList.clear();
          }
          // Task fields are set on every poll, whether or not it is a task.
          pollBuilder.setUuid(uuid)
                  .setAddress(address)
                  .setQuestion(question)
                  .setIsMultiselect(isMultiSelect)
                  .setHistoryCount(historyCount)
                  .setIsTask(isTask)
                  .addAllAssignedAddresses(assignedAddresses)
                  .setDueDate(dueDate)
                  .setTaskDescription(description)
                  .setOnlyone(onlyone)
                  .addAllOptions(pollOptionList);
          
          // bind poll to message
          builder.setPollMessage(pollBuilder);
        }
        
        // create exam backup
        if (exam != null) {
          // prepare backup builder
          BackupProto.Backup.Exam.Builder examBuilder = BackupProto.Backup.Exam.newBuilder();
          
          // Get all the field data from the exam
          examBuilder.setUuid(exam.getUuid())
                  .setAddress(GroupUtil.getReducedGroupOrChannelId(exam.getAddress()))
                  .setIsChannel(exam.isChannel())
                  .setContent(exam.getContent())
                  .setStatus(exam.getStatus())
                  .setTimestamp(exam.getTimestamp())
                  .setIsCreator(exam.isCreator())
                  .setLocalAnswers(exam.getLocalAnswers())
                  .setSubmitted(exam.getSubmitted())
                  .setVersion(exam.getVersion());
          // The due date is nullable, so it is set only when present. The stored address is the
          // reduced group or channel id.
          if (exam.getDueDate()!=null){
            examBuilder.setDueDate(exam.getDueDate());
          }
            
          
          // Every submission stored for this exam uuid is copied into the exam, in the order
          // getSubmissions returns them.
          for (ExamSubmissionModel submission:examDatabase.getSubmissions(exam.getUuid())){
            BackupProto.Backup.ExamSubmission.Builder submissionBuilder = BackupProto.Backup.ExamSubmission.newBuilder();
            submissionBuilder.setSubmitterAddress(submission.getSubmitterAddress())
                    .setAnswers(submission.getAnswers())
                    .setSubmitTimestamp(submission.getSubmitTimestamp());
            examBuilder.addSubmissions(submissionBuilder);
          }
          
          // bind exam to message
          builder.setExamMessage(examBuilder);
        }
        
        // check if quote exists
        if(quoteBuilder.hasTimestamp() &&
                (quoteBuilder.hasAttachmentKey()
                || quoteBuilder.hasBody()
                || quoteBuilder.hasOriginalMessagePollUuid()
                || quoteBuilder.hasOriginalMessageExamUuid()
                ) ){
          // A quote is attached only if it has a timestamp and at least one of an attachment key,
          // body, poll uuid or exam uuid. A quote that has only location or contact info is
          // dropped.
          builder.setQuote(quoteBuilder);
        }

        // Event rows are never written. An sms row needs a non-empty body. An mms row needs at
        // least one of these: an attachment size, a quote, a body, a poll, an exam, a location or
        // contacts. getAttachment() returns an empty default when unset, so hasSize() is false
        // then.
        if (!touchedExpireTimerInLoop
                &&
            ((transport.equals("sms") && builder.hasBody() && !TextUtils.isEmpty(builder.getBody())) ||
                (transport.equals("mms") && (
                    builder.getAttachment().hasSize()                    ||
                    builder.hasQuote()                                   ||
                    (builder.hasBody() && !TextUtils.isEmpty(builder.getBody()))    ||
                    builder.hasPollMessage()                              ||
                    builder.hasExamMessage()                              ||
                    builder.hasLocation()                                ||
                    !builder.getContactInfoList().isEmpty()

            )))
        ) {
          // The count includes only messages actually written, and each one is posted before its
          // write.
          EventBus.getDefault().post(new BackupEvent(BackupEvent.Type.MESSAGES, ++count));
          outputStream.write(builder.build());
        }

        // Cancellation is checked after each row that gets this far, whether or not it was
        // written.
        if (createBackupTask != null && createBackupTask.isCancelled()) {
          throw new InterruptedIOException();
        }
      }
    }
    Log.i(TAG, "exportMessages completed: " + count + " messages exported");
  }

  /** The call log, one frame per call CallBackupMapper can carry. */
  public static void exportCalls(@NonNull Context context, @NonNull BackupFrameOutputStream outputStream) throws IOException {
    // Each call row is mapped together with the local number. Rows the mapper returns null for are
    // skipped and not counted.
    String selfNumber = TextSecurePreferences.getLocalNumber(context);
    int    count      = 0;

    for (CallRow row : DatabaseFactory.getCallTable(context).getBackupRows()) {
      BackupProto.Backup.Call call = CallBackupMapper.toFrame(row, selfNumber);
      if (call != null) {
        outputStream.write(call);
        count++;
      }
    }
    Log.i(TAG, "exportCalls completed: " + count + " calls exported");
  }

  /**
   * Wraps the target stream with a cipher and a MAC that are initialised once in the constructor
   * and reused for every frame. counter starts from the first four IV bytes read little-endian.
   * Each frame writes the current counter into those same bytes and then increments it. The frames
   * must be written and then writeEnd called before close.
   */
  public static class BackupFrameOutputStream extends BackupStream {

    public final OutputStream outputStream;
    public final Cipher       cipher;
    public final Mac          mac;

    /**
     * This IV array is changed in place by every frame write, after its original bytes have gone
     * into the header.
     */
    public byte[] iv;
    public int    counter;

    public BackupFrameOutputStream(@NonNull String passphrase, @Nullable CreateBackupTask createBackupTask, OutputStream outputStream) throws IOException {
      try {
        // A new 32-byte random salt for each backup, stored in the header so the keys can be
        // derived again from the passphrase.
        byte[] salt = Util.getSecretBytes(32);
        byte[] key = getBackupKey(passphrase, salt, createBackupTask);

        // HKDF expands the key into 64 bytes with the info string "WhisperMessageKeys". These are
        // split into two 32-byte halves, and the second half is the HMAC key.
        byte[]   derivedKeys = new HKDFv3().deriveSecrets(key, salt, "WhisperMessageKeys".getBytes(), 64);
        byte[][] split       = ByteUtil.split(derivedKeys, 32, 32);

        this.cipher       = Cipher.getInstance("AES/CBC/PKCS5Padding");
        this.mac          = Mac.getInstance("HmacSHA256");
        this.outputStream = outputStream;
        this.iv           = Util.getSecretBytes(16);
        // For example, IV bytes 01 00 00 00 give a starting counter of 1.
        this.counter      = Conversions.byteArrayToIntLittleEndian(iv, 0);

        // Checked after the slow key derivation and before any byte is written, so a backup
        // cancelled at this point leaves the file empty.
        if (createBackupTask != null && createBackupTask.isCancelled()) {
          throw new InterruptedIOException();
        }

        // The cipher gets the passphrase-derived key and the random IV; the MAC gets the second
        // HKDF half.
        this.cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key, "AES"), new IvParameterSpec(iv));
        this.mac.init(new SecretKeySpec(split[1], "HmacSHA256"));

        // The header is not encrypted. A little-endian length is followed by the serialized frame
        // holding the IV and salt.
        byte[] frame = BackupProto.Backup.Frame.newBuilder().setHeader(BackupProto.Backup.Header.newBuilder()
                                                                             .setIv(ByteString.copyFrom(iv))
                                                                             .setSalt(ByteString.copyFrom(salt)))
                                  .build()
                                  .toByteArray();

        outputStream.write(Conversions.intToLittleEndianByteArray(frame.length));
        outputStream.write(frame);
      } catch (NoSuchAlgorithmException e) {
        // Each checked crypto exception from setup is rethrown as an AssertionError, so only
        // IOException leaves the constructor.
        throw new AssertionError(e);
      } catch (NoSuchPaddingException e) {
        throw new AssertionError(e);
      } catch (InvalidKeyException e) {
        throw new AssertionError(e);
      } catch (InvalidAlgorithmParameterException e) {
        throw new AssertionError(e);
      }
    }

    /**
     * Each overload wraps its record in a Frame with just that field set, and sends it through the
     * shared encrypting write.
     */
    public void write(BackupProto.Backup.Message message) throws IOException {
      write(outputStream, BackupProto.Backup.Frame.newBuilder().setMessage(message).build());
    }

    public void write(BackupProto.Backup.Account account) throws IOException {
      write(outputStream, BackupProto.Backup.Frame.newBuilder().setAccount(account).build());
    }

    public void write(BackupProto.Backup.KeyPair pair) throws IOException {
      write(outputStream, BackupProto.Backup.Frame.newBuilder().setKeypair(pair).build());
    }

    public void write(BackupProto.Backup.Thread thread) throws IOException {
      write(outputStream, BackupProto.Backup.Frame.newBuilder().setThread(thread).build());
    }

    public void write(BackupProto.Backup.Call call) throws IOException {
      write(outputStream, BackupProto.Backup.Frame.newBuilder().setCall(call).build());
    }

    /**
     * The end frame is written in the clear, without a MAC. Its length prefix is the fixed value
     * 2, not computed from the serialized bytes.
     */
    public void writeEnd() throws IOException {
      outputStream.write(Conversions.intToLittleEndianByteArray(2));
      outputStream.write(BackupProto.Backup.Frame.newBuilder().setEnd(true).build().toByteArray());
    }

    /**
     * doFinal encrypts the whole serialized frame and resets the cipher and the MAC for the next
     * frame. The length prefix covers the ciphertext plus the 32 MAC bytes: a 100-byte frame is
     * padded to 112 bytes, so the prefix is 144.
     */
    public final void write(OutputStream outputStream, BackupProto.Backup.Frame frame) throws IOException {
      try {
        Conversions.intToLittleEndianByteArray(iv, 0, counter++);

        byte[] ciphertext = cipher.doFinal(frame.toByteArray());
        byte[] mac        = this.mac.doFinal(ciphertext);

        outputStream.write(Conversions.intToLittleEndianByteArray(ciphertext.length + 32));
        outputStream.write(ciphertext);
        outputStream.write(mac, 0, 32);
      } catch (BadPaddingException e) {
        // These exceptions are rethrown as AssertionError, so only IOException reaches the caller.
        throw new AssertionError(e);
      } catch (IllegalBlockSizeException e) {
        throw new AssertionError(e);
      }
    }

    /**
     * Closes only the underlying stream and writes no end frame, so writeEnd has to be called
     * first.
     */
    public void close() throws IOException {
      outputStream.close();
    }
  }
}
