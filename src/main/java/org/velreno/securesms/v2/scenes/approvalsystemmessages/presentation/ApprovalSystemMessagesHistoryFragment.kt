/*
 * The history tab of the system messages screen: the messages this user approved or rejected,
 * with their status; a swipe refreshes the list from the server.
 */
package org.velreno.securesms.v2.scenes.approvalsystemmessages.presentation

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Toast
import androidx.core.view.isVisible
import androidx.fragment.app.Fragment
import androidx.fragment.app.viewModels
import androidx.recyclerview.widget.LinearLayoutManager
import org.velreno.securesms.databinding.FragmentApprovalSystemMessagesHistoryBinding
import org.velreno.securesms.v2.scenes.approvalsystemmessages.presentation.adapter.SystemMessagesHistoryAdapter

/**
 * Both tabs get the view model of the screen found by approvalMessagesHost, so they share one
 * state and one errorEvents stream.
 */
class ApprovalSystemMessagesHistoryFragment : Fragment() {

    private lateinit var binding: FragmentApprovalSystemMessagesHistoryBinding
    /**
     * The owner is resolved on first access, in onViewCreated. first throws if no
     * PendingApprovalSystemMessagesFragment is among the activity's fragments or their children.
     */
    private val viewModel: PendingApprovalSystemMessageViewModel by viewModels(ownerProducer = { approvalMessagesHost() })

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        binding = FragmentApprovalSystemMessagesHistoryBinding.inflate(inflater, container, false)
        // Lets LiveData bound in the layout follow the view's lifecycle rather than the
        // fragment's.
        binding.lifecycleOwner = viewLifecycleOwner
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val adapter = SystemMessagesHistoryAdapter()
        binding.systemMessagesHistoryRecyclerView.layoutManager = LinearLayoutManager(requireContext())
        binding.systemMessagesHistoryRecyclerView.adapter = adapter
        // The spinner the swipe starts is turned off only by the isHistoryRefreshing observer
        // below.
        binding.systemMessagesHistorySwipeRefresh.setOnRefreshListener { viewModel.refreshHistoryMessages() }

        viewModel.historyMessages.observe(viewLifecycleOwner) {
            adapter.submitList(it)
            // The empty text follows each submitted list, so it also shows after a refresh that
            // returns nothing.
            binding.systemMessagesHistoryEmptyText.isVisible = it.isEmpty()
        }
        viewModel.isHistoryRefreshing.observe(viewLifecycleOwner) { binding.systemMessagesHistorySwipeRefresh.isRefreshing = it }
        // errorEvents belongs to the shared view model and is observed by the pending tab too.
        viewModel.errorEvents.observe(viewLifecycleOwner) { Toast.makeText(requireContext(), it, Toast.LENGTH_SHORT).show() }
    }
}
