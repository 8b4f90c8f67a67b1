/*
 * Tests recovery of the encrypted main database, first from a local snapshot and then by salvage.
 * The first test runs LocalSnapshotJob through the job manager, adds a later message, marks
 * signal.db as pending and restores it. Afterwards only the message from before the snapshot
 * remains and nothing is pending. The second salvages the live database and expects its readable
 * message to remain. bodiesIn opens the resulting file directly with SQLCipher, using the app's
 * database secret and hook, so it reads what is on disk.
 */
package org.velreno.securesms.backup

import android.system.Os
import java.io.File
import net.sqlcipher.database.SQLiteDatabase
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.velreno.securesms.crypto.DatabaseSecretProvider
import org.velreno.securesms.database.Address
import org.velreno.securesms.database.DatabaseFactory
import org.velreno.securesms.database.SqlCipherDatabaseHook
import org.velreno.securesms.dependencies.ApplicationDependencies
import org.velreno.securesms.jobmanager.JobTracker
import org.velreno.securesms.jobs.LocalSnapshotJob
import org.velreno.securesms.sms.IncomingEncryptedMessage
import org.velreno.securesms.sms.IncomingTextMessage
import org.velreno.securesms.util.TextSecurePreferences
import org.whispersystems.libsignal.util.guava.Optional

@RunWith(RobolectricTestRunner::class)
@Config(shadows = [LocalSnapshotTest.ShadowOsRename::class])
class LocalSnapshotTest {

  /** Robolectric leaves the native Os.rename a no-op; this one moves the file. */
  @Implements(Os::class)
  class ShadowOsRename {
    companion object {
      @Implementation
      @JvmStatic
      fun rename(oldPath: String, newPath: String) {
        // Restoring depends on the file actually moving, so the java.io rename is used as the
        // move.
        File(oldPath).renameTo(File(newPath))
      }
    }
  }

  private val context = RuntimeEnvironment.getApplication()

  private fun receive(body: String, sentAt: Long) {
    val text = IncomingTextMessage(Address.fromSerialized("+905550000031"), 1, sentAt, body, Optional.absent(), 0, "", sentAt, false, false)
    DatabaseFactory.getSmsDatabase(context).insertMessageInbox(IncomingEncryptedMessage(text, body))
  }

  private fun bodiesIn(file: File): List<String> {
    val password = DatabaseSecretProvider(context).getOrCreateDatabaseSecret().asString()
    // The same secret and hook as the app's own are used, so the file opens with matching cipher
    // settings; also closes the handle once the rows are read.
    val db = SQLiteDatabase.openDatabase(file.absolutePath, password, null, SQLiteDatabase.OPEN_READWRITE, SqlCipherDatabaseHook())
    return db.rawQuery("SELECT body FROM sms ORDER BY date_sent", null as Array<String>?).use { c ->
      generateSequence { if (c.moveToNext()) c.getString(0) else null }.toList()
    }.also { db.close() }
  }

  @Test
  fun aSnapshotTakenByTheJobIsRestoredOverTheCorruptDatabase() {
    TextSecurePreferences.setPushRegistered(context, true)
    receive("before the snapshot", 1000)

    val job = LocalSnapshotJob()
    ApplicationDependencies.getJobManager().add(job)
    val end = System.currentTimeMillis() + 10_000
    // The loop only sleeps and never idles the main looper, so it depends on the job manager
    // running the job on its own threads.
    while (ApplicationDependencies.getJobManager().getState(job.id) != JobTracker.JobState.SUCCESS && System.currentTimeMillis() < end) {
      Thread.sleep(20)
    }
    // A non-empty snapshot file for signal.db shows the job wrote one.
    assertTrue(LocalSnapshot.snapshotFile(context, "signal.db").length() > 0)

    receive("after the snapshot", 2000)
    LocalSnapshotRecovery.markPending(context, "signal.db")
    val pending = LocalSnapshotRecovery.detectPending(context)
    // The marked database is listed with snapshotAvailable set, because the snapshot file above
    // exists.
    assertEquals(listOf("signal.db"), pending.filter { it.snapshotAvailable }.map { it.dbName })

    assertEquals(LocalSnapshotRecovery.RestoreOutcome.SUCCESS, LocalSnapshotRecovery.restorePending(context, pending))
    // The restored file holds only the message from before the snapshot, so the later message was
    // replaced along with the live file.
    assertEquals(listOf("before the snapshot"), bodiesIn(context.getDatabasePath("signal.db")))
    // A successful restore also clears the pending mark.
    assertTrue(LocalSnapshotRecovery.detectPending(context).isEmpty())
  }

  @Test
  fun aSalvagedDatabaseKeepsTheMessagesThatCouldBeRead() {
    receive("kept", 1000)

    // Salvage runs here on an intact database, so every message can be read and is kept.
    assertTrue(LocalSnapshotRecovery.salvageSignalDb(context))
    assertEquals(listOf("kept"), bodiesIn(context.getDatabasePath("signal.db")))
  }
}
