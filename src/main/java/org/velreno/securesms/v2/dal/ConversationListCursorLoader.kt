/*
 * Builds the cursor behind the conversation list on the IO dispatcher. The archived view gets the
 * thread database's archived list as is. Otherwise several cursors are stitched into one
 * MergeCursor: an optional archive switch row, then, when pinned threads exist, a pinned header,
 * the pinned threads and, if unpinned threads exist too, a chats header, then the unpinned
 * threads. Synthetic rows are MatrixCursors built on THREAD_COLUMNS.
 */
package org.velreno.securesms.v2.dal

import android.content.Context
import android.database.Cursor
import android.database.MatrixCursor
import android.database.MergeCursor
import java.util.LinkedList
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.velreno.securesms.database.DatabaseFactory

class ConversationListCursorLoader(
  val context: Context,
  val archived: Boolean,
  val limit: Int
) {
  /**
   * addSystemRow fills values by position, so adding, removing or reordering a name here must be
   * mirrored there.
   */
  val THREAD_COLUMNS =
    arrayOf(
      "_id",
      "date",
      "message_count",
      "recipient_ids",
      "snippet",
      "sender_name",
      "snippet_cs",
      "read",
      "unread_count",
      "type",
      "error",
      "snippet_type",
      "snippet_uri",
      "archived",
      "status",
      "delivery_receipt_count",
      "expires_in",
      "last_seen",
      "read_receipt_count",
      "message_id",
      "member_count",
      "pinned",
      "snippet_content_type",
      "is_formatted_text",
      "file_name",
      "is_favorite",
      "self_mention_count"
    )

  /**
   * Nothing here closes the returned cursor; that is left to the caller.
   */
  suspend fun getCursor(): Cursor =
    withContext(Dispatchers.IO) {
      if (archived) {
        getArchivedConversationList(limit)
      } else {
        getUnarchivedConversationList(limit)
      }
    }

  fun getUnarchivedConversationList(threadLimit: Int): Cursor {
    val cursorList: MutableList<Cursor> = LinkedList()
    val counts = getConversationCounts()
    val pinnedCount = counts.pinnedCount
    val withoutPinnedCount = counts.withoutPinnedCount

    if (pinnedCount > 0) {
      cursorList.add(getPinnedHeader())
      cursorList.add(DatabaseFactory.getThreadDatabase(context).getConversationListPinned())
      // The chats header only separates the two sections, so it is added only when pinned and
      // unpinned threads both exist.
      if (withoutPinnedCount > 0) {
        cursorList.add(getChatsHeader())
      }
    }

    // The unpinned list is added in every case, even when the counts report no unpinned threads.
    cursorList.add(
      DatabaseFactory.getThreadDatabase(context)
        .getConversationListWithoutPinned("0", threadLimit)
    )

    val archiveExists = counts.isArchivedExists
    if (archiveExists) {
      // Inserted at index 0 so the switch comes first. isListEmpty is computed before the insert:
      // with pinned threads the first cursor is the one-row pinned header, giving false; otherwise
      // it is true only when the unpinned cursor has no rows.
      cursorList.add(0, getArchiveSwitchCursor(counts.archivedUnreadThreadCount, cursorList.firstOrNull()?.count ?: 0 <= 0))
    }

    return MergeCursor(cursorList.toTypedArray())
  }

  fun getArchivedConversationList(threadLimit: Int): Cursor =
    DatabaseFactory.getThreadDatabase(context).getArchivedConversationList(threadLimit)

  fun addSystemRow(
    cursor: MatrixCursor,
    id: Long,
    type: Int,
    recipientId: String,
    unreadCount: Int = 0,
    pinned: Int = 0
  ) {
    val date = System.currentTimeMillis()
    // Values must follow THREAD_COLUMNS order; unreadCount goes into the third slot,
    // message_count, while unread_count is fixed at 0 and read at 1.
    cursor.addRow(
      arrayOf(
        id,
        date,
        unreadCount,
        recipientId,
        // snippet
        null,
        // sender_name
        null,
        // snippet_cs
        null,
        // read
        1,
        // unread_count
        0,
        // type
        type,
        // error
        null,
        // snippet_type
        0,
        // snippet_uri
        null,
        // archived
        0,
        // status
        -1,
        // delivery_receipt_count
        0,
        // expires_in
        0,
        // last_seen
        0,
        // read_receipt_count
        -1,
        // message_id
        0,
        // member_count
        0,
        // pinned
        pinned,
        // snippet_content_type
        null,
        // is_formatted_text
        0,
        // file_name
        null,
        // is_favorite
        0,
        // self_mention_count
        0
      )
    )
  }

  /**
   * Holds one type 3 row, plus a type 4 row when the list is empty; both use id -1 and the
   * archived unread count.
   */
  fun getArchiveSwitchCursor(archivedUnreadThreadCount: Int, isListEmpty: Boolean): MatrixCursor {
    val cursor: MatrixCursor = createSingleRowCursor()
    addSystemRow(cursor, -1L, 3, "-1", archivedUnreadThreadCount)
    if (isListEmpty) {
      addSystemRow(cursor, -1L, 4, "-1", archivedUnreadThreadCount)
    }
    return cursor
  }

  /**
   * The 1 is only an initial capacity; MatrixCursor grows as rows are added, which the second
   * archive switch row needs.
   */
  fun createSingleRowCursor() = MatrixCursor(THREAD_COLUMNS, 1)

  /**
   * Differs from getChatsHeader only in its id and recipient id; both add one type 5 row with
   * pinned = 1.
   */
  fun getPinnedHeader(): MatrixCursor {
    val cursor = createSingleRowCursor()
    val id = -101L
    val recipientId = "-/101"
    addSystemRow(cursor, id, 5, recipientId, pinned = 1)
    return cursor
  }

  fun getChatsHeader(): MatrixCursor {
    val cursor = createSingleRowCursor()
    val id = -102L
    val chatHeaderRecipientId = "-/102"
    addSystemRow(cursor, id, 5, chatHeaderRecipientId, pinned = 1)
    return cursor
  }

  fun getConversationCounts(): ConversationCounts {
    return DatabaseFactory.getThreadDatabase(context).getConversationCounts()
  }
}
