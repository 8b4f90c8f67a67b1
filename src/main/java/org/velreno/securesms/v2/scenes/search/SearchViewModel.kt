/*
 * Searches conversation threads, contacts and messages for one text and publishes a single flat
 * list in which each non-empty group is preceded by a header string. search() launches a coroutine
 * that calls the three suspend loaders in turn. Each loader switches to the IO dispatcher, walks a
 * cursor through a reader and wraps the rows in result models. isCursorClosed works as a busy
 * flag, so a new search starts only after the last one ends. The two open methods look up a thread
 * id or message position on IO and post the result as a pair for the view to act on.
 */
package org.velreno.securesms.v2.scenes.search

import android.app.Application
import android.content.Context
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.msb.vatan.R
import org.velreno.securesms.database.DatabaseFactory
import org.velreno.securesms.recipients.Recipient
import org.velreno.securesms.v2.base.BaseViewModel
import org.velreno.securesms.v2.dal.ConversationListReader
import org.velreno.securesms.v2.dal.SearchContactResultCursorLoader
import org.velreno.securesms.v2.dal.SearchContactResultReader
import org.velreno.securesms.v2.dal.SearchMessageResultCursorLoader
import org.velreno.securesms.v2.dal.SearchMessageResultReader
import org.velreno.securesms.v2.dal.SearchThreadResultCursorLoader
import org.velreno.securesms.v2.scenes.conversation_list.domain.GetMediaTypeIcon

class SearchViewModel(application: Application) : BaseViewModel(application) {

    /**
     * Holds a mix of header strings and result models, so whatever renders it must check each
     * item's type.
     */
    private val _searchListItems: MutableLiveData<List<Any>> = MutableLiveData(ArrayList())
    val searchListItems: LiveData<List<Any>> = _searchListItems
    /**
     * True while no search is running. It is set false when a search starts and true when it ends,
     * and any search requested in between is dropped rather than queued.
     */
    private val isCursorClosed = MutableLiveData(true)
    val searchResultMessageVisibility = MutableLiveData(false)
    val searchText: MutableLiveData<String> = MutableLiveData()
    val returnContactItemToView = MutableLiveData<Pair<Recipient, Long>>()
    val returnMessageItemToView = MutableLiveData<Pair<MessageResultModel, Int>>()

    fun search(context: Context, aSearchText: String? = null) {
        launch {
            // A new search only starts once the previous one has finished
            if (isCursorClosed.value == null || isCursorClosed.value == true) {
                // A null argument reruns the last stored text. If there is no stored text either,
                // the coroutine returns before the flag is cleared, so later searches are not
                // blocked.
                searchText.value = aSearchText ?: searchText.value ?: return@launch
                isCursorClosed.value = false

                val searchResult = ArrayList<Any>()

                // The three queries run one after another, which fixes the list order as
                // conversations, then contacts, then messages.
                val threadsResult = getThreadsResults(searchText.value!!)
                if (threadsResult.isNotEmpty()) {
                    searchResult.add(context.getString(R.string.SearchFragment_header_conversations))
                    searchResult.addAll(threadsResult)
                }

                val contactsResult = getContactsResults(searchText.value!!)
                if (contactsResult.isNotEmpty()) {
                    searchResult.add(context.getString(R.string.SearchFragment_header_contacts))
                    searchResult.addAll(contactsResult)
                }

                val messagesResult = getMessagesResults(searchText.value!!)
                if (messagesResult.isNotEmpty()) {
                    searchResult.add(context.getString(R.string.SearchFragment_header_messages))
                    searchResult.addAll(messagesResult)
                }

                // When nothing matches, the previous list stays in place and only the no-results
                // flag is raised, so the view must hide the stale list itself.
                if (searchResult.isEmpty()) {
                    // Writing only on a real change avoids re-notifying observers with the same
                    // value.
                    if (searchResultMessageVisibility.value != true) {
                        searchResultMessageVisibility.value = true
                    }
                } else {
                    _searchListItems.value = searchResult
                    if (searchResultMessageVisibility.value != false) {
                        searchResultMessageVisibility.value = false
                    }
                }

                isCursorClosed.value = true
            }
        }
    }

    suspend fun getThreadsResults(aSearchText: String): List<ThreadResultModel> {
        return withContext(Dispatchers.IO) {
            val searchThreadsResult = ArrayList<ThreadResultModel>()

            val searchResultThreadsCursor =
                SearchThreadResultCursorLoader(application, aSearchText).getCursor()

            // A null cursor leaves the list empty, so the conversations header is skipped.
            searchResultThreadsCursor?.let {
                ConversationListReader(application, it).use { reader ->
                    while (reader.next) {
                        reader.current?.let { singleItem ->
                            singleItem.mediaTypeIcon = GetMediaTypeIcon.execute(singleItem)
                            searchThreadsResult.add(ThreadResultModel(singleItem, aSearchText))
                        }
                    }
                }
            }

            searchThreadsResult
        }
    }

    suspend fun getContactsResults(aSearchText: String): List<ContactResultModel> {
        return withContext(Dispatchers.IO) {
            val searchContactsResult = ArrayList<ContactResultModel>()

            val searchContactsResultCursor =
                SearchContactResultCursorLoader(application, aSearchText).getCursor()

            SearchContactResultReader(application, searchContactsResultCursor).use { reader ->
                while (reader.next) {
                    // Skips the user's own recipient and group recipients, so the contacts section
                    // lists only other individuals.
                    if (!reader.current.isSelf && !reader.current.isGroupRecipient) {
                        searchContactsResult.add(
                            ContactResultModel(reader.current, aSearchText)
                        )
                    }
                }
            }
            searchContactsResult
        }
    }

    suspend fun getMessagesResults(aSearchText: String): List<MessageResultModel> {
        return withContext(Dispatchers.IO) {
            val searchMessagesResult = ArrayList<MessageResultModel>()

            val searchMessagesResultCursor =
                SearchMessageResultCursorLoader(application, aSearchText).getCursor()

            SearchMessageResultReader(application, searchMessagesResultCursor).use { reader ->
                while (reader.next) {
                    reader.current.let { singleItem ->
                        singleItem.searchText = aSearchText
                        searchMessagesResult.add(
                            singleItem
                        )
                    }
                }
            }

            searchMessagesResult
        }
    }

    fun openConversationViaContact(recipient: Recipient) {
        launch {
            val threadId = getExistingThreadId(recipient)
            // The view gets the recipient together with whatever id the lookup returned, and
            // decides how to open the conversation from that.
            returnContactItemToView.value = Pair(recipient, threadId)
        }
    }

    private suspend fun getExistingThreadId(recipient: Recipient): Long {
        return withContext(Dispatchers.IO) {
            return@withContext DatabaseFactory.getThreadDatabase(application)
                .getThreadIdIfExistsFor(recipient)
        }
    }

    fun openConversationViaMessage(messageItem: MessageResultModel) {
        launch {
            val startingPosition = getMessagePosition(messageItem)
            returnMessageItemToView.value = Pair(messageItem, startingPosition)
        }
    }

    suspend fun getMessagePosition(messageItem: MessageResultModel): Int {
        return withContext(Dispatchers.IO) {
            var startingPosition = DatabaseFactory
                .getMmsSmsDatabase(application).getMessagePositionInConversation(
                    messageItem.threadId, messageItem.order
                )

            // Any negative position is clamped, so -1 becomes 0 and the conversation opens at its
            // first position instead of an invalid index.
            if (startingPosition < 0) {
                startingPosition = 0
            }

            startingPosition
        }
    }
}
