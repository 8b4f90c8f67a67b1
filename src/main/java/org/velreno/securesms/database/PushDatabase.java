/*
 * Saves an incoming envelope as one row, so it can be handled after it has been received. Each
 * envelope field goes to its own column, and the two byte payloads are stored as Base64 text.
 */
package org.velreno.securesms.database;

import android.content.ContentValues;
import android.content.Context;

import androidx.annotation.NonNull;

import org.velreno.securesms.database.helpers.SQLCipherOpenHelper;
import org.velreno.securesms.util.Base64;
import org.whispersystems.signalservice.api.messages.SignalServiceEnvelope;

/**
 * Envelopes received and kept to be handled later, as they came from the server.
 */
public class PushDatabase extends Database {

  public static final String TABLE_NAME = "push";

  /**
   * type, source and device_id come from the envelope; legacy_msg and content hold Base64 text
   * rather than raw bytes.
   */
  public static final String CREATE_TABLE = "CREATE TABLE push (_id INTEGER PRIMARY KEY, type INTEGER, source TEXT, " +
      "device_id INTEGER, legacy_msg TEXT, content TEXT, timestamp INTEGER, server_timestamp INTEGER DEFAULT 0, " +
      "group_id TEXT, message_index INTEGER DEFAULT 0)";

  public PushDatabase(Context context, SQLCipherOpenHelper databaseHelper) {
    super(context, databaseHelper);
  }

  /**
   * Returns the new row id, or -1 when the insert fails.
   */
  public long insert(@NonNull SignalServiceEnvelope envelope) {
    ContentValues values = new ContentValues();
    values.put("type", envelope.getType());
    values.put("source", envelope.getSource());
    values.put("device_id", envelope.getSourceDevice());
    // An envelope without a legacy message or content stores an empty string rather than NULL, so
    // both columns always hold text.
    values.put("legacy_msg", envelope.hasLegacyMessage() ? Base64.encodeBytes(envelope.getLegacyMessage()) : "");
    values.put("content", envelope.hasContent() ? Base64.encodeBytes(envelope.getContent()) : "");
    values.put("timestamp", envelope.getTimestamp());
    values.put("server_timestamp", envelope.getServerTimestamp());
    values.put("group_id", envelope.getGroupId());
    values.put("message_index", envelope.getMessageIndex());

    return databaseHelper.getWritableDatabase().insert(TABLE_NAME, null, values);
  }
}
