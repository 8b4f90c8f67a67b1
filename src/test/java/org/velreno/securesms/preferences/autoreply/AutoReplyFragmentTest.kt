/*
 * Walks the auto-reply setting through the real UI and then through delivery. The test opens
 * settings from MainActivity, switches auto-reply on, types a reply in the dialog, and after each
 * step checks both the server's stored record and the screen. Bob then writes to Deniz: Deniz's
 * device must store Bob's text as received and the auto-reply as sent, and Bob's device must
 * receive the reply. chatWith and waitFor poll until the expected message or value appears.
 */
package org.velreno.securesms.preferences.autoreply

import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import com.google.android.material.switchmaterial.SwitchMaterial
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.msb.vatan.R
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowDialog
import org.velreno.securesms.database.Address
import org.velreno.securesms.database.DatabaseFactory
import org.velreno.securesms.dependencies.ApplicationDependencies
import org.velreno.securesms.jobs.PushNotificationReceiveJob
import org.velreno.securesms.preferences.presentation.ComposeHost
import org.velreno.securesms.testing.MainMenu
import org.velreno.securesms.testing.TestAccounts
import org.velreno.securesms.testing.TestAccounts.waitFor
import org.velreno.securesms.v2.scenes.main.presentation.MainActivity
import org.whispersystems.signalservice.api.messages.SignalServiceDataMessage
import org.whispersystems.signalservice.api.push.SignalServiceAddress
import org.whispersystems.signalservice.internal.push.AutoReplyDTO
import org.whispersystems.signalservice.internal.util.JsonUtil

@RunWith(RobolectricTestRunner::class)
class AutoReplyFragmentTest {

  private val app = RuntimeEnvironment.getApplication()

  /** The messages of the chat with [number], once one shows [body]. */
  private fun chatWith(number: String, body: String) = waitFor {
    // The thread is looked up on each pass, so a thread created by an arriving message is found.
    val threadId = DatabaseFactory.getThreadDatabase(app).getThreadIdForAddress(Address.fromSerialized(number))
    DatabaseFactory.getSmsDatabase(app).getMessagesInThreadAfterInclusive(threadId, 0, 10).takeIf { list -> list.any { it.body == body } }
  }

  @Test
  fun aReplyTypedAndSwitchedOnGoesBackToWhoeverWritesAndShowsAsSentInTheRepliersChat() {
    val deniz = TestAccounts.registerApp(app)
    val bob = TestAccounts.other(app)
    // Reads Deniz's auto-reply record from the server on every call and converts it with Jackson;
    // the !! fails the test if the account is missing.
    val stored = { JsonUtil.mapper.convertValue(TestAccounts.server(app).account(deniz)!!.autoReply, AutoReplyDTO::class.java) }

    // start() clears the Compose roots gathered earlier and resets the shared view-model factory
    // before it launches MainActivity.
    val main = ComposeHost.start(MainActivity::class.java)
    main.performOnMenu(R.id.nav_application_preferences) { it.navigate(R.id.action_applicationPreferenceFragment_to_chatsPreferenceFragment) }
    // Waits until the Compose node with that test tag is on screen before clicking it.
    ComposeHost.waitUntil { ComposeHost.exists("chats_auto_reply") }
    ComposeHost.click("chats_auto_reply")
    val fragment = MainMenu.shown(main, AutoReplyFragment::class.java)
    // Children are taken by position: index 0 is the switch and index 1 is the text row that opens
    // the reply dialog.
    val screen = fragment.requireView() as ViewGroup
    // The screen has read what the server holds (nothing yet), so that read lands before the switch.
    waitFor { fragment.viewModel.messageLiveData.isInitialized.takeIf { it } }

    // Switched on with no reply typed: stored on, without a text (the switch sends none).
    (screen.getChildAt(0) as SwitchMaterial).performClick()
    waitFor { stored()?.takeIf { it.isActivated && it.message == null } }
    // The server holds the change and the view model reports the switch as on.
    waitFor { fragment.viewModel.isActivatedLiveData.value?.takeIf { it } }

    (screen.getChildAt(1) as TextView).performClick()
    // Tapping the text row opened a dialog, which Robolectric records as the latest dialog.
    val dialog = ShadowDialog.getLatestDialog()
    dialog.findViewById<EditText>(R.id.autoReplyMessage).setText("Away until Monday")
    dialog.findViewById<View>(R.id.saveButton).performClick()
    waitFor { stored()?.takeIf { it.isActivated && it.message == "Away until Monday" } }
    // The text row shows the saved reply once the view model has taken it.
    waitFor { (screen.getChildAt(1) as TextView).text.toString().takeIf { it == "Away until Monday" } }

    // Bob's message is sent through Bob's own sender and reaches Deniz through the server.
    bob.sender.sendMessage(SignalServiceAddress(deniz), SignalServiceDataMessage.newBuilder().withTimestamp(System.currentTimeMillis()).withBody("Are you in?").build())

    // Deniz's device: Bob's text received, the reply stored as sent in Bob's chat.
    ApplicationDependencies.getJobManager().add(PushNotificationReceiveJob())
    val denizChat = chatWith(bob.number, "Away until Monday")
    assertFalse(denizChat.single { it.body == "Are you in?" }.isOutgoing)
    assertTrue(denizChat.single { it.body == "Away until Monday" }.isOutgoing)

    // Bob's device: the reply received from Deniz.
    TestAccounts.become(app, bob.number)
    ApplicationDependencies.getJobManager().add(PushNotificationReceiveJob())
    // single() also requires that Bob's chat with Deniz holds exactly one message, the received
    // reply.
    assertFalse(chatWith(deniz, "Away until Monday").single().isOutgoing)
  }
}
