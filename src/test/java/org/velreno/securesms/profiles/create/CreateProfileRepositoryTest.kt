package org.velreno.securesms.profiles.create

import android.graphics.Bitmap
import android.graphics.Color
import java.io.ByteArrayOutputStream
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowLooper
import org.velreno.securesms.testing.TestAccounts
import org.velreno.securesms.v2.scenes.new_chat.NewChatModel
import org.velreno.securesms.v2.scenes.new_chat.NewChatViewModel
import org.whispersystems.signalservice.internal.push.LdapAccountInfo

@RunWith(RobolectricTestRunner::class)
class CreateProfileRepositoryTest {

  @Test
  fun aSavedProfileShowsItsAboutAndThumbnailToAnotherAccountsDirectorySearch() {
    val app = RuntimeEnvironment.getApplication()
    val alice = TestAccounts.registerApp(app)
    val bob = TestAccounts.newNumber()
    TestAccounts.server(app).services.addDirectoryEntry(LdapAccountInfo(alice, "Alice", "Demir", "Engineer", "R&D"))

    val avatar = ByteArrayOutputStream().also { Bitmap.createBitmap(64, 64, Bitmap.Config.ARGB_8888).apply { eraseColor(Color.BLUE) }
                                                  .compress(Bitmap.CompressFormat.JPEG, 90, it) }.toByteArray()
    assertTrue(runBlocking { CreateProfileRepository(app).saveProfile(avatar, AboutToSave("At work", "At work")) })

    TestAccounts.become(app, bob)
    val viewModel = NewChatViewModel(app, "NEW_CHAT_TYPE_LDAP", false)
    viewModel.searchLDAP("Alice")
    val end = System.currentTimeMillis() + 10_000
    var found: NewChatModel? = null
    while (found == null && System.currentTimeMillis() < end) {
      ShadowLooper.idleMainLooper()
      found = viewModel.listItems.value?.filterIsInstance<NewChatModel>()?.firstOrNull { it.recipient.address.serialize() == alice }
      Thread.sleep(20)
    }

    assertEquals("At work", found!!.about)
    assertEquals("Alice Demir", found.recipient.name)
    assertNotNull(found.recipient.profileThumbnail)
  }
}
