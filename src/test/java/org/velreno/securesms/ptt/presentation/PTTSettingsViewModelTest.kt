/*
 * Checks PTTSettingsViewModel against a channel "Gate" that gate() creates for Alice with Bob as a
 * member. A title change must show in the view model's LiveData and in the local table. It must
 * also reach Bob as a TITLE_CHANGED update after the CREATE. A sync must overwrite a locally
 * altered title with the server's.
 */
package org.velreno.securesms.ptt.presentation

import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.velreno.securesms.crypto.SymmetricCipher
import org.velreno.securesms.database.DatabaseFactory
import org.velreno.securesms.dependencies.ApplicationDependencies
import org.velreno.securesms.ptt.PttTestAccounts
import org.velreno.securesms.ptt.PttTestAccounts.Companion.waitFor
import org.velreno.securesms.ptt.model.PTTActionType
import org.velreno.securesms.ptt.model.PTTCipherDTO
import org.velreno.securesms.ptt.model.PTTMember
import org.velreno.securesms.ptt.model.PTTOperationDTO
import org.velreno.securesms.ptt.network.PTTOutgoingMessageProcessor
import org.velreno.securesms.ptt.presentation.settings.PTTSettingsViewModel
import org.velreno.securesms.util.JsonUtils

@RunWith(RobolectricTestRunner::class)
class PTTSettingsViewModelTest {

  private val app = RuntimeEnvironment.getApplication()
  private val accounts = PttTestAccounts(app)

  /** Alice's channel "Gate" with Bob as a member; its id. */
  private fun gate(alice: String, bob: String): String {
    accounts.become(bob)
    accounts.become(alice)
    PTTOutgoingMessageProcessor().processUpdateMessage(app, PTTActionType.CREATE, title = "Gate",
      participantsToBeAdded = hashMapOf(bob to PTTMember(bob, false, null)))
    // single() fails if the create stored no channel or more than one.
    return DatabaseFactory.getPttChannelTable(app).getPTTChannels().single().channelId
  }

  @Test
  fun aRenameIsStoredAndReachesTheOtherMembers() {
    val alice = PttTestAccounts.number()
    val bob = alice + "2"
    val channelId = gate(alice, bob)

    val viewModel = PTTSettingsViewModel()
    viewModel.changeTitle(channelId, "Night shift")
    waitFor { viewModel.settingsLiveData.value?.channelName == "Night shift" }
    assertEquals("Night shift", DatabaseFactory.getPttChannelTable(app).getPTTChannel(channelId)!!.title)
    // The user list must hold Alice then Bob, in that order.
    assertEquals(listOf(alice, bob), viewModel.settingsLiveData.value!!.channelUsers!!.map { it.recipientId })

    accounts.become(bob)
    // As Bob, every message waiting for him is fetched and only PTT updates are kept. Each
    // envelope's content is parsed as a PTTCipherDTO, its sealed content is decrypted with
    // SymmetricCipher, and the result is parsed as a PTTOperationDTO.
    val updates = ApplicationDependencies.getSignalServiceMessageReceiver().retrieveMessages().filter { it.isPTTUpdate }.map { envelope ->
      val sealed = JsonUtils.fromJson(envelope.content, PTTCipherDTO::class.java).content
      JsonUtils.fromJson(SymmetricCipher().decryptData(sealed, null, null, 1), PTTOperationDTO::class.java)
    }
    // Exactly two updates, in order: the channel's creation, then the rename.
    assertEquals(listOf(PTTActionType.CREATE.value, PTTActionType.TITLE_CHANGED.value), updates.map { it.actionType })
    assertEquals("Night shift", updates.last().title)
  }

  @Test
  fun aSyncBringsTheChannelsTitleBackFromTheServer() {
    val alice = PttTestAccounts.number()
    val bob = alice + "2"
    val channelId = gate(alice, bob)
    // The local title is changed to "Old", so only the sync can bring "Gate" back.
    DatabaseFactory.getPttChannelTable(app).updateChannelTitle("Old", channelId)

    val viewModel = PTTSettingsViewModel()
    viewModel.syncPTTChannel(channelId)
    waitFor { viewModel.settingsLiveData.value?.channelName == "Gate" }
    assertEquals("Gate", DatabaseFactory.getPttChannelTable(app).getPTTChannel(channelId)!!.title)
  }
}
