/*
 * Session housekeeping for a contact: archiving the current session state of their devices so
 * the next message builds a new session (after their identity key changed).
 */
package org.velreno.securesms.crypto;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import org.velreno.securesms.crypto.storage.SessionArchiveRule;
import org.velreno.securesms.database.DatabaseFactory;
import org.velreno.securesms.database.SessionDatabase;
import org.whispersystems.libsignal.SessionCipher;
import org.whispersystems.libsignal.state.SessionRecord;

import java.util.Map;

public class SessionUtil {

  /** Archives the sessions with every device of the number but keptDeviceId (all when null). */
  public static void archiveSessionsExcept(@NonNull Context context, @NonNull String number, @Nullable Integer keptDeviceId) {
    synchronized (SessionCipher.SESSION_LOCK) {
      SessionDatabase             sessions = DatabaseFactory.getSessionDatabase(context);
      Map<Integer, SessionRecord> records  = sessions.getAllFor(number);

      for (int deviceId : SessionArchiveRule.archive(records, keptDeviceId)) {
        sessions.store(number, deviceId, records.get(deviceId));
      }
    }
  }
}
