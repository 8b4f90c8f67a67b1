package org.velreno.securesms.v2.reactions.received_reactions

import android.app.Application
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.velreno.securesms.v2.base.BaseViewModel
import org.velreno.securesms.v2.dal.ReactionsCursorLoader
import org.velreno.securesms.v2.dal.ReceivedReactionDetailReader

/**
 * The reactions on one message for the received-reactions sheet: a first tab of all of them,
 * newest first, then one tab per emoji, the most used first.
 */
class ReceivedReactionViewModel(application: Application) : BaseViewModel(application) {

    private val _receivedReactionsListItems = MutableLiveData<List<ReceivedReactionModel>>()
    val receivedReactionsListItems: LiveData<List<ReceivedReactionModel>> get() = _receivedReactionsListItems

    fun loadReactions(messageId: Long, isMms: Boolean) {
        launch {
            _receivedReactionsListItems.value = withContext(Dispatchers.IO) {
                val cursor = ReactionsCursorLoader(getApplication(), messageId, isMms).getCursor()
                val details = ReceivedReactionDetailReader(getApplication(), cursor, isMms).use { reader ->
                    if (reader.getNext()) reader.getCurrent() else emptyList()
                }.sortedByDescending { it.dateReceived }

                val byEmoji = details.groupBy { it.emoji }
                    .entries.sortedByDescending { it.value.size }
                    .map { ReceivedReactionModel(it.key, it.value) }
                listOf(ReceivedReactionModel(null, details)) + byEmoji
            }
        }
    }
}
