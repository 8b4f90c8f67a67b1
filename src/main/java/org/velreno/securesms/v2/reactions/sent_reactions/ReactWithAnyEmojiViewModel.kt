/*
 * Builds the react-with-any-emoji pages for one message. loadPages reads that message's reactions
 * off the main thread, drops duplicates and publishes the page list: a dual-block page (quick
 * reactions plus the emoji on the message) followed by one page per CATEGORIES entry, in order.
 * currentEmojiPage and spanCount are plain LiveData that the screen binds to, starting at page 0
 * and 8 columns. The list is set through .value after withContext returns, so it is set on the
 * context launch started in, which setValue requires to be the main thread.
 */
package org.velreno.securesms.v2.reactions.sent_reactions

import android.app.Application
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.msb.vatan.R
import org.velreno.securesms.components.emoji.EmojiPageModel
import org.velreno.securesms.v2.base.BaseViewModel
import org.velreno.securesms.v2.dal.ReactionsCursorLoader
import org.velreno.securesms.v2.dal.ReactionsReader

/**
 * The pages of the react-with-any-emoji sheet for one message: first the emoji already on it and
 * the quick reactions, then the emoji categories; the page shown and the grid's column count.
 */
class ReactWithAnyEmojiViewModel(application: Application) : BaseViewModel(application) {

    /**
     * Index 0 is the reactions page, the first in the list loadPages builds.
     */
    val currentEmojiPage = MutableLiveData(0)
    val spanCount = MutableLiveData(8)
    private val _reactionsListItems = MutableLiveData<List<ReactWithAnyEmojiPageModel>>()
    val reactionsListItems: LiveData<List<ReactWithAnyEmojiPageModel>> get() = _reactionsListItems

    /**
     * Each call replaces the whole page list; isMms is passed both to the loader and to the
     * reader.
     */
    fun loadPages(messageId: Long, isMms: Boolean) {
        launch {
            val onMessage = withContext(Dispatchers.IO) {
                val cursor = ReactionsCursorLoader(getApplication(), messageId, isMms).getCursor()
                // Only the first row is read. distinct turns e.g. ❤️, ❤️, 👍 into ❤️, 👍, and no row
                // gives an empty list.
                ReactionsReader(getApplication(), cursor, isMms).use { reader ->
                    if (reader.getNext()) reader.getCurrent().distinct() else emptyList()
                }
            }
            // thisMessage is non-null even when onMessage is empty, so page 0 is always
            // dual-block. There are 5 pages, indices 0–4: reactions, people, nature, food,
            // symbols.
            _reactionsListItems.value = listOf(
                ReactWithAnyEmojiPageModel(R.string.ReactWithAnyEmoji_reactions,
                    EmojiPageModel("quick", QUICK_REACTIONS), EmojiPageModel("this_message", onMessage))
            ) + CATEGORIES.map { (label, emoji) -> ReactWithAnyEmojiPageModel(label, EmojiPageModel(emoji.first(), emoji)) }
        }
    }

    companion object {
        /**
         * Six emoji, shown as the quick-reaction block of page 0.
         */
        val QUICK_REACTIONS = listOf("❤️", "👍", "👎", "😂", "😮", "😢")

        /**
         * Each category page's EmojiPageModel is keyed by that category's first emoji.
         */
        private val CATEGORIES = listOf(
            R.string.ReactWithAnyEmoji_people to listOf("😀", "😃", "😄", "😁", "😆", "😅", "🤣", "😂", "🙂", "😉", "😊", "😇",
                "😍", "😘", "😋", "😜", "🤔", "😐", "😑", "😶", "🙄", "😏", "😴", "😎", "😕", "😟", "😮", "😢", "😭", "😡", "👍", "👎",
                "👏", "🙏", "💪", "👋"),
            R.string.ReactWithAnyEmoji_nature to listOf("🐶", "🐱", "🐭", "🐰", "🦊", "🐻", "🐼", "🐨", "🐯", "🦁", "🐮", "🐷",
                "🐸", "🐵", "🐔", "🐧", "🐦", "🌲", "🌳", "🌴", "🌵", "🌷", "🌹", "🌻", "🌞", "🌙", "⭐", "🔥", "🌈", "☔"),
            R.string.ReactWithAnyEmoji_food to listOf("🍏", "🍎", "🍐", "🍊", "🍋", "🍌", "🍉", "🍇", "🍓", "🍒", "🍑", "🍍",
                "🥝", "🍅", "🥑", "🍞", "🧀", "🍗", "🍔", "🍟", "🍕", "🌯", "🍝", "🍰", "🍫", "🍩", "☕", "🍵"),
            R.string.ReactWithAnyEmoji_symbols to listOf("❤️", "🧡", "💛", "💚", "💙", "💜", "🖤", "💔", "❗", "❓", "✅", "❌",
                "⭕", "💯", "🔔", "🎉", "🎁", "🏆", "⚽", "🚗", "✈️", "🏠", "📞", "💡")
        )
    }
}
