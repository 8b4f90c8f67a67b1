package org.velreno.securesms.v2.scenes.approvalsystemmessages.presentation

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.fragment.app.viewModels
import androidx.viewpager2.widget.ViewPager2
import org.msb.vatan.R
import org.velreno.securesms.databinding.FragmentPendingApprovalSystemMessagesBinding
import org.velreno.securesms.v2.base.PagerAdapter
import org.velreno.securesms.v2.scenes.main.presentation.MainActivity

class PendingApprovalSystemMessagesFragment : Fragment() {

    lateinit var binding:  FragmentPendingApprovalSystemMessagesBinding
    private val viewModel: PendingApprovalSystemMessageViewModel by viewModels()
    /**
     * Fires for both swipes and the label clicks' programmatic currentItem changes, so the switch
     * state and the data refresh stay tied to the visible page. Position 1 (History) maps to a
     * checked switch.
     */
    private val pageChangeCallback = object: ViewPager2.OnPageChangeCallback()  {
        override fun onPageSelected(position: Int) {
            super.onPageSelected(position)
            // Sync switch with viewpager
            binding.labeledSwitch.switchView.isChecked = position == 1
            // Trigger data reload
            refreshTab(position)
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View {
        // Inflate the layout for this fragment
        binding = FragmentPendingApprovalSystemMessagesBinding.inflate(layoutInflater, container,false)
        binding.lifecycleOwner = viewLifecycleOwner
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        setupViewPager()
        setupSwitch()
    }

    /**
     * The host must be MainActivity; the casts here and in onPause throw otherwise.
     */
    override fun onResume() {
        super.onResume()
        refreshCurrentTab()

        // Change the title of MainActivity
        (requireContext() as MainActivity).setToolbarTitleForFragment(getString(R.string.preferences__pending_system_messages), true)
    }

    override fun onPause() {
        super.onPause()
        // Reset the title

        (requireContext() as MainActivity).setToolbarTitleForFragment(null,false)
    }

    override fun onDestroyView() {

        // The callback is a fragment field that outlives the view and touches binding.
        // Unregistering stops it from using a destroyed view, and stops a recreated view from
        // getting a second registration.
        binding.pendingSystemMessagesViewPager.unregisterOnPageChangeCallback(pageChangeCallback)
        super.onDestroyView()
    }

    private fun setupViewPager() {
        val tabs = listOf(
            PendingApprovalSystemMessagesListFragment(),
            ApprovalSystemMessagesHistoryFragment()
        )

        // Disabling swipe action, removing this code will enable swipe action on view pager.
        binding.pendingSystemMessagesViewPager.isUserInputEnabled =false
        // Set Adapter
        binding.pendingSystemMessagesViewPager.adapter = PagerAdapter(requireActivity(), tabs)
        // Set before the callback is registered so this assignment does not trigger a refresh;
        // onResume does the first load.
        binding.pendingSystemMessagesViewPager.currentItem = 0
        binding.pendingSystemMessagesViewPager.registerOnPageChangeCallback(pageChangeCallback)
    }

    fun setupSwitch() {
        // Clicking on Pending Label
        binding.labeledSwitch.tvPending.setOnClickListener {
            // Open Pending Tab
            binding.pendingSystemMessagesViewPager.currentItem = 0
        }

        // Clicking on History Label
        binding.labeledSwitch.tvHistory.setOnClickListener {
            // Open History Tab
            binding.pendingSystemMessagesViewPager.currentItem = 1
        }


    }

    /**
     * Refresh the current tab. This will be called from onResume
     */
    fun refreshCurrentTab() {
        refreshTab(binding.pendingSystemMessagesViewPager.currentItem)
    }

    /**
     * Refresh the tab at specific position. This is called from view pager on tab change
     */
    fun refreshTab(position: Int) {
        // Positions other than 0 and 1 are ignored.
        when (position) {
            0 -> viewModel.refreshPendingMessages() // Pending Tab
            1 -> viewModel.refreshHistoryMessages() // History Tab
        }
    }

    companion object

}
