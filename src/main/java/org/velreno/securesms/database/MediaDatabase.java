/*
 * Builds raw SQL that joins attachment rows in part to their message rows in mms. It returns
 * cursors for a gallery of images and videos, a document list, a document search by file name and
 * an audio list, each optionally limited to one thread. Every get...Cursor method picks a query
 * builder, binds the thread id as the single argument when one is given, and registers the cursor
 * for that conversation's change notifications. MediaRecord.from turns one row of these queries
 * into an immutable value with the first attachment and message details. getStorageBreakdown sums
 * attachment sizes by media category using the part table alone.
 */
package org.velreno.securesms.database;

import android.content.Context;
import android.database.Cursor;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import j$.util.Objects;

import java.util.List;

import net.sqlcipher.database.SQLiteDatabase;

import org.velreno.securesms.attachments.DatabaseAttachment;
import org.velreno.securesms.database.helpers.SQLCipherOpenHelper;
import org.velreno.securesms.util.MediaUtil;

public class MediaDatabase extends Database {

  /**
   * One media row with its message details; equality and hashing use only address, date and
   * message id, so records for two attachments of the same message compare equal.
   */
  public static class MediaRecord {

    @Nullable
    public final DatabaseAttachment attachment;
    @Nullable
    public final Address address;
    public final long date;
    public final boolean outgoing;
    public final long messageId;
    @Nullable
    public final String forwardOwner;
    public final boolean isLinkPreview;
    @Nullable
    public final String displayName;
    public final String messageBody;
    public final boolean isFormattedText;

    public MediaRecord(@Nullable DatabaseAttachment attachment,
                       @Nullable Address address,
                       long date,
                       boolean outgoing,
                       long messageId,
                       @Nullable String forwardOwner,
                       boolean isLinkPreview,
                       @Nullable String displayName,
                       @Nullable String messageBody,
                       boolean isFormattedText)
    {
      this.attachment     = attachment;
      this.address        = address;
      this.date           = date;
      this.outgoing       = outgoing;
      this.messageId      = messageId;
      this.forwardOwner   = forwardOwner;
      this.isLinkPreview  = isLinkPreview;
      this.displayName    = displayName;
      this.messageBody    = messageBody;
      this.isFormattedText = isFormattedText;
    }

    public static MediaRecord from(@NonNull Context context, @NonNull Cursor cursor) {
      // The attachment database parses the current row into a list; only its first element is
      // kept, or null when the list is null or empty.
      List<DatabaseAttachment> attachment     = DatabaseFactory.getAttachmentDatabase(context)
                                                               .getAttachment(cursor);

      // These columns use getColumnIndexOrThrow, so the cursor must come from a query selecting
      // address, mid, msg_box, forward_owner, previews and the date columns, as every query built
      // below does.
      String address       = cursor.getString(cursor.getColumnIndexOrThrow("address"));
      long   messageId     = cursor.getLong(cursor.getColumnIndexOrThrow("mid"));
      boolean outgoing      = MmsSmsColumns.Types.isOutgoingMessageType(cursor.getLong(cursor.getColumnIndexOrThrow("msg_box")));
      String forwardOwner  = cursor.getString(cursor.getColumnIndexOrThrow("forward_owner"));
      // Any non-empty previews text marks the row as a link preview; NULL and empty text do not.
      boolean isPlinkPreview = !TextUtils.isEmpty(cursor.getString(cursor.getColumnIndexOrThrow("previews")));
      String displayName = cursor.getString(cursor.getColumnIndex("file_name"));
      String messageBody = cursor.getString(cursor.getColumnIndex("body"));
      // Only a stored 1 counts as formatted; 0 or any other number gives false.
      boolean isFormattedText = cursor.getInt(cursor.getColumnIndex("is_formatted_text")) == 1;

      // A NULL address stays null instead of being parsed.
      Address conversationAddress = (address != null ? Address.fromSerialized(address) : null);
      long    date;

      // Push-type boxes take the date column and all others take date_received, both of which the
      // queries select from mms.
      if (MmsSmsColumns.Types.isPushType(cursor.getLong(cursor.getColumnIndexOrThrow("msg_box")))) {
        date = cursor.getLong(cursor.getColumnIndexOrThrow("date"));
      } else {
        date = cursor.getLong(cursor.getColumnIndexOrThrow("date_received"));
      }

      return new MediaRecord(attachment != null && attachment.size() > 0 ? attachment.get(0) : null, conversationAddress, date, outgoing, messageId, forwardOwner, isPlinkPreview, displayName, messageBody, isFormattedText);
    }

    @Nullable
    public DatabaseAttachment getAttachment() {
      return attachment;
    }

    @Nullable
    public String getContentType() {
      return attachment.getContentType();
    }

    @Nullable
    public Address getAddress() {
      return address;
    }

    public long getDate() {
      return date;
    }

    public boolean isOutgoing() {
      return outgoing;
    }

    public long getMessageId() {
      return messageId;
    }

    @Nullable
    public String getForwardOwner() {
      return forwardOwner;
    }

    public boolean isLinkPreview() {
      return isLinkPreview;
    }

    @Nullable
    public String getMessageBody() {
      return messageBody;
    }

    public boolean isFormattedText() {
      return isFormattedText;
    }

    @Override
    public boolean equals(Object o) {
      if (this == o) return true;
      if (!(o instanceof MediaRecord)) return false;
      MediaRecord that = (MediaRecord) o;
      // Compares date and message id first, then address with a null-aware check; the attachment
      // and the remaining fields are ignored.
      return getDate() == that.getDate() &&
          getMessageId() == that.getMessageId() &&
          Objects.equals(getAddress(), that.getAddress());
    }

    @Override
    public int hashCode() {
      // Hashes the same three fields that equals compares, so records that are equal also hash
      // alike.
      return Objects.hash(getAddress(), getDate(), getMessageId());
    }
  }

  /**
   * Byte totals per media category, filled in place by getStorageBreakdown and starting at zero.
   */
  public static final class StorageBreakdown {

    public long photoSize;
    public long videoSize;
    public long audioSize;
    public long documentSize;

    public long getPhotoSize() {
      return photoSize;
    }

    public long getVideoSize() {
      return videoSize;
    }

    public long getAudioSize() {
      return audioSize;
    }

    public long getDocumentSize() {
      return documentSize;
    }
  }

  public String getGalleryMediaQuery(boolean sortByDate, boolean isThread) {
    // With a thread this becomes an IN subquery holding the one ? placeholder the cursor methods
    // bind; without one it is empty, so the WHERE clause reads mid AND (...) and SQLite passes
    // only rows whose mid is nonzero and not NULL.
    String threadClause  = isThread ? "IN (SELECT _id FROM mms WHERE thread_id = ? )" : "";
    // Keeps image and video types only, dropping rows whose message msg_box has the 65536 bit set
    // and rows whose message has any previews text; quote equal to 1 is dropped, and a NULL quote
    // also fails the != test.
    String mediaSelectorProblems = "(ct LIKE 'image/%' OR ct LIKE 'video/%') AND " +
            "quote != 1 AND " +
            "(msg_box & 65536 = 0) AND " +
            "(previews IS NULL OR previews = '')";

    // The column list is the same in all four builders, so MediaRecord.from and attachment parsing
    // can read any of these cursors; sortByDate true orders by data_size descending, false by part
    // _id descending, and rows with a NULL _data are left out.
    return "SELECT part._id AS _id, part.ct, part.aspect_ratio, part.unique_id, part.mid, part.pending_push, " +
            "part.data_size, part.file_name, part._data, part.thumbnail, part.cl, part.cd, part.digest, " +
            "part.fast_preflight_id, part.voice_note, part.width, part.height, part.quote, part.duration, " +
            "part.low_quality_thumbnail, part.blur_hash, part.is_quick_video, part.external_data_uri, " +
            "part.external_thumbnail_uri, part.name, part.forward_size, part.attachment_ref_id, part.caption, " +
            "part.transform_properties, part.sound_wave, part.total_chunk_number, part.chunk_size, " +
            "part.file_server_url, part.token, mms.msg_box, mms.date, mms.date_received, mms.address, " +
            "mms.forward_owner, mms.previews, mms.body, mms.is_formatted_text" +
            " FROM part" +
            " LEFT JOIN mms ON part.mid = mms._id" +
            " WHERE mid " + threadClause + " AND (" + mediaSelectorProblems + ") " +
            "AND _data IS NOT NULL " +
            "ORDER BY part." + (sortByDate ? "data_size" : "_id") + " DESC";
  }

  public String getDocumentMediaQuery(boolean sortByDate, boolean isThread) {
    String threadClause  = isThread ? "IN (SELECT _id FROM mms WHERE thread_id = ? )" : "";
    // Without a % these NOT LIKE terms reject only those exact types, ignoring ASCII letter case,
    // and a NULL ct makes the whole condition NULL, so such rows are left out too.
    String mediaSelectorProblems = "ct NOT LIKE 'image/%' AND " +
            "ct NOT LIKE 'video/%' AND " +
            "ct NOT LIKE 'audio/%'  AND " +
            "ct NOT LIKE 'location' AND " +
            "ct NOT LIKE 'contact' AND " +
            "ct NOT LIKE 'ulak/text'";

    return "SELECT part._id AS _id, part.ct, part.aspect_ratio, part.unique_id, part.mid, part.pending_push, " +
            "part.data_size, part.file_name, part._data, part.thumbnail, part.cl, part.cd, part.digest, " +
            "part.fast_preflight_id, part.voice_note, part.width, part.height, part.quote, part.duration, " +
            "part.low_quality_thumbnail, part.blur_hash, part.is_quick_video, part.external_data_uri, " +
            "part.external_thumbnail_uri, part.name, part.forward_size, part.attachment_ref_id, part.caption, " +
            "part.transform_properties, part.sound_wave, part.total_chunk_number, part.chunk_size, " +
            "part.file_server_url, part.token, mms.msg_box, mms.date, mms.date_received, mms.address, " +
            "mms.forward_owner, mms.previews, mms.body, mms.is_formatted_text" +
            " FROM part" +
            " LEFT JOIN mms ON part.mid = mms._id" +
            " WHERE mid " + threadClause + " AND (" + mediaSelectorProblems + ") " +
            "AND _data IS NOT NULL " +
            "ORDER BY part." + (sortByDate ? "data_size" : "_id") + " DESC";
  }

  public String getDocumentMediaFilteredQuery(boolean sortByDate, boolean isThread, String words) {
    String threadClause  = isThread ? "IN (SELECT _id FROM mms WHERE thread_id = ? )" : "";
    // Quotes are doubled so the search text stays inside the SQL string literal
    String escapedWords  = words != null ? words.replace("'", "''") : null;
    // % and _ inside words still act as LIKE wildcards; for example Bob's becomes Bob''s and
    // matches file names containing Bob's, while a null words puts the text null into the pattern.
    String mediaSelectorProblems = "ct NOT LIKE 'image/%' AND " +
            "ct NOT LIKE 'video/%' AND " +
            "ct NOT LIKE 'audio/%'  AND " +
            "ct NOT LIKE 'location' AND " +
            "ct NOT LIKE 'contact' AND " +
            "ct NOT LIKE 'ulak/text' AND " +
            "file_name LIKE '%" + escapedWords + "%'";

    return "SELECT part._id AS _id, part.ct, part.aspect_ratio, part.unique_id, part.mid, part.pending_push, " +
            "part.data_size, part.file_name, part._data, part.thumbnail, part.cl, part.cd, part.digest, " +
            "part.fast_preflight_id, part.voice_note, part.width, part.height, part.quote, part.duration, " +
            "part.low_quality_thumbnail, part.blur_hash, part.is_quick_video, part.external_data_uri, " +
            "part.external_thumbnail_uri, part.name, part.forward_size, part.attachment_ref_id, part.caption, " +
            "part.transform_properties, part.sound_wave, part.total_chunk_number, part.chunk_size, " +
            "part.file_server_url, part.token, mms.msg_box, mms.date, mms.date_received, mms.address, " +
            "mms.forward_owner, mms.previews, mms.body, mms.is_formatted_text" +
            " FROM part" +
            " LEFT JOIN mms ON part.mid = mms._id" +
            " WHERE mid " + threadClause + " AND (" + mediaSelectorProblems + ") " +
            "AND _data IS NOT NULL " +
            "ORDER BY part." + (sortByDate ? "data_size" : "_id") + " DESC";
  }

  public String getAudioMediaQuery(boolean sortByDate, boolean isThread) {
    String threadClause  = isThread ? "IN (SELECT _id FROM mms WHERE thread_id = ? )" : "";
    // Only ct LIKE 'audio/%' narrows the result; the other terms exclude types that this term
    // already rules out.
    String mediaSelectorProblems = "ct NOT LIKE 'image/%' AND " +
            "ct NOT LIKE 'video/%' AND " +
            "ct LIKE 'audio/%' AND " +
            "ct NOT LIKE 'location' AND " +
            "ct NOT LIKE 'contact' AND " +
            "ct NOT LIKE 'ulak/text'";

    return "SELECT part._id AS _id, part.ct, part.aspect_ratio, part.unique_id, part.mid, part.pending_push, " +
            "part.data_size, part.file_name, part._data, part.thumbnail, part.cl, part.cd, part.digest, " +
            "part.fast_preflight_id, part.voice_note, part.width, part.height, part.quote, part.duration, " +
            "part.low_quality_thumbnail, part.blur_hash, part.is_quick_video, part.external_data_uri, " +
            "part.external_thumbnail_uri, part.name, part.forward_size, part.attachment_ref_id, part.caption, " +
            "part.transform_properties, part.sound_wave, part.total_chunk_number, part.chunk_size, " +
            "part.file_server_url, part.token, mms.msg_box, mms.date, mms.date_received, mms.address, " +
            "mms.forward_owner, mms.previews, mms.body, mms.is_formatted_text" +
            " FROM part" +
            " LEFT JOIN mms ON part.mid = mms._id" +
            " WHERE mid " + threadClause + " AND (" + mediaSelectorProblems + ") " +
            "AND _data IS NOT NULL " +
            "ORDER BY part." + (sortByDate ? "data_size" : "_id") + " DESC";
  }

  public MediaDatabase(Context context, SQLCipherOpenHelper databaseHelper) {
    super(context, databaseHelper);
  }

  public Cursor getGalleryCursor(@Nullable Long threadId, boolean sortByDate) {
    boolean isThread                       = threadId != null;
    String  filterMediaProblemsClauseQuery = getGalleryMediaQuery(sortByDate, isThread);
    // The thread id is bound as its decimal string; with no thread no arguments are passed,
    // matching the query, which then has no placeholder.
    Cursor  cursor                         = databaseHelper.getReadableDatabase().rawQuery(filterMediaProblemsClauseQuery, isThread ? new String[] { "" + threadId } : null);

    // Only thread-scoped cursors are registered for change notifications; the cursor is returned
    // open and is not closed here.
    if (isThread)
      setNotifyConversationListeners(cursor, threadId);
    return cursor;
  }

  public Cursor getDocumentCursor(@Nullable Long threadId, boolean sortByDate) {
    boolean isThread                       = threadId != null;
    String  filterMediaProblemsClauseQuery = getDocumentMediaQuery(sortByDate, isThread);
    Cursor  cursor                         = databaseHelper.getReadableDatabase().rawQuery(filterMediaProblemsClauseQuery, isThread ? new String[] { "" + threadId } : null);

    if (isThread)
      setNotifyConversationListeners(cursor, threadId);
    return cursor;
  }

  public Cursor getDocumentFilteredCursor(@Nullable Long threadId, boolean sortByDate, String words) {
    boolean isThread                       = threadId != null;
    String  filterMediaProblemsClauseQuery = getDocumentMediaFilteredQuery(sortByDate, isThread, words);
    Cursor  cursor                         = databaseHelper.getReadableDatabase().rawQuery(filterMediaProblemsClauseQuery, isThread ? new String[] { "" + threadId } : null);

    if (isThread)
      setNotifyConversationListeners(cursor, threadId);
    return cursor;
  }

  public Cursor getAudioCursor(@Nullable Long threadId, boolean sortByDate) {
    boolean isThread                       = threadId != null;
    String  filterMediaProblemsClauseQuery = getAudioMediaQuery(sortByDate, isThread);
    Cursor  cursor                         = databaseHelper.getReadableDatabase().rawQuery(filterMediaProblemsClauseQuery, isThread ? new String[] { "" + threadId } : null);

    if (isThread)
      setNotifyConversationListeners(cursor, threadId);
    return cursor;
  }

  public StorageBreakdown getStorageBreakdown() {
    StorageBreakdown breakdown            = new StorageBreakdown();
    SQLiteDatabase   db                   = databaseHelper.getReadableDatabase();
    // Grouping by _data counts each stored file once even when several part rows point to it: two
    // rows sharing one file of 500 bytes add 500, not 1000. With MAX, SQLite takes ct and
    // pending_push from the row holding the largest size, and all rows with a NULL _data form one
    // group.
    String           query                = "SELECT MAX(data_size) as data_size, ct, pending_push FROM part GROUP BY _data";

    // Try-with-resources closes the cursor even when reading a column throws.
    try (Cursor cursor = db.rawQuery(query, new String[0])) {
      while (cursor.moveToNext()) {
        String contentType = cursor.getString(cursor.getColumnIndexOrThrow("ct"));
        long   dataSize    = cursor.getLong(cursor.getColumnIndexOrThrow("data_size"));
        int    pending     = cursor.getInt(cursor.getColumnIndexOrThrow("pending_push"));

        // A group whose chosen pending_push is nonzero adds nothing to any total.
        if (pending != 0) {
          continue;
        }

        // MMS, IMAGE and GIF count as photos and LONG_TEXT joins DOCUMENT; any other slide type is
        // left out of every total.
        switch (MediaUtil.getSlideTypeFromContentType(contentType)) {
          case MMS:
          case IMAGE:
          case GIF:
            breakdown.photoSize += dataSize;
            break;
          case VIDEO:
            breakdown.videoSize += dataSize;
            break;
          case AUDIO:
            breakdown.audioSize += dataSize;
            break;
          case LONG_TEXT:
          case DOCUMENT:
            breakdown.documentSize += dataSize;
            break;
          default:
            break;
        }
      }
    }
    return breakdown;
  }
}
