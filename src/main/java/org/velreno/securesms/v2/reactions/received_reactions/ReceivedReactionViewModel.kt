/*
 * loadReactions gets the message's reaction cursor, reads it on the IO dispatcher and posts the
 * tabs built by toTabs to the live data, which starts as an empty list. Here the reader's
 * getCurrent returns the whole list of details after a single getNext.
 */
package org.velreno.securesms.v2.reactions.received_reactions

import android.app.Application
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.velreno.securesms.v2.base.BaseViewModel
import org.velreno.securesms.v2.dal.ReactionsCursorLoader
import org.velreno.securesms.v2.dal.ReceivedReactionDetailReader

/**
 * The received reactions sheet's data: one message's reactions, first all of them, then one tab
 * per emoji, the most used first.
 */
class ReceivedReactionViewModel(application: Application) : BaseViewModel(application) {
    private val _receivedReactionsListItems = MutableLiveData<List<ReceivedReactionModel>>(emptyList())
    val receivedReactionsListItems: LiveData<List<ReceivedReactionModel>> get() = _receivedReactionsListItems

    fun loadReactions(messageId: Long, isMms: Boolean) {
        viewModelScope.launch {
            val context = getApplication<Application>()
            // getCursor is called inside the launched coroutine. Only the read below runs on the
            // IO dispatcher, and use closes the reader after it.
            val cursor = ReactionsCursorLoader(context, messageId, isMms).getCursor()
            val details = withContext(Dispatchers.IO) {
                ReceivedReactionDetailReader(context, cursor, isMms).use { reader ->
                    if (reader.getNext()) reader.getCurrent() else emptyList()
                }
            }
            // The coroutine is back on the main dispatcher after withContext returns, so the value
            // is set directly.
            _receivedReactionsListItems.value = toTabs(details)
        }
    }

    companion object {
        fun toTabs(details: List<ReceivedReactionDetailModel>): List<ReceivedReactionModel> {
            // No reactions means no tabs at all, not an empty "all" tab.
            if (details.isEmpty()) return emptyList()
            // groupBy keeps the order in which each emoji first appears, and sortedByDescending is
            // stable, so emojis with equal counts keep that order. For example, emojis a, b, a, c
            // give the tabs all (4), a (2), b (1), c (1).
            val byEmoji = details.groupBy { it.emoji }
                .map { (emoji, list) -> ReceivedReactionModel(emoji, list) }
                .sortedByDescending { it.reactionDetailList.size }
            return listOf(ReceivedReactionModel(null, details)) + byEmoji
        }
    }
}
