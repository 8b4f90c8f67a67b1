/*
 * Tests NewChatViewModel in bot mode and in contact mode against the fake server that TestAccounts
 * provides. The items helper polls listItems for up to ten seconds and returns once loading is
 * false and the given predicate holds. On timeout it returns what is there without failing, so the
 * assertion that follows reports the mismatch. The contact test waits for the first load to finish
 * before searching, because a search asked for while a load runs is dropped.
 */
package org.velreno.securesms.v2.scenes.new_chat

import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowLooper
import org.velreno.securesms.database.Address
import org.velreno.securesms.database.DatabaseFactory
import org.velreno.securesms.database.RecipientDatabase
import org.velreno.securesms.recipients.Recipient
import org.velreno.securesms.testing.TestAccounts
import org.velreno.securesms.util.GroupUtil

@RunWith(RobolectricTestRunner::class)
class NewChatViewModelTest {

  private val app = RuntimeEnvironment.getApplication()

  private fun items(viewModel: NewChatViewModel, done: (List<Any>) -> Boolean): List<Any> {
    val end = System.currentTimeMillis() + 10_000
    while (System.currentTimeMillis() < end) {
      ShadowLooper.idleMainLooper()
      val items = viewModel.listItems.value
      if (items != null && viewModel.isLoadingList.value == false && done(items)) return items
      Thread.sleep(20)
    }
    // Throws if the list was never set.
    return viewModel.listItems.value!!
  }

  @Test
  fun theBotListIsRefreshedFromTheServiceAndSearched() {
    TestAccounts.registerApp(app)
    val bot = TestAccounts.newNumber()
    // The bot exists only on the fake service, so it can be listed only after the refresh from the
    // service.
    TestAccounts.server(app).services.registerBot(bot, emptyMap(), "Weather Bot")

    // The type string selects which list the view model builds.
    val viewModel = NewChatViewModel(app, "NEW_CHAT_TYPE_BOT", false)
    val bots = items(viewModel) { it.isNotEmpty() }
    assertEquals(listOf("Weather Bot"), bots.map { (it as NewChatModel).recipient.name })

    viewModel.search("Nothing like it")
    // A query with no match leaves a single item that carries the query.
    assertEquals(NewChatNoResultModel("Nothing like it"), items(viewModel) { it.any { item -> item is NewChatNoResultModel } }.single())
  }

  @Test
  fun aContactSearchListsMatchingContactsUnderTheirDirectoryNameAndGroups() {
    val self = Address.fromSerialized(TestAccounts.registerApp(app))
    val contact = Address.fromSerialized(TestAccounts.other(app).number)
    // The contact starts with an unknown registration state.
    DatabaseFactory.getRecipientDatabase(app).setRegistered(Recipient.from(app, contact, false), RecipientDatabase.RegisteredState.UNKNOWN)
    val groups = DatabaseFactory.getGroupDatabase(app)
    // The group's second list holds both self and the contact, and its title contains the search
    // text.
    groups.create(GroupUtil.getEncodedIdChannelOrGroup(groups.allocateGroupId(), false), "Other's team", listOf(self), listOf(self, contact),
                  null, null, null, true, 0, false)

    val viewModel = NewChatViewModel(app, "NEW_CHAT_TYPE_CONTACT", false)
    // The directory refresh marks the contact registered; a search asked for while a load runs is dropped.
    val listed = { items: List<Any> -> items.any { item -> item is NewChatModel && item.recipient.address == contact } }
    items(viewModel, listed)
    viewModel.search("Other")
    // Waits until the contact is listed and no row for self remains.
    val found = items(viewModel) { listed(it) && it.none { item -> item is NewChatModel && item.recipient == Recipient.self() } }

    // Keeps headers and rows other than self, turning each into its title or name; the order
    // expected is the Contacts header, the contact, the Groups header, then the group.
    val rows = found.filter { it is NewChatHeaderModel || (it is NewChatModel && it.recipient != Recipient.self()) }
      .map { if (it is NewChatModel) it.recipient.name else (it as NewChatHeaderModel).title }
    assertEquals(listOf("Contacts", "Other Person", "Groups", "Other's team"), rows)
  }
}
