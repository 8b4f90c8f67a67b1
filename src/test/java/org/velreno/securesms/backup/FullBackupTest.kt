/*
 * Round-trips SMS rows through a full backup protected by a password-derived key. Three received
 * messages in two threads are exported, the sms and thread tables are emptied, and the file is
 * imported back. An import with a key derived from a different password must throw IOException and
 * leave the tables empty, while the stored passphrase restores the exact rows. rows() renders each
 * message as its body joined to its thread's recipient ids, ordered by send time, so the
 * comparison also checks the thread links.
 */
package org.velreno.securesms.backup

import java.io.File
import java.io.IOException
import org.junit.Assert.assertEquals
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.velreno.securesms.backup.key.Argon2Native
import org.velreno.securesms.backup.key.BackupKeyMode
import org.velreno.securesms.backup.key.BackupPasswordKdf
import org.velreno.securesms.backup.key.ui.setup.BackupKeySetupActivity
import org.velreno.securesms.database.Address
import org.velreno.securesms.database.DatabaseFactory
import org.velreno.securesms.providers.BlobProvider
import org.velreno.securesms.sms.IncomingEncryptedMessage
import org.velreno.securesms.sms.IncomingTextMessage
import org.velreno.securesms.testing.TestAccounts
import org.whispersystems.libsignal.util.guava.Optional

@RunWith(RobolectricTestRunner::class)
class FullBackupTest {

  private val context = RuntimeEnvironment.getApplication()
  private val db get() = DatabaseFactory.getBackupDatabase(context)

  private fun receive(from: String, body: String, sentAt: Long) {
    // The body is passed both as the plain text and to the encrypted wrapper, and sentAt is used
    // as both the sent and the received time.
    val text = IncomingTextMessage(Address.fromSerialized(from), 1, sentAt, body, Optional.absent(), 0, "", sentAt, false, false)
    DatabaseFactory.getSmsDatabase(context).insertMessageInbox(IncomingEncryptedMessage(text, body))
  }

  private fun rows(): List<String> =
    db.rawQuery("SELECT s.body, t.recipient_ids FROM sms s JOIN thread t ON s.thread_id = t._id ORDER BY s.date_sent", null as Array<String>?).use { c ->
      generateSequence { if (c.moveToNext()) c.getString(0) + " @ " + c.getString(1) else null }.toList()
    }

  @Test
  fun aBackupUnderAPasswordKeyRestoresItsRowsIntoAnEmptyDatabaseAndAWrongPasswordIsRefused() {
    val number = TestAccounts.registerApp(context)
    assertTrue(BackupKeySetupActivity.commit(context, BackupKeyMode.PASSWORD, null, "Correct-Horse-7"))
    // After this commit, BackupPassphrase holds the value the test uses as both the export key and
    // the import key.
    val passphrase = BackupPassphrase.get(context)!!

    receive("+905550000061", "First chat, first message", 1000)
    receive("+905550000062", "Second chat", 2000)
    receive("+905550000061", "First chat, second message", 3000)
    val before = rows()
    assertEquals(3, before.size)

    // first() takes the first URI the export returns; its blob is copied into a real file because
    // the importer is given a File.
    val uri = FullBackupExporter.export(context, db, passphrase, "test.backup", null, false, null).first()
    val file = File(context.cacheDir, "restore.backup")
    BlobProvider.getInstance().getStream(context, uri).use { input -> file.outputStream().use { input.copyTo(it) } }

    // Only rows are deleted, so the tables stay in place for the importer to fill.
    db.delete("sms", null, null)
    db.delete("thread", null, null)
    assertTrue(rows().isEmpty())

    // The wrong key is derived the same way as the real one, from the account number with Argon2
    // and from a password one character off, so only the password differs.
    val wrong = BackupPasswordKdf.deriveKey("Correct-Horse-8", number, Argon2Native)!!.value
    assertThrows(IOException::class.java) { FullBackupImporter.importFile(context, db, file, wrong, number) }
    // A refused import leaves no rows behind.
    assertTrue(rows().isEmpty())

    FullBackupImporter.importFile(context, db, file, passphrase, number)
    // Equality of the rendered lists checks bodies, order and each message's thread recipients
    // together.
    assertEquals(before, rows())
  }
}
