/*
 * Shows the archived conversations, opens one on tap and runs a contextual action mode for
 * multi-select with select all, delete or leave, unarchive with undo, and info. The fragment
 * switches the view model into archived mode, then binds it and registers itself as the layout's
 * item click listener, so item taps come back here. Selection state lives in the view model. The
 * actionMode field being non-null is what marks selection mode, and each change to the selection
 * recomputes the mode title and whether the delete and info items are visible. App-wide database
 * reload signals and the tracked scroll position decide when the list reloads or scrolls.
 */
package org.velreno.securesms.v2.scenes.conversation_list.presentation

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.view.ActionMode
import androidx.core.content.ContextCompat
import androidx.fragment.app.viewModels
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.SimpleItemAnimator
import com.google.android.material.snackbar.Snackbar
import org.msb.vatan.R
import org.velreno.securesms.components.AppProgressDialog
import org.velreno.securesms.conversation.ConversationActivity
import org.velreno.securesms.conversation.ConversationInfoActivity
import org.velreno.securesms.databinding.V2FragmentConversationListBinding
import org.velreno.securesms.dependencies.ApplicationDependencies
import org.velreno.securesms.util.StatusBarUtil
import org.velreno.securesms.util.views.gone
import org.velreno.securesms.v2.base.BaseFragment
import org.velreno.securesms.v2.scenes.conversation_list.data.ConversationListModel
import org.velreno.securesms.v2.scenes.conversation_list.presentation.adapter.ConversationListItemClickListener
import org.velreno.securesms.v2.scenes.main.presentation.MainActivity

/**
 * Implements both the item click callbacks and the action mode callback, so long clicks, taps and
 * menu actions all route through this one object.
 */
class ConversationListArchivedFragment : BaseFragment<V2FragmentConversationListBinding>(V2FragmentConversationListBinding::inflate), ConversationListItemClickListener, ActionMode.Callback {

    /**
     * Scoped to this fragment, so its selection and its archived flag are not shared with other
     * fragments.
     */
    private val viewModel : ConversationListViewModel by viewModels()
    /**
     * Non-null only while selection mode is open; onDestroyActionMode resets it to null, which
     * makes taps open conversations again.
     */
    var actionMode : ActionMode? = null
    /**
     * Kept up to date by the scroll listener; 0 means the user is at the top of the list.
     */
    var recyclerViewFirstVisibleItemPosition: Int = 0

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        super.onCreateView(inflater, container, savedInstanceState)

        // Set before the view model is given to the binding and before any observer is registered,
        // so the first bind and later loads see archived mode.
        viewModel.archived.value = true

        binding.lifecycleOwner = this
        binding.conversationListViewModel = viewModel
        binding.conversationListItemClickListener = this
        // Dismissing the permissions reminder makes the view model recompute its reminders.
        binding.conversationsListPermissionsReminder.setOnDismissListener {
            viewModel.updateReminders(requireContext())
        }
        // The archived list offers no way to start a new conversation, so the button is hidden.
        binding.newConversationFab.gone()
        (binding.conversationsListRecyclerView.itemAnimator as SimpleItemAnimator).supportsChangeAnimations = false

        observeAllLiveData()
        recyclerViewScrollListener()
        return binding.root
    }

    private fun observeAllLiveData() {
        // The list only scrolls on an update when the user was already at the top. A user who has
        // scrolled down keeps their place.
        viewModel.returnMessageToView.observe(viewLifecycleOwner) { returnMessageToView ->
            if ((returnMessageToView == "CONVERSATIONS_UPDATED") && (recyclerViewFirstVisibleItemPosition == 0)) {
                binding.conversationsListRecyclerView.smoothScrollToPosition(-100)
                recyclerViewFirstVisibleItemPosition = 0
            }
        }
        // Any true value from the app-wide database observer reloads the list through the view
        // model; false values are ignored.
        ApplicationDependencies.getDatabaseObserver().reloadConversationList.observe(viewLifecycleOwner) { haveToReload ->
            if (haveToReload) viewModel.loadConversationList(true, 15)
        }
    }

    //////////////////////////////////////////////////////////////////////////// Recycler View Scroll Listener
    fun recyclerViewScrollListener() {
        // Records the first fully visible item on every scroll, for the update check in
        // observeAllLiveData.
        binding.conversationsListRecyclerView.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                super.onScrolled(recyclerView, dx, dy)
                val layoutManager = recyclerView.layoutManager as LinearLayoutManager?
                if ((layoutManager == null) || (recyclerView.adapter == null)) return

                var findFirstCompletelyVisibleItemPosition = layoutManager.findFirstCompletelyVisibleItemPosition()
                // NO_POSITION (-1) comes back when no item is fully visible, for example with an
                // empty list or one item taller than the screen. It is treated as being at the
                // top.
                if (findFirstCompletelyVisibleItemPosition == RecyclerView.NO_POSITION) findFirstCompletelyVisibleItemPosition = 0
                recyclerViewFirstVisibleItemPosition = findFirstCompletelyVisibleItemPosition
            }
        })
    }

    //////////////////////////////////////////////////////////////////////////// Conversation List Item Click Listener
    override fun conversationListChatFilterItemClick(conversationListItem: ConversationListModel) {
    }

    /**
     * An open mode is finished first, and onDestroyActionMode clears every selection. A long click
     * therefore always starts a new selection that holds only this item.
     */
    override fun conversationListItemLongClick(conversationListItem: ConversationListModel) {
        if (actionMode != null) actionMode?.finish()
        activity?.let {
            StatusBarUtil.changeStatusBarColorForActionModeOn(it)
            // startSupportActionMode calls onCreateActionMode, which sets the title to 1, so the
            // title is not set again below.
            actionMode = (it as AppCompatActivity).startSupportActionMode(this)
        }

        // Runs even when activity is null. In that case actionMode stays null and the menu is not
        // updated.
        viewModel.selectItem(conversationListItem)

        actionMode?.let {
            val selectedItems = viewModel.getSelectedItems()
            it.menu.findItem(R.id.conversation_list_archived_action_mode_delete_menu_item).isVisible = getActionMenuItemVisibilityByDelete(selectedItems)
            it.menu.findItem(R.id.conversation_list_archived_action_mode_info_menu_item).isVisible = getActionMenuItemVisibilityByConversationInfo(selectedItems)
        }
    }

    /**
     * Outside selection mode a tap opens the conversation. If the item has no recipient, nothing
     * is started.
     */
    override fun conversationListItemShortClick(conversationListItem: ConversationListModel) {
        if (actionMode == null) {
            val intent = Intent(requireActivity(), ConversationActivity::class.java)
            conversationListItem.recipient?.let { recipient ->
                intent.putExtra("address", recipient.address)
                intent.putExtra("source", "ConversationListArchivedFragment")
                intent.putExtra("thread_id", conversationListItem.threadID)
                intent.putExtra("unread_message_count", conversationListItem.unreadCount)
                intent.putExtra("distribution_type", conversationListItem.distributionType)
                intent.putExtra("timing", System.currentTimeMillis())
                intent.putExtra("last_seen", conversationListItem.lastSeen)
                intent.putExtra("is_playing_audio", false)
                intent.putExtra("starting_position", -1)

                startActivity(intent)
            }
            return
        }

        // In selection mode a tap changes the selection instead. If that leaves nothing selected,
        // the mode is ended.
        viewModel.selectItem(conversationListItem)
        val selectedItems = viewModel.getSelectedItems()
        if (selectedItems.isEmpty()) {
            actionMode?.finish()
            return
        }

        actionMode?.let {
            it.menu.findItem(R.id.conversation_list_archived_action_mode_delete_menu_item).isVisible = getActionMenuItemVisibilityByDelete(selectedItems)
            it.menu.findItem(R.id.conversation_list_archived_action_mode_info_menu_item).isVisible = getActionMenuItemVisibilityByConversationInfo(selectedItems)
            it.title = selectedItems.size.toString()
        }
    }

    override fun conversationListArchivedItemClick(conversationListItem: ConversationListModel) {}
    override fun conversationListFavoriteButtonItemClick(conversationListItem: ConversationListModel) {}

    /**
     * Delete is shown for a single item. For several items, every item with a recipient must match
     * the first item's group flag, and there may be at most five groups. Example: three one-to-one
     * chats plus one group returns false at the group; six groups return false at the sixth. Items
     * without a recipient are skipped, and a first item without a recipient counts as non-group.
     */
    fun getActionMenuItemVisibilityByDelete(list: List<ConversationListModel>): Boolean {
        if (list.isEmpty()) return false

        var count = 0
        if (list.size == 1) return true

        var inComing = false
        list[0].recipient?.let {
            inComing = it.isGroupRecipient
        }
        for (item in list) {
            item.recipient?.let {
                // The count is raised before the check, so the sixth group makes count 6 and hides
                // delete.
                if (it.isGroupRecipient) count++
                if (((inComing == false) && (it.isGroupRecipient == true)) || ((inComing == true) && (it.isGroupRecipient == false)) || (count > 5)) return false
            }
        }
        return true
    }

    /**
     * Info is shown only for exactly one item that is not a group. A group anywhere returns false
     * early, while items without a recipient pass.
     */
    fun getActionMenuItemVisibilityByConversationInfo(list: List<ConversationListModel>): Boolean {
        if (list.isEmpty()) return false

        list.forEach {
            it.recipient?.let {
                if (it.isGroupRecipient) return false
            }
        }
        return list.size == 1
    }

    //////////////////////////////////////////////////////////////////////////// Action Mode Callback
    override fun onCreateActionMode(mode: ActionMode?, menu: Menu): Boolean {
        // The mode always opens from a long click on one item, so the starting count is 1.
        requireActivity().menuInflater.inflate(R.menu.v2_conversation_list_archived_action_mode_menu, menu)
        if (mode != null) {
            mode.title = 1.toString()
        }
        return true
    }

    override fun onPrepareActionMode(mode: ActionMode?, menu: Menu): Boolean {
        // False means the menu was not changed here. Item visibility is set directly by the click
        // handlers instead.
        return false
    }

    override fun onActionItemClicked(mode: ActionMode?, item: MenuItem?): Boolean {
        // Unknown ids return false, so the click is not consumed.
        return when(item?.itemId) {
            R.id.conversation_list_archived_action_mode_select_all_menu_item -> { selectAllThreadsActionMenuItemClick(); true}
            R.id.conversation_list_archived_action_mode_delete_menu_item -> { deleteSelectedThreadsActionMenuItemClick(); true}
            R.id.conversation_list_archived_action_mode_un_archive_menu_item -> { unarchiveSelectedThreadsActionMenuItemClick(); true}
            R.id.conversation_list_archived_action_mode_info_menu_item -> { conversationInfoActionMenuItemClick(); true}
            else -> false
        }
    }

    /**
     * Runs whenever the mode ends, whether from the finish() calls in this fragment or from the
     * user closing it. It clears the selection, restores the status bar colour and nulls the
     * field.
     */
    override fun onDestroyActionMode(mode: ActionMode?) {
        viewModel.unselectAllItems()
        activity?.let { StatusBarUtil.setDefaultStatusBarColor(it) }
        actionMode = null
    }

    override fun onPause() {
        super.onPause()
        (requireContext() as MainActivity).setToolbarTitleForFragment(null, false)
    }

    override fun onResume() {
        // Shows the archived title while this fragment is in front; onPause clears it again.
        super.onResume()
        (requireContext() as MainActivity).setToolbarTitleForFragment(getString(R.string.AndroidManifest_archived_conversations), true)
    }

    /**
     * After selecting everything, the title and the delete and info visibility are recomputed for
     * the full list.
     */
    private fun selectAllThreadsActionMenuItemClick() {
        viewModel.selectAllItems()
        val selectedItems = viewModel.getSelectedItems()
        actionMode?.let {
            it.title = selectedItems.size.toString()
            it.menu.findItem(R.id.conversation_list_archived_action_mode_delete_menu_item).isVisible = getActionMenuItemVisibilityByDelete(selectedItems)
            it.menu.findItem(R.id.conversation_list_archived_action_mode_info_menu_item).isVisible = getActionMenuItemVisibilityByConversationInfo(selectedItems)
        }
    }

    /**
     * Needs at least one selected item, because of selectedItems[0]. This holds because the delete
     * item is hidden when the selection is empty.
     */
    private fun deleteSelectedThreadsActionMenuItemClick() {
        val selectedItems = viewModel.getSelectedItems()
        // The first item's group flag decides the kind of dialog. The delete visibility rule makes
        // a mixed selection of groups and chats unreachable.
        val inComing = selectedItems[0].recipient?.isGroupRecipient ?: false
        // The selection is read before the dialog opens. The button handlers finish the mode,
        // which clears the view model's selection, so they work on this earlier list.
        val isPossessFavorite = viewModel.haveSelectedItemsFavoriteMessage(selectedItems)

        val builder = AlertDialog.Builder(requireContext())
        builder.setIconAttribute(R.attr.dialog_alert_icon)
        builder.setTitle(requireActivity().resources.getQuantityString(R.plurals.ConversationListFragment_delete_selected_conversations, selectedItems.size, selectedItems.size))
        builder.setMessage(requireActivity().resources.getQuantityString(R.plurals.ConversationListFragment_this_will_permanently_delete_all_n_selected_conversations, selectedItems.size, selectedItems.size))
        builder.setCancelable(true)

        // A single progress dialog is created up front and handed to whichever delete path the
        // user picks.
        val dialog = AppProgressDialog(requireActivity(), requireActivity().getString(R.string.ConversationListFragment_deleting_selected_conversations))
        // Non-group selection: a single Delete button.
        if (inComing == false) {
            builder.setPositiveButton(R.string.delete) { dialogInterface, _ ->
                actionMode?.finish()
                dialogInterface.cancel()

                // If any selected item holds a favorite message, a second yes or no prompt decides
                // the flags passed to the view model.
                if (isPossessFavorite) {
                    val favoriteBuilder = AlertDialog.Builder(requireContext())
                    favoriteBuilder.setIconAttribute(R.attr.dialog_info_icon)
                    favoriteBuilder.setTitle(getString(R.string.ConversationListActivity_permission_approval_do_not_delete_favorite))
                    favoriteBuilder.setCancelable(true)
                    favoriteBuilder.setPositiveButton(R.string.yes) { dI, _ ->
                        dI.cancel()
                        viewModel.deleteSelectedItemsFromDb(selectedItems, false, true, true, dialog)
                    }
                    favoriteBuilder.setNegativeButton(R.string.no) { dI, _ ->
                        dI.cancel()
                        viewModel.deleteSelectedItemsFromDb(selectedItems, false, true, false, dialog, false)
                    }
                    favoriteBuilder.show()
                    // Returns so that the plain delete below does not also run after the favorite
                    // prompt.
                    return@setPositiveButton
                }

                viewModel.deleteSelectedItemsFromDb(selectedItems, false, false, false, dialog, false)
            }
        }
        else  {
            // Group selection: Clear messages follows the same favorite logic, and a neutral
            // button offers leaving as well.
            builder.setPositiveButton(R.string.StorageManagementDetailsActivity_clear_messages) { dialogInterface, _ ->
                actionMode?.finish()
                dialogInterface.cancel()

                if (isPossessFavorite) {
                    val favoriteBuilder = AlertDialog.Builder(requireContext())
                    favoriteBuilder.setIconAttribute(R.attr.dialog_info_icon)
                    favoriteBuilder.setTitle(getString(R.string.ConversationListActivity_permission_approval_do_not_delete_favorite))
                    favoriteBuilder.setCancelable(true)
                    favoriteBuilder.setPositiveButton(R.string.yes) { dI, _ ->
                        dI.cancel()
                        viewModel.deleteSelectedItemsFromDb(selectedItems, false, true, true, dialog, false)
                    }
                    favoriteBuilder.setNegativeButton(R.string.no) { dI, _ ->
                        dI.cancel()
                        viewModel.deleteSelectedItemsFromDb(selectedItems, false, true, false, dialog, false)
                    }
                    favoriteBuilder.show()
                    return@setPositiveButton
                }
                viewModel.deleteSelectedItemsFromDb(selectedItems, false, false, false, dialog, false)
            }

            // Leaving asks for confirmation first. It is the only path that passes true as the
            // first flag.
            builder.setNeutralButton(R.string.ConversationListFragment_leave_group_and_deleted_selected_conversations) { dialogInterface, _ ->
                actionMode?.finish()
                dialogInterface.cancel()

                val leaveBuilder = AlertDialog.Builder(requireContext())
                leaveBuilder.setIconAttribute(R.attr.dialog_info_icon)
                selectedItems.firstOrNull()?.recipient?.let {
                    // The first item decides the title; a null isChannel counts as a group.
                    if (it.isChannel ?: false) leaveBuilder.setTitle(getString(R.string.ConversationActivity_leave_channel)) else leaveBuilder.setTitle(getString(R.string.ConversationActivity_leave_group))
                    leaveBuilder.setMessage(resources.getQuantityString(R.plurals.ConversationActivity_are_you_sure_you_want_to_leave_this_group, selectedItems.size))
                    leaveBuilder.setCancelable(true)
                    leaveBuilder.setPositiveButton(R.string.yes) { dI, _ ->
                        dI.cancel()
                        viewModel.deleteSelectedItemsFromDb(selectedItems, true, false, false, dialog, false)
                    }
                    leaveBuilder.setNegativeButton(R.string.no) { dI, _ ->
                       dI.cancel()
                    }
                    leaveBuilder.show()
                    return@setNeutralButton
                }
                // Reached only when the first item has no recipient, so no leave prompt can be
                // built.
                Toast.makeText(requireContext(), R.string.ConversationActivity_invalid_recipient, Toast.LENGTH_SHORT).show()
            }
        }

        // Cancel only closes the dialog and leaves the selection and the action mode as they are.
        builder.setNegativeButton(android.R.string.cancel) { dialogInterface, _ ->
            dialogInterface.cancel()
        }

        builder.show()
    }

    /**
     * The dismiss listener is attached before the view model is called, so dismissing the dialog
     * ends the mode and shows the undo snackbar.
     */
    fun unarchiveSelectedThreadsActionMenuItemClick() {
        val selectedItems = viewModel.getSelectedItems()
        val unarchiveConversationString = resources.getQuantityString(R.plurals.ConversationListFragment_moved_conversations_to_inbox, selectedItems.size, selectedItems.size)

        val dialog  = AppProgressDialog(requireActivity(), null)
        dialog.show()
        dialog.setOnDismissListener {
            actionMode?.finish()
            Snackbar.make(requireView(), unarchiveConversationString, Snackbar.LENGTH_LONG).setAction(getString(R.string.ConversationListFragment_undo)) {
                // Undo archives the same captured items again and reuses the same progress dialog.
                viewModel.archiveUnarchiveSelectedItems(selectedItems, true, dialog)
            }.setActionTextColor(ContextCompat.getColor(requireContext(), R.color.amber_500)).show()
        }

        viewModel.archiveUnarchiveSelectedItems(selectedItems, false, dialog)
    }

    /**
     * Info is only visible for a single non-group item, so the first item is the whole selection.
     * The mode is finished in every case.
     */
    fun conversationInfoActionMenuItemClick() {
        val selectedItems = viewModel.getSelectedItems()
        if (selectedItems.isNotEmpty()) {
            val recipient = selectedItems[0].recipient
            recipient?.let {
                val intent = Intent(requireActivity(), ConversationInfoActivity::class.java)
                intent.putExtra("address", recipient.address)
                startActivity(intent)
            }
        }
        if (actionMode != null) actionMode?.finish()
    }

    companion object
}
