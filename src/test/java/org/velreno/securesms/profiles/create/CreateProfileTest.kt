/*
 * Follows one profile edit from the settings tab to what a second account sees in directory
 * search. The test registers the first account with a directory entry and a local name, then opens
 * the profile screen from the settings preference. It picks an avatar through a faked content
 * result and an About option through the view model, taps finish, and polls the in-memory server
 * until the thumbnail and about text arrive. It then becomes a second account and searches the
 * directory through NewChatViewModel. The found entry must carry the about text, the full name and
 * a thumbnail, and the server must hold a profile avatar.
 */
package org.velreno.securesms.profiles.create

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Color
import android.net.Uri
import android.os.Looper
import android.view.ViewGroup
import androidx.compose.ui.semantics.SemanticsActions
import androidx.lifecycle.ViewModelProvider
import androidx.navigation.fragment.NavHostFragment
import androidx.preference.Preference
import java.io.File
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper
import org.velreno.securesms.preferences.presentation.ComposeHost
import org.velreno.securesms.testing.TestAccounts
import org.velreno.securesms.util.TextSecurePreferences
import org.velreno.securesms.v2.scenes.applicationpreferences.ApplicationPreferencesFragment
import org.velreno.securesms.v2.scenes.applicationpreferences.ApplicationPreferencesTest
import org.velreno.securesms.v2.scenes.new_chat.NewChatModel
import org.velreno.securesms.v2.scenes.new_chat.NewChatViewModel
import org.whispersystems.signalservice.internal.push.LdapAccountInfo

@RunWith(RobolectricTestRunner::class)
class CreateProfileTest {

  @Test
  fun aProfileSavedFromTheSettingsTabShowsItsNameAboutAndAvatarToAnotherAccount() {
    val app = RuntimeEnvironment.getApplication()
    val alice = TestAccounts.registerApp(app)
    val bob = TestAccounts.newNumber()
    // A directory entry for the first account gives the search at the end something to find.
    TestAccounts.server(app).services.addDirectoryEntry(LdapAccountInfo(alice, "Alice", "Demir", "Engineer", "R&D"))
    // The first and last name are stored locally so the profile screen opens with the full name
    // filled in.
    TextSecurePreferences.setLocalName(app, "Alice")
    TextSecurePreferences.setLocalLastname(app, "Demir")

    // The settings tab's profile row opens the profile screen.
    val settings = Robolectric.buildActivity(ApplicationPreferencesTest.SettingsTab::class.java).setup().get()
    // Idling the main looper lets the settings tab attach its navigation host and first fragment
    // before they are looked up.
    shadowOf(Looper.getMainLooper()).idle()
    // The navigation host is found by the tag "tab", and its single child must be the preferences
    // fragment.
    val host = settings.supportFragmentManager.findFragmentByTag("tab") as NavHostFragment
    (host.childFragmentManager.fragments.single() as ApplicationPreferencesFragment)
      .findPreference<Preference>("preference_category_profile")!!.performClick()
    // Under Robolectric the preference click only records the activity start, so the intent is
    // read back and launched by hand.
    val opened = shadowOf(settings).nextStartedActivity
    assertEquals(CreateProfileActivity::class.java.name, opened.component!!.className)
    // Starting the profile activity with that same intent keeps whatever the settings screen put
    // into it.
    val profile = ComposeHost.start(CreateProfileActivity::class.java, opened)
    val model = ViewModelProvider(profile)[CreateProfileViewModel::class.java]
    // Waits for both the name text and more than one About option, since the test later takes the
    // second option.
    ComposeHost.waitUntil { ComposeHost.texts("name") == listOf("Alice Demir") && model.state.value.aboutOptions.size > 1 }

    // The avatar tap opens the picker; the picked picture becomes the avatar.
    val picture = File(app.cacheDir, "picked.jpg").apply {
      // Writes a 64 by 64 blue JPEG to the cache so the picker can answer with a real file URI.
      outputStream().use { Bitmap.createBitmap(64, 64, Bitmap.Config.ARGB_8888).apply { eraseColor(Color.BLUE) }.compress(Bitmap.CompressFormat.JPEG, 90, it) }
    }
    ComposeHost.click("avatar")
    // The avatar tap starts an activity for result; the recorded request is needed to deliver the
    // answer back to it.
    val pick = shadowOf(profile).nextStartedActivityForResult
    assertEquals(Intent.ACTION_GET_CONTENT, pick.intent.action)
    // Delivers a successful result carrying the file URI, as a content picker would.
    shadowOf(profile).receiveResult(pick.intent, Activity.RESULT_OK, Intent().setData(Uri.fromFile(picture)))
    // The delete control appearing marks the picked picture as taken up.
    ComposeHost.waitUntil { ComposeHost.exists("delete") }

    // The second option is chosen; the wait above ensured that it exists.
    val about = model.state.value.aboutOptions[1]
    // The About field's blinking cursor is an endless animation too: the pick goes straight to the screen's handler.
    model.onAboutSelected(about)
    // The finish button's spinner animates without end, which the paused looper never gets past: tap it
    // without idling, wait for the save to reach the service, then take the screen down.
    ComposeHost.node("finish_button").config[SemanticsActions.OnClick].action!!.invoke()
    // The server account is read directly so its fields can be polled without the UI.
    val account = TestAccounts.server(app).account(alice)!!
    val saved = System.currentTimeMillis() + 10_000
    // Polls every 20 ms for up to ten seconds until the server holds both a thumbnail and the
    // chosen about text. On timeout the loop just ends, and the asserts at the end report what is
    // missing.
    while ((account.thumbnail == null || account.about != about) && System.currentTimeMillis() < saved) Thread.sleep(20)
    // Taking the content views down stops their animations before the test goes on.
    profile.findViewById<ViewGroup>(android.R.id.content).removeAllViews()

    // From here the app acts as the second account, which searches for the first.
    TestAccounts.become(app, bob)
    val viewModel = NewChatViewModel(app, "NEW_CHAT_TYPE_LDAP", false)
    viewModel.searchLDAP("Alice")
    val end = System.currentTimeMillis() + 10_000
    var found: NewChatModel? = null
    while (found == null && System.currentTimeMillis() < end) {
      // Each round idles the main looper so posted LiveData updates land before listItems is read.
      ShadowLooper.idleMainLooper()
      // Matches on the serialized address, so only the first account's entry counts among the
      // search results.
      found = viewModel.listItems.value?.filterIsInstance<NewChatModel>()?.firstOrNull { it.recipient.address.serialize() == alice }
      Thread.sleep(20)
    }

    // The found entry must show the saved about text, the full name and a thumbnail, and the
    // server must also keep the avatar itself.
    assertEquals(about, found!!.about)
    assertEquals("Alice Demir", found.recipient.name)
    assertNotNull(found.recipient.profileThumbnail)
    assertTrue(account.profileAvatar != null)
  }
}
