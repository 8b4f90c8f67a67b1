/*
 * Feeds a two-row MatrixCursor of reaction JSON to ReactionsReader and
 * ReceivedReactionDetailReader. The first reader must return each row's emoji in stored order, and
 * an empty list when the reactions column is null. The detail reader must report a skin-toned
 * emoji as its base emoji, with its author and its received date.
 */
package org.velreno.securesms.v2.dal

import android.database.MatrixCursor
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class ReactionsReaderTest {

  private val context = RuntimeEnvironment.getApplication()

  /**
   * Builds a new cursor on each call, since each reader consumes its own and use closes it.
   */
  private fun row() = MatrixCursor(arrayOf("_id", "reactions", "grouped_media")).apply {
    addRow(arrayOf<Any?>(1L, """[{"emoji":"👍🏽","author":"+905550000041","date_sent":10,"date_received":11},
                                 {"emoji":"👍","author":"+905550000042","date_sent":20,"date_received":21},
                                 {"emoji":"❤","author":"+905550000041","date_sent":30,"date_received":31}]""", 0))
    // A row with null reactions.
    addRow(arrayOf<Any?>(2L, null, 0))
  }

  @Test
  fun eachReactionOfARowIsReadInOrderAndTheDetailsCountSkinTonesAsOneEmoji() {
    ReactionsReader(context, row(), false).use { reader ->
      reader.getNext()
      // The plain reader keeps the skin-toned emoji exactly as stored.
      assertEquals(listOf("👍🏽", "👍", "❤"), reader.getCurrent())
      reader.getNext()
      assertEquals(emptyList<String>(), reader.getCurrent())
    }
    ReceivedReactionDetailReader(context, row(), false).use { reader ->
      reader.getNext()
      val details = reader.getCurrent()
      assertEquals(listOf("👍", "👍", "❤"), details.map { it.emoji })
      assertEquals(listOf("+905550000041", "+905550000042", "+905550000041"), details.map { it.recipient.address.serialize() })
      // The dates come from date_received, not date_sent.
      assertEquals(listOf(11L, 21L, 31L), details.map { it.dateReceived })
    }
  }
}
