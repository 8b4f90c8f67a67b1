package org.velreno.securesms.database;

import android.content.Context;

import androidx.annotation.NonNull;

import org.velreno.securesms.database.helpers.SQLCipherOpenHelper;

/**
 * What the sms and mms tables share: the ids a sent message is found by again, and what an insert
 * hands back.
 */
public abstract class MessagingDatabase extends Database implements MmsSmsColumns {

  public MessagingDatabase(Context context, SQLCipherOpenHelper databaseHelper) {
    super(context, databaseHelper);
  }

  /** A message as a receipt or sync names it: who sent it and when. */
  public static class SyncMessageId {

    private final Address address;
    private final long    timetamp;

    public SyncMessageId(@NonNull Address address, long timetamp) {
      this.address  = address;
      this.timetamp = timetamp;
    }

    public Address getAddress() {
      return address;
    }

    public long getTimetamp() {
      return timetamp;
    }
  }

  public static class InsertResult {

    private final long messageId;
    private final long threadId;

    public InsertResult(long messageId, long threadId) {
      this.messageId = messageId;
      this.threadId  = threadId;
    }

    public long getMessageId() {
      return messageId;
    }

    public long getThreadId() {
      return threadId;
    }
  }
}
