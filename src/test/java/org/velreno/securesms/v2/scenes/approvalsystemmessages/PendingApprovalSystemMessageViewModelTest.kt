/*
 * Runs the pending-approval view model against a local server. An account is created on the server
 * and stored in preferences, and two system messages are published, one naming this number and one
 * naming another. The model's refresh and approve calls are then checked through its LiveData and
 * the stored pending count. Because the model's results arrive asynchronously, waitUntil polls and
 * idles the main looper until they appear.
 */
package org.velreno.securesms.v2.scenes.approvalsystemmessages

import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.msb.vatan.R
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowLooper
import org.velreno.securesms.util.Base64
import org.velreno.securesms.util.TextSecurePreferences
import org.velreno.securesms.v2.scenes.approvalsystemmessages.model.SystemMessageRecipientType
import org.velreno.securesms.v2.scenes.approvalsystemmessages.model.SystemMessageStatus
import org.velreno.securesms.v2.scenes.approvalsystemmessages.presentation.PendingApprovalSystemMessageViewModel
import org.whispersystems.signalservice.internal.push.http.SystemMessageApprovalResponseDTO
import org.whispersystems.signalservice.internal.server.LocalServer

@RunWith(RobolectricTestRunner::class)
class PendingApprovalSystemMessageViewModelTest {

  private val app = RuntimeEnvironment.getApplication()

  /**
   * Polls the condition every 10 ms for up to 5 seconds, idling the main looper between checks so
   * LiveData posts are delivered; check throws IllegalStateException("timed out") once the
   * deadline passes.
   */
  private fun waitUntil(condition: () -> Boolean) {
    val end = System.currentTimeMillis() + 5_000
    while (!condition()) {
      check(System.currentTimeMillis() < end) { "timed out" }
      Thread.sleep(10)
      ShadowLooper.idleMainLooper()
    }
  }

  @Test
  fun aMessageFiledForThisApproverIsListedAndApprovingMovesItToTheHistory() {
    // Appends nanoTime modulo 100000000, up to eight digits, so each run registers a fresh number
    // on the server.
    val me = "+9055" + System.nanoTime() % 100000000
    val signalingKey = Base64.encodeBytes(ByteArray(52) { it.toByte() })
    // The server is opened at the URL held in the app's string resource, the same one the app's
    // requests use.
    val server = LocalServer.at(app.getString(R.string.signal_service_url))
    server.createAccount(me, "secret", signalingKey)
    // The same number, password and signaling key go into preferences, so the model's requests run
    // as the account just created.
    TextSecurePreferences.setLocalNumber(app, me)
    TextSecurePreferences.setPushServerPassword(app, "secret")
    TextSecurePreferences.setSignalingKey(app, signalingKey)
    // Message "7" names this account's number; message "8" names another number, so only "7"
    // should reach this model's pending list.
    server.services.publishSystemMessage(SystemMessageApprovalResponseDTO("7", "Drill", "Evacuation drill at 10:00", 1000L, "Ops",
                                                                          me, 1, "Engineering", null, 0))
    server.services.publishSystemMessage(SystemMessageApprovalResponseDTO("8", "Other", "Someone else's", 2000L, "Ops",
                                                                          "+905550000099", 0, "Ali", null, 0))

    val model = PendingApprovalSystemMessageViewModel()
    model.refreshPendingMessages()
    // The !! assumes pendingMessages already holds a list, possibly empty, before the refresh
    // lands.
    waitUntil { model.pendingMessages.value!!.isNotEmpty() }
    val pending = model.pendingMessages.value!!.single()
    assertEquals("Evacuation drill at 10:00", pending.systemMessage)
    assertEquals(SystemMessageRecipientType.GROUP, pending.recipientType)
    // The refresh also stores the pending count, so it counts the one matching message.
    assertEquals(1, TextSecurePreferences.getPendingSystemMessagesCount(app))

    // The id passed is the Int form of the message id "7".
    model.approveMessage(7)
    // Waits for the history list to fill; after that the pending list must be empty and the stored
    // count zero.
    waitUntil { model.historyMessages.value!!.isNotEmpty() }
    assertEquals(emptyList<Any>(), model.pendingMessages.value)
    assertEquals(SystemMessageStatus.APPROVED, model.historyMessages.value!!.single().status)
    assertEquals(0, TextSecurePreferences.getPendingSystemMessagesCount(app))
  }
}
