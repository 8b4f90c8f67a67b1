/*
 * What the full backup exporter and importer share: the progress events they post on EventBus and
 * the backup key both streams derive from the passphrase.
 */
package org.velreno.securesms.backup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import org.velreno.securesms.util.CreateBackupTask;

import java.io.InterruptedIOException;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public abstract class FullBackupBase {

  private static final int DIGEST_ROUNDS = 250_000;

  static class BackupStream {

    /**
     * The 32-byte key of a backup: the passphrase (spaces dropped) hashed with SHA-512 over
     * DIGEST_ROUNDS rounds, salted first with the backup's salt. A cancelled task stops it.
     */
    protected static byte[] getBackupKey(@NonNull String passphrase, @Nullable byte[] salt, @Nullable CreateBackupTask createBackupTask)
        throws InterruptedIOException
    {
      try {
        MessageDigest digest = MessageDigest.getInstance("SHA-512");
        byte[]        input  = passphrase.replace(" ", "").getBytes(StandardCharsets.UTF_8);
        byte[]        hash   = input;

        if (salt != null) digest.update(salt);

        for (int i = 0; i < DIGEST_ROUNDS; i++) {
          if (i % 10_000 == 0 && createBackupTask != null && createBackupTask.isCancelled()) {
            throw new InterruptedIOException();
          }
          digest.update(hash);
          hash = digest.digest(input);
        }

        byte[] key = new byte[32];
        System.arraycopy(hash, 0, key, 0, key.length);
        return key;
      } catch (NoSuchAlgorithmException e) {
        throw new AssertionError(e);
      }
    }
  }

  public static class BackupEvent {
    public enum Type {
      STARTED,
      CHATS,
      MESSAGES,
      FINISHED_SUCCESS,
      FINISHED_FAIL
    }

    private final Type type;
    private final int  count;

    public BackupEvent(Type type, int count) {
      this.type  = type;
      this.count = count;
    }

    public Type getType() {
      return type;
    }

    public int getCount() {
      return count;
    }
  }
}
