/*
 * The "add to groups" list of a recipient's info screen: the groups we administer that the
 * recipient is not in (at most 5 selected); the add button adds the recipient to the selected ones,
 * then the list closes and the info screen's common groups are read again.
 */
package org.velreno.securesms.v2.scenes.group_selection_list

import android.os.Bundle
import android.view.View
import android.widget.Toast
import androidx.fragment.app.activityViewModels
import androidx.fragment.app.viewModels
import org.msb.vatan.R
import org.velreno.securesms.RecipientPreferenceViewModel
import org.velreno.securesms.database.Address
import org.velreno.securesms.databinding.V2FragmentGroupSelectionListBinding
import org.velreno.securesms.recipients.Recipient
import org.velreno.securesms.v2.base.BaseFragment

/**
 * Hosts the group selection list and handles its row taps itself, and it is also the click
 * listener handed to the layout binding.
 */
class GroupSelectionListFragment : BaseFragment<V2FragmentGroupSelectionListBinding>(V2FragmentGroupSelectionListBinding::inflate),
    GroupSelectionClickListener {

    private val viewModel: GroupSelectionListViewModel by viewModels()
    /**
     * Scoped to the activity and shared with the recipient's info screen, so the close signal sent
     * here reaches that screen.
     */
    private val recipientPreferenceViewModel: RecipientPreferenceViewModel by activityViewModels()
    private lateinit var recipient: Recipient

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The "address" argument is required; without it the non-null assertion throws before the
        // view is set up.
        recipient = Recipient.from(requireContext(), Address.fromSerialized(requireArguments().getString("address")!!), false)

        // The layout's bindings need a lifecycle owner to follow the view model's LiveData.
        binding.lifecycleOwner = viewLifecycleOwner
        binding.setGroupSelectionListViewModel(viewModel)
        binding.setGroupSelectionClickListener(this)
        binding.v2GroupSelectionToolbar.setTitle(R.string.CommonGroupsAdapter_add_to_groups)
        binding.v2GroupSelectionToolbar.setNavigationIcon(R.drawable.ic_arrow_back_white_24dp)
        binding.v2GroupSelectionToolbar.setNavigationOnClickListener { parentFragmentManager.popBackStack() }
        // Adds the recipient to whatever selection the view model is holding at the moment of the
        // tap.
        binding.v2GroupSelectionAddGroupsButton.setOnClickListener { viewModel.addRecipientToSelectedGroups(recipient) }

        // A false value does nothing; only true closes the screen.
        viewModel.isAddFinished.observe(viewLifecycleOwner) { finished ->
            if (finished) {
                // The info screen is told before this fragment is popped.
                recipientPreferenceViewModel.closeGroupSelectionFragment()
                parentFragmentManager.popBackStack()
            }
        }
        // Only the two known codes get their own messages. Any other value, null included, is
        // shown as a network error, and every message names the recipient by its short form.
        viewModel.returnErrorMessageToView.observe(viewLifecycleOwner) { error ->
            val message = when (error) {
                "NUMBER_VALIDATION_ERROR" -> R.string.GroupSelectionListFragment_number_error
                "SIGNATURE_ERROR" -> R.string.GroupSelectionListFragment_signature_error
                else -> R.string.GroupSelectionListFragment_network_error
            }
            Toast.makeText(requireContext(), getString(message, recipient.toShortString()), Toast.LENGTH_LONG).show()
        }
        // Called after all observers are in place, so a quick result or error is not missed.
        viewModel.getGroups(recipient.address.serialize())
    }

    override fun onGroupSelectionItemClick(item: GroupSelectionListModel) {
        // A false return means the view model refused the selection, and nothing changes in the
        // list.
        if (!viewModel.selectItem(item)) {
            Toast.makeText(requireContext(), R.string.GroupSelectionListFragment_at_most_5_groups, Toast.LENGTH_SHORT).show()
        }
    }
}
