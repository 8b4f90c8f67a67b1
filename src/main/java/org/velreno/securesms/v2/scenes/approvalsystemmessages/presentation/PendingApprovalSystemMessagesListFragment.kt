/*
 * The pending tab of the system messages screen: the messages waiting for this user's approval,
 * each with approve and reject; a swipe refreshes the list from the server.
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
import org.velreno.securesms.databinding.FragmentPendingApprovalSystemMessagesListBinding
import org.velreno.securesms.v2.scenes.approvalsystemmessages.presentation.adapter.PendingApprovalSystemMessagesAdapter

class PendingApprovalSystemMessagesListFragment : Fragment() {

    private lateinit var binding: FragmentPendingApprovalSystemMessagesListBinding
    private val viewModel: PendingApprovalSystemMessageViewModel by viewModels(ownerProducer = { approvalMessagesHost() })

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        binding = FragmentPendingApprovalSystemMessagesListBinding.inflate(inflater, container, false)
        binding.lifecycleOwner = viewLifecycleOwner
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val adapter = PendingApprovalSystemMessagesAdapter(
            onApproveClick = { viewModel.approveMessage(it.id) },
            onRejectClick = { viewModel.rejectMessage(it.id) }
        )
        binding.pendingSystemMessagesRecyclerView.layoutManager = LinearLayoutManager(requireContext())
        binding.pendingSystemMessagesRecyclerView.adapter = adapter
        binding.pendingSystemMessagesSwipeRefresh.setOnRefreshListener { viewModel.refreshPendingMessages() }

        viewModel.pendingMessages.observe(viewLifecycleOwner) {
            adapter.submitList(it)
            binding.pendingSystemMessagesEmptyText.isVisible = it.isEmpty()
        }
        viewModel.isPendingRefreshing.observe(viewLifecycleOwner) { binding.pendingSystemMessagesSwipeRefresh.isRefreshing = it }
        viewModel.errorEvents.observe(viewLifecycleOwner) { Toast.makeText(requireContext(), it, Toast.LENGTH_SHORT).show() }
    }
}

/**
 * The system messages screen these tabs belong to: its pager hosts them in the activity, so the
 * screen is found in the navigation host that shows it, and the tabs share its view model.
 */
internal fun Fragment.approvalMessagesHost(): Fragment =
    requireActivity().supportFragmentManager.fragments
        .flatMap { listOf(it) + it.childFragmentManager.fragments }
        .first { it is PendingApprovalSystemMessagesFragment }
