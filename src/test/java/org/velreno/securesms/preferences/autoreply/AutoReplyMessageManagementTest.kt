/*
 * Feeds AutoReplyMessageManagement three payloads, two sealed operations with the sender and
 * receiver swapped and one unsealed, and reads back the sms rows they produce. sealed() builds the
 * same frame the handler expects: the IV followed by the encrypted JSON. The assertions check that
 * one row is stored as received and one as sent, both flagged as auto-replies, and that the
 * unsealed payload adds no row.
 */
package org.velreno.securesms.preferences.autoreply

import javax.crypto.Cipher
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.velreno.securesms.crypto.SymmetricCipher
import org.velreno.securesms.database.DatabaseFactory
import org.velreno.securesms.database.MmsSmsColumns
import org.velreno.securesms.testing.TestAccounts
import org.velreno.securesms.util.JsonUtils

@RunWith(RobolectricTestRunner::class)
class AutoReplyMessageManagementTest {

  private val app = RuntimeEnvironment.getApplication()

  /** What the server hands on: the operation sealed under this account's signaling key, IV first. */
  private fun sealed(operation: AutoReplyOperationDTO): ByteArray {
    val cipher = SymmetricCipher()
    // The IV comes first and the ciphertext follows, in that order.
    return cipher.iv + cipher.encryptedData(JsonUtils.toJson(operation).toByteArray(), Cipher.ENCRYPT_MODE)
  }

  /**
   * Rows come back in insertion order (_id), as body, message type and auto-reply flag.
   */
  private fun rows(): List<Triple<String, Long, Int>> =
    DatabaseFactory.getWritableDatabase(app).rawQuery("SELECT body, type, auto_reply_message FROM sms ORDER BY _id", null).use { c ->
      generateSequence { if (c.moveToNext()) Triple(c.getString(0), c.getLong(1), c.getInt(2)) else null }.toList()
    }

  @Test
  fun aContactsAutoReplyIsStoredAsReceivedAndOursAsSentBothMarked() {
    val me = TestAccounts.registerApp(app)
    val contact = TestAccounts.newNumber()

    // The last two arguments name the contact first and this account second.
    AutoReplyMessageManagement.handleAutoReplyMessage(sealed(AutoReplyOperationDTO(true, "On leave", 1, contact, me)), app, 1000L)
    // The last two arguments are swapped, so this operation comes from this account.
    AutoReplyMessageManagement.handleAutoReplyMessage(sealed(AutoReplyOperationDTO(true, "Back Monday", 1, me, contact)), app, 2000L)
    // These bytes are not sealed; the handler must not throw on them, or the test would stop here.
    AutoReplyMessageManagement.handleAutoReplyMessage("not sealed".toByteArray(), app, 3000L)

    val (received, sent) = rows()
    assertEquals("On leave", received.first)
    assertEquals(false, MmsSmsColumns.Types.isOutgoingMessageType(received.second))
    assertEquals("Back Monday", sent.first)
    assertEquals(true, MmsSmsColumns.Types.isOutgoingMessageType(sent.second))
    // Exactly two rows exist, so the unsealed payload stored nothing, and both rows carry the flag
    // value 1.
    assertEquals(listOf(1, 1), rows().map { it.third })
  }
}
