/*
 * Shows search results for the text typed in the main activity's search bar and opens the
 * conversation behind a tapped result. The layout is bound to this fragment's view model and to
 * the fragment itself as its click listener. Each search bar change reaches the view model through
 * the activity-scoped view model. Conversation taps open directly. Contact and message taps go
 * through the view model, which sends a recipient and thread back over LiveData. All three routes
 * end in openConversation.
 */
package org.velreno.securesms.v2.scenes.search

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.activityViewModels
import androidx.fragment.app.viewModels
import org.velreno.securesms.conversation.ConversationActivity
import org.velreno.securesms.databinding.V2FragmentSearchBinding
import org.velreno.securesms.recipients.Recipient
import org.velreno.securesms.v2.base.BaseFragment
import org.velreno.securesms.v2.scenes.main.presentation.MainActivityViewModel

/**
 * The search screen of the main page: the conversations, contacts and messages that match the
 * search bar's text. The conversation list opens it once two characters are typed; a tap on a
 * result opens its conversation.
 */
class SearchFragment : BaseFragment<V2FragmentSearchBinding>(V2FragmentSearchBinding::inflate), SearchClickListener {

    /**
     * viewModels() gives this fragment its own instance, while activityViewModels() shares the
     * activity's instance, which holds the search bar text.
     */
    private val viewModel: SearchViewModel by viewModels()
    private val mainActivityViewModel: MainActivityViewModel by activityViewModels()

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View {
        // The base class is given the binding's inflate function, so binding is read only after
        // this call.
        super.onCreateView(inflater, container, savedInstanceState)
        // Without a lifecycle owner, LiveData used in the layout's bindings would not update the
        // views.
        binding.lifecycleOwner = viewLifecycleOwner
        binding.setSearchViewModel(viewModel)
        binding.setSearchClickListener(this)
        observeAllLiveData()
        return binding.root
    }

    private fun observeAllLiveData() {
        // Below two characters the activity goes back to the conversation list.
        mainActivityViewModel.searchBarText.observe(viewLifecycleOwner) { text ->
            if (text != null && text.length >= 2) viewModel.search(requireContext(), text)
        }

        // Contact results carry no message to scroll to, so -1 is passed as the starting position,
        // as for conversation taps.
        viewModel.returnContactItemToView.observe(viewLifecycleOwner) { (recipient, threadId) ->
            openConversation(recipient, threadId, -1)
        }

        // A message whose conversation recipient is null opens nothing; otherwise its position is
        // passed on as the starting position.
        viewModel.returnMessageItemToView.observe(viewLifecycleOwner) { (message, position) ->
            message.conversationRecipient?.let { openConversation(it, message.threadId, position) }
        }
    }

    override fun onThreadClick(item: ThreadResultModel) {
        item.conversationListModel.recipient?.let { openConversation(it, item.conversationListModel.threadID, -1) }
    }

    override fun onContactClick(item: ContactResultModel) {
        viewModel.openConversationViaContact(item.recipient)
    }

    override fun onMessageClick(item: MessageResultModel) {
        viewModel.openConversationViaMessage(item)
    }

    /**
     * The activity reads the recipient address, thread id and starting position from these extras;
     * "source" names this screen.
     */
    private fun openConversation(recipient: Recipient, threadId: Long, startingPosition: Int) {
        val intent = Intent(requireActivity(), ConversationActivity::class.java)
        intent.putExtra("address", recipient.address)
        intent.putExtra("source", "SearchFragment")
        intent.putExtra("thread_id", threadId)
        intent.putExtra("starting_position", startingPosition)
        startActivity(intent)
    }
}
