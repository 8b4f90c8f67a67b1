package org.velreno.securesms.database.model;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import org.velreno.securesms.recipients.Recipient;

/**
 * One conversation as the thread table holds it: its recipient, message count, snippet of the
 * newest message, unread count and flags. threadSize is filled in by the storage screens.
 */
public class ThreadRecord extends DisplayRecord {

  /** How many characters of a long formatted snippet the conversation list formats and shows. */
  public static final int LONG_TEXT_SUBSTRING_CHAR_LIMIT = 300;

  private final long    count;
  private final int     unreadCount;
  private final int     distributionType;
  private final boolean archived;
  private final long    expiresIn;
  private final long    lastSeen;
  private final boolean pinned;
  private final boolean favorite;

  private long threadSize;

  public ThreadRecord(@NonNull Context context, long threadId, @Nullable String snippet, @NonNull Recipient recipient,
                      long date, long count, int unreadCount, long snippetType, int distributionType,
                      boolean archived, int deliveryReceiptCount, int readReceiptCount, long expiresIn,
                      long lastSeen, boolean pinned, boolean favorite)
  {
    super(context, snippet, recipient, date, date, deliveryReceiptCount, readReceiptCount);
    this.count            = count;
    this.unreadCount      = unreadCount;
    this.distributionType = distributionType;
    this.archived         = archived;
    this.expiresIn        = expiresIn;
    this.lastSeen         = lastSeen;
    this.pinned           = pinned;
    this.favorite         = favorite;
    setThreadId(threadId);
    setType(snippetType);
  }

  public long getCount()            { return count; }
  public int getUnreadCount()       { return unreadCount; }
  public long getDate()             { return getDateReceived(); }
  public int getDistributionType()  { return distributionType; }
  public boolean isArchived()       { return archived; }
  public long getExpiresIn()        { return expiresIn; }
  public long getLastSeen()         { return lastSeen; }
  public boolean isPinned()         { return pinned; }
  public boolean isFavorite()       { return favorite; }

  /** Bytes the thread's messages and attachments take, as the storage screens measured it. */
  public long getThreadSize()               { return threadSize; }
  public void setThreadSize(long threadSize) { this.threadSize = threadSize; }
}
