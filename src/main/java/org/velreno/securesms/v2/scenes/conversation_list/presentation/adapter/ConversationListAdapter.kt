/*
 * Shows a list of ConversationListModel rows in a RecyclerView as six kinds of rows:
 * conversations, an archived-count row, an inbox-zero row, a header, a chat filter bar and a
 * favorites-management button. getItemViewType sorts each row by its distributionType or a special
 * threadID. onCreateViewHolder inflates the matching binding, and onBindViewHolder fills it from
 * currentList. Each view holder sets its click listeners once in init. On a click it looks up the
 * row at its current bindingAdapterPosition and passes it to the ConversationListItemClickListener
 * given to the constructor. Updates go through ListAdapter's diffing, and getItemId supplies
 * stable ids.
 */
package org.velreno.securesms.v2.scenes.conversation_list.presentation.adapter

import android.annotation.SuppressLint
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import org.velreno.securesms.databinding.V2RowConversationListArchivedItemBinding
import org.velreno.securesms.databinding.V2RowConversationListChatFilterItemBinding
import org.velreno.securesms.databinding.V2RowConversationListFavoriteButtonBinding
import org.velreno.securesms.databinding.V2RowConversationListHeaderItemBinding
import org.velreno.securesms.databinding.V2RowConversationListInboxZeroItemBinding
import org.velreno.securesms.databinding.V2RowConversationListItemBinding
import org.velreno.securesms.v2.scenes.conversation_list.data.ChatFilterType
import org.velreno.securesms.v2.scenes.conversation_list.data.ConversationListModel

/**
 * data 객체 ConversationListModel 을 장착하고 recyclerview 상에서 conversation_list_item 의 viewHolder 를 설정하고 화면에 보여주는 클래스
 */
class ConversationListAdapter(
    private val listItemClickListener: ConversationListItemClickListener
) : ListAdapter<ConversationListModel, RecyclerView.ViewHolder>(ConversationListAdapterDiffUtil) {

    init {
        // With stable ids, RecyclerView matches views to rows by getItemId, so ids must stay
        // unique across the list. Conversation rows use their threadID, so a conversation must
        // never have a threadID equal to one of the fixed ids -103 to -106. Android's
        // RecyclerView.Adapter throws if this flag is changed after observers are registered, so
        // it is set here in the constructor.
        setHasStableIds(true)
    }

    /**
     * Holds one conversation row. The click listeners are set only once, when the holder is
     * created, so they must not capture a model. They read the row from currentList when the click
     * happens.
     */
    inner class ConversationViewHolder(private val item: V2RowConversationListItemBinding) : RecyclerView.ViewHolder(item.root) {

        init {
            item.v2RowConversationListItemMainLayout.setOnClickListener {
                // The position is read at click time, so a holder that was recycled or moved by a
                // list update reports the row it shows now. NO_POSITION, for example while the row
                // is being removed, makes the click do nothing.
                val position = bindingAdapterPosition
                if(position != RecyclerView.NO_POSITION){
                    listItemClickListener.conversationListItemShortClick(currentList[position])
                }
            }

            // Returning true consumes the long press. When there is no position it returns false,
            // so the long press is not consumed.
            item.v2RowConversationListItemMainLayout.setOnLongClickListener {
                val position = bindingAdapterPosition
                if(position != RecyclerView.NO_POSITION){
                    listItemClickListener.conversationListItemLongClick(currentList[position])
                    true
                } else {
                    false
                }
            }
        }

        /**
         * Called from onBindViewHolder each time this holder is bound to a row.
         */
        fun bind(conversationListItem: ConversationListModel) {

            item.setConversationListItem(conversationListItem)
            // The media icon is set here from the model's drawable resource id, in addition to the
            // binding variable set above.
            item.v2RowConversationListItemMediaImage.setImageResource(conversationListItem.mediaTypeIcon)

        }
    }

    /**
     * Has nothing to bind. Its only job is to forward the button tap with the row it sits on.
     */
    inner class FavoriteButtonViewHolder(private val item: V2RowConversationListFavoriteButtonBinding) : RecyclerView.ViewHolder(item.root) {

        init {
            item.manageFavoritesButton.setOnClickListener {
                val position = bindingAdapterPosition
                if (position != RecyclerView.NO_POSITION) {
                    listItemClickListener.conversationListFavoriteButtonItemClick(currentList[position])
                }
            }
        }
    }

    /**
     * Each of the six buttons forwards a copy of the row with that button's filter type, and only
     * when that type differs from the row's current one. For example, if the row holds UNREAD,
     * tapping allButton sends a copy with ALL. Tapping unreadButton sends nothing. The row in
     * currentList is not changed here, so the new selection shows only after an updated list is
     * submitted.
     */
    inner class ChatFilterViewHolder(val item: V2RowConversationListChatFilterItemBinding) : RecyclerView.ViewHolder(item.root) {

        init {
            item.allButton.setOnClickListener {
                val position = bindingAdapterPosition
                if (position != RecyclerView.NO_POSITION) {
                    if(currentList[position].chatFilterType != ChatFilterType.ALL){
                        listItemClickListener.conversationListChatFilterItemClick(currentList[position].copy(chatFilterType = ChatFilterType.ALL))
                    }
                }
            }
            item.unreadButton.setOnClickListener {
                val position = bindingAdapterPosition
                if (position != RecyclerView.NO_POSITION) {
                    if(currentList[position].chatFilterType != ChatFilterType.UNREAD){
                        listItemClickListener.conversationListChatFilterItemClick(currentList[position].copy(chatFilterType = ChatFilterType.UNREAD))
                    }
                }
            }
            item.favoritesButton.setOnClickListener {
                val position = bindingAdapterPosition
                if (position != RecyclerView.NO_POSITION) {
                    if(currentList[position].chatFilterType != ChatFilterType.FAVORITES){
                        listItemClickListener.conversationListChatFilterItemClick(currentList[position].copy(chatFilterType = ChatFilterType.FAVORITES))
                    }
                }
            }
            item.groupsButton.setOnClickListener {
                val position = bindingAdapterPosition
                if (position != RecyclerView.NO_POSITION) {
                    if(currentList[position].chatFilterType != ChatFilterType.GROUP){
                        listItemClickListener.conversationListChatFilterItemClick(currentList[position].copy(chatFilterType = ChatFilterType.GROUP))
                    }
                }
            }
            item.personalButton.setOnClickListener {
                val position = bindingAdapterPosition
                if (position != RecyclerView.NO_POSITION) {
                    if(currentList[position].chatFilterType != ChatFilterType.PERSONAL){
                        listItemClickListener.conversationListChatFilterItemClick(currentList[position].copy(chatFilterType = ChatFilterType.PERSONAL))
                    }
                }
            }
            item.mentionButton.setOnClickListener {
                val position = bindingAdapterPosition
                if (position != RecyclerView.NO_POSITION) {
                    if(currentList[position].chatFilterType != ChatFilterType.MENTION){
                        listItemClickListener.conversationListChatFilterItemClick(currentList[position].copy(chatFilterType = ChatFilterType.MENTION))
                    }
                }
            }
        }
    }

    /**
     * Forwards a tap on the archived row. The count it shows is set in onBindViewHolder.
     */
    inner class ArchivedViewHolder(val item: V2RowConversationListArchivedItemBinding) : RecyclerView.ViewHolder(item.root) {

        init {
            item.v2RowConversationListArchivedItemMainLayout.setOnClickListener {
                val position = bindingAdapterPosition
                if (position != RecyclerView.NO_POSITION) {
                    listItemClickListener.conversationListArchivedItemClick(currentList[position])
                }
            }
        }
    }

    inner class HeaderViewHolder(val item: V2RowConversationListHeaderItemBinding) : RecyclerView.ViewHolder(item.root) {
    }

    inner class InboxZeroViewHolder(val item: V2RowConversationListInboxZeroItemBinding) : RecyclerView.ViewHolder(item.root) {

        init {
            // A tap on the inbox-zero row's archived area uses the same callback as the archived
            // row, with the inbox-zero row as its argument.
            item.v2RowConversationListInboxZeroItemArchivedLayout.setOnClickListener {
                val position = bindingAdapterPosition
                if (position != RecyclerView.NO_POSITION) {
                    listItemClickListener.conversationListArchivedItemClick(currentList[position])
                }
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {

        // These numbers must match the ones returned by getItemViewType. Any other value,
        // including 0, creates a plain conversation row.
        when(viewType) {
            1 -> {
                val binding = V2RowConversationListArchivedItemBinding.inflate(LayoutInflater.from(parent.context), parent, false)
                return ArchivedViewHolder(binding)
            }
            2 -> {
                val binding = V2RowConversationListInboxZeroItemBinding.inflate(LayoutInflater.from(parent.context), parent, false)
                return InboxZeroViewHolder(binding)
            }
            3 -> {
                val binding = V2RowConversationListHeaderItemBinding.inflate(LayoutInflater.from(parent.context), parent, false)
                return HeaderViewHolder(binding)
            }
            4 -> {
                val binding = V2RowConversationListChatFilterItemBinding.inflate(LayoutInflater.from(parent.context), parent, false)
                return ChatFilterViewHolder(binding)
            }
            5 -> {
                val binding = V2RowConversationListFavoriteButtonBinding.inflate(LayoutInflater.from(parent.context), parent, false)
                return FavoriteButtonViewHolder(binding)
            }
            else -> {
                val binding = V2RowConversationListItemBinding.inflate(LayoutInflater.from(parent.context), parent, false)
                return ConversationViewHolder(binding)
            }
        }
    }

    @SuppressLint("ClickableViewAccessibility")
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {

        // Each branch reads the row at the given position and fills the fields that its view type
        // uses.
        when (holder) {
            is ConversationViewHolder -> {
                val conversation = currentList[position]
                holder.bind(conversation)
            }
            is ArchivedViewHolder -> {
                val conversation = currentList[position]
                holder.item.setArchivedCount(conversation.count)
            }
            is InboxZeroViewHolder -> {
                val conversation = currentList[position]
                holder.item.setArchivedCount(conversation.count)
                // The thread count is the size of the whole currentList, which also counts header,
                // filter, button and archived rows. For example, a list holding only an inbox-zero
                // row and a filter row gives 2.
                holder.item.setThreadCount(currentList.size)
            }
            is HeaderViewHolder -> {
                val conversation = currentList[position]
                holder.item.setThreadID(conversation.threadID)
            }
            is ChatFilterViewHolder -> {
                val chatListFilter = currentList[position]
                with(holder.item) {
                    // The mention button is made visible on every bind.
                    mentionButton.visibility = View.VISIBLE
                    // A recycled holder may still show the selection from another row, so all six
                    // buttons are cleared before exactly one is selected below.
                    setDisableChatFilters(this)
                    when(chatListFilter.chatFilterType) {
                        ChatFilterType.ALL -> {
                            allButton.isSelected = true
                        }
                        ChatFilterType.UNREAD -> {
                            unreadButton.isSelected = true
                        }
                        ChatFilterType.FAVORITES -> {
                            favoritesButton.isSelected = true
                        }
                        ChatFilterType.GROUP -> {
                            groupsButton.isSelected = true
                        }
                        ChatFilterType.PERSONAL -> {
                            personalButton.isSelected = true
                        }
                        ChatFilterType.MENTION -> {
                            mentionButton.isSelected = true
                        }
                    }
                }
            }
            is FavoriteButtonViewHolder -> {
                // do nothing
            }
        }
    }

    /**
     * Clears the selected state of all six filter buttons. onBindViewHolder calls it before
     * marking the active filter.
     */
    fun setDisableChatFilters(binding: V2RowConversationListChatFilterItemBinding) {
        with(binding) {
            allButton.isSelected = false
            unreadButton.isSelected = false
            favoritesButton.isSelected = false
            groupsButton.isSelected = false
            personalButton.isSelected = false
            mentionButton.isSelected = false
        }
    }

    // distributionType 3/4/5 = archived/inbox zero/header; threadID -103/-104 = chat filter/favorite button
    override fun getItemViewType(position: Int): Int {
        // The distributionType checks come before the threadID checks, so a row with
        // distributionType 3 and threadID -103 is treated as archived.
        return when {
            currentList[position].distributionType == 3 -> 1
            currentList[position].distributionType == 4 -> 2
            currentList[position].distributionType == 5 -> 3
            currentList[position].threadID == -103L -> 4
            currentList[position].threadID == -104L -> 5
            else -> 0
        }
    }

    /**
     * The archived and inbox-zero rows get the fixed ids -105 and -106. Every other row, including
     * the header, filter and favorite button rows, ends up with its own threadID. Two archived
     * rows in one list would share an id.
     */
    override fun getItemId(position: Int): Long {
        return when {
            currentList[position].distributionType == 3 -> -105L
            currentList[position].distributionType == 4 -> -106L
            currentList[position].distributionType == 5 -> currentList[position].threadID
            currentList[position].threadID == -103L -> -103L
            currentList[position].threadID == -104L -> -104L
            else -> currentList[position].threadID
        }
    }

    companion object {
        /**
         * Both checks are delegated to the model's own comparison methods. This means
         * ListAdapter's animations and rebinding depend on how ConversationListModel defines
         * identity and equal contents.
         */
        private val ConversationListAdapterDiffUtil = object : DiffUtil.ItemCallback<ConversationListModel>() {

            override fun areItemsTheSame(oldItem: ConversationListModel, newItem: ConversationListModel): Boolean = oldItem.areItemsTheSame(newItem)

            override fun areContentsTheSame(oldItem: ConversationListModel, newItem: ConversationListModel): Boolean = oldItem.areContentsTheSame(newItem)
        }
    }
}
