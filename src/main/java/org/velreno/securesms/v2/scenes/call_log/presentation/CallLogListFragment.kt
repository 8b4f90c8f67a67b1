/*
 * Shows the call log as a list with an All/Missed switch, a search driven by the shared main
 * activity view model, and a contextual action mode for selecting and deleting entries. A reload
 * signal from the database observer makes the view model load the list again; when loading
 * finishes, the list jumps back to the top only if it was at the top before. Selection lives in
 * the view model, while a non-null actionMode marks selection mode for the adapter through
 * isInSelectionMode. Call buttons start voice, video or group calls, or join an existing call.
 */
package org.velreno.securesms.v2.scenes.call_log.presentation

import android.app.ProgressDialog
import android.content.DialogInterface
import android.os.Bundle
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.view.animation.AlphaAnimation
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.view.ActionMode
import androidx.appcompat.view.menu.MenuBuilder
import androidx.appcompat.widget.SwitchCompat
import androidx.core.view.MenuProvider
import androidx.fragment.app.FragmentActivity
import androidx.fragment.app.activityViewModels
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope
import androidx.navigation.fragment.findNavController
import androidx.recyclerview.widget.LinearLayoutManager
import kotlinx.coroutines.launch
import org.msb.vatan.R
import org.velreno.securesms.databinding.V2FragmentCallLogListBinding
import org.velreno.securesms.dependencies.ApplicationDependencies
import org.velreno.securesms.logging.Log
import org.velreno.securesms.notifications.NotificationCallMissedBuilder
import org.velreno.securesms.ptt.presentation.call.PTTCurrentRoom
import org.velreno.securesms.recipients.Recipient
import org.velreno.securesms.util.CommunicationActions
import org.velreno.securesms.util.StatusBarUtil
import org.velreno.securesms.util.views.gone
import org.velreno.securesms.v2.base.BaseFragment
import org.velreno.securesms.v2.common.scroller.UlakSmoothScroller
import org.velreno.securesms.v2.extensions.showInfoDialog
import org.velreno.securesms.v2.scenes.call_log.data.CallLogListModel
import org.velreno.securesms.v2.scenes.call_log.data.JoinCallModel
import org.velreno.securesms.v2.scenes.call_log.presentation.adapter.CallLogListItemClickListener
import org.velreno.securesms.v2.scenes.main.presentation.MainActivityViewModel

class CallLogListFragment: BaseFragment<V2FragmentCallLogListBinding>(V2FragmentCallLogListBinding::inflate), CallLogListItemClickListener, ActionMode.Callback {

    /**
     * Scoped to the main navigation graph, so other fragments in that graph share this instance;
     * the detail screen can read selectedCallLog this way. It is resolved lazily, on first use,
     * because findNavController only works once the fragment sits in a nav host.
     */
    val viewModel: CallLogListViewModel by lazy { ViewModelProvider(findNavController().getViewModelStoreOwner(R.id.main_activity_navigation_graph)).get(
        CallLogListViewModel::class.java) }
    private val mainActivityViewModel: MainActivityViewModel by activityViewModels()

    /**
     * Non-null exactly while the contextual action bar is shown; onDestroyActionMode sets it back
     * to null.
     */
    var actionMode: ActionMode? = null
    var switchView : SwitchCompat? = null

    /**
     * Set to true right after this fragment scrolls to position 0, and cleared on the next reload,
     * so the top position is measured again only on the reload that follows such a scroll.
     */
    var isRecyclerviewScrolledToTop = false
    /**
     * Starts true so the first finished load scrolls to the top. Once it turns false, it stays
     * false, because no further scroll sets isRecyclerviewScrolledToTop again.
     */
    var isRecyclerviewOnTop = true

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        super.onCreateView(inflater, container, savedInstanceState)

        // The layout reads the view model and the click listener through data binding; the
        // lifecycle owner lets LiveData bound in the layout refresh the views.
        with(binding) {
            lifecycleOwner = this@CallLogListFragment
            callLogListViewModel = viewModel
            callLogListItemClickListener = this@CallLogListFragment
        }
        setLabeledSwitchViewClickListener()
        setFabClickListener()
        observeAllLiveData()

        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // Registered with the view lifecycle and RESUMED state, so the items exist only while the
        // fragment is resumed and are removed with its view.
        requireActivity().addMenuProvider(object : MenuProvider {
            override fun onCreateMenu(menu: Menu, menuInflater: MenuInflater) {
                menuInflater.inflate(R.menu.v2_call_log_menu, menu)
                // Makes the menu show its item icons through the hidden MenuBuilder API
                try {
                    val m = MenuBuilder::class.java.getDeclaredMethod("setOptionalIconsVisible",java.lang.Boolean.TYPE)
                    m.isAccessible = true
                    m.invoke(menu, true)
                } catch (e: Exception) {
                    // If the reflective call fails, the error is only logged and the menu still
                    // works, just without icons.
                    Log.w(TAG, e)
                }
            }

            override fun onMenuItemSelected(item: MenuItem): Boolean {
                when(item.itemId) {
                    R.id.call_log_delete_all_call_log_menu_item -> {
                        deleteAllCallLogsMenuItemClick()
                        return true
                    }
                    R.id.call_log_search_menu_item -> {
                        // This item does not search by itself. It raises the flag that the
                        // showSearchBar observer below turns into hiding the FAB, and typed text
                        // comes back through searchBarText.
                        mainActivityViewModel.showSearchBar.value = true
                        return true
                    }
                }
                return false
            }
        }, viewLifecycleOwner, Lifecycle.State.RESUMED)
    }

    override fun onResume() {
        super.onResume()
        // Opening or returning to the list clears missed-call notifications and the calls badge.
        handleDismissCallCount()
        // Brings the label colors back in line with the switch state, which is true when the
        // missed tab is shown.
        setLabeledSwitchTextColor(switchView?.isChecked == true)
    }

    private fun observeAllLiveData() {
        ApplicationDependencies.getDatabaseObserver().reloadCallLogList.observe(viewLifecycleOwner) {
            if(it == true) {
                val linearLayoutManager = binding.callLogListRecyclerView.layoutManager as LinearLayoutManager
                // Example: the reload arrives after an automatic scroll and the first visible item
                // is 3. Then isRecyclerviewOnTop becomes false, and the coming load does not pull
                // the user back to the top.
                if(isRecyclerviewScrolledToTop) {
                    // An empty list, or a list that cannot scroll and so fits on screen, counts as being on top.
                    isRecyclerviewOnTop = linearLayoutManager.findFirstVisibleItemPosition() <= 0 || !linearLayoutManager.canScrollVertically()
                }
                isRecyclerviewScrolledToTop = false
                viewModel.loadCallLogList()
            }
        }
        // The scroll happens only when the load ends with true and the list was at the top when
        // the reload arrived.
        viewModel.loadCallLogListFinished.observe(viewLifecycleOwner) { isLoadFinished ->
            lifecycleScope.launch {
                if (isLoadFinished == true && isRecyclerviewOnTop) {
                    binding.callLogListRecyclerView.scrollToPosition(0)
                    isRecyclerviewScrolledToTop = true
                }
            }
        }
        mainActivityViewModel.searchBarText.observe(viewLifecycleOwner) {
            // Null text is ignored. The text is kept in the view model so later list refreshes can
            // reuse the last query.
            it?.let { newText ->
                viewModel.lastSearchText = newText
                viewModel.searchInCallLogList(viewModel.lastSearchText)
            }
        }
        // Any emitted value, true or false, ends selection mode.
        mainActivityViewModel.disableActionMode.observe(viewLifecycleOwner) {
            actionMode?.finish()
        }
        mainActivityViewModel.scrollToTop.observe(viewLifecycleOwner) {
            if(it == true) {
                val ulakSmoothScroller = UlakSmoothScroller(requireContext())
                ulakSmoothScroller.targetPosition = 0
                binding.callLogListRecyclerView.layoutManager?.startSmoothScroll(ulakSmoothScroller)
                // Resetting to false makes this a one-shot request; the false emission that
                // follows is skipped by the check above.
                mainActivityViewModel.setScrollToTop(false)
            }
        }
        // The new-call button is hidden while the search bar is open and shown again when it
        // closes.
        mainActivityViewModel.showSearchBar.observe(viewLifecycleOwner) {
            if(it == true) {
                with(binding.newCallFab) { gone() }
            } else {
                with(binding.newCallFab) { show() }
            }
        }
    }

    fun setLabeledSwitchViewClickListener() {
        // Every access is null-safe, so if the labeled switch is absent, the tabs simply do
        // nothing.
        switchView = binding.labeledSwitch?.switchView
        binding.labeledSwitch?.allTextView?.setOnClickListener { labeledSwitchAllClick() }
        binding.labeledSwitch?.missedTextView?.setOnClickListener { labeledSwitchMissedClick() }
    }

    /**
     * Acts only when the missed tab is shown (switch checked); tapping All while All is already
     * active does nothing. Any selection is ended first.
     */
    fun labeledSwitchAllClick() {
        actionMode?.finish()
        if(switchView?.isChecked == true) {
            lifecycleScope.launch {
                viewModel.setCallLogTab(isMissedCalls = false, isFinished = true)
                switchView?.isChecked = false
                setLabeledSwitchTextColor(false)
            }
        }
    }

    /**
     * Mirror of labeledSwitchAllClick: acts only when the All tab is shown.
     */
    fun labeledSwitchMissedClick() {
        actionMode?.finish()
        if(switchView?.isChecked == false) {
            lifecycleScope.launch {
                viewModel.setCallLogTab(isMissedCalls = true, isFinished = true)
                switchView?.isChecked = true
                setLabeledSwitchTextColor(true)
            }
        }
    }

    fun setLabeledSwitchTextColor(isMissedCallSelected : Boolean) {
        // The active side gets the selected color. For example, with the missed tab chosen, Missed
        // uses labeled_switch_selected_text_color and All uses labeled_switch_text_color.
        val allTextViewColor = if(isMissedCallSelected) R.color.labeled_switch_text_color else R.color.labeled_switch_selected_text_color
        val missedTextViewColor = if(isMissedCallSelected) R.color.labeled_switch_selected_text_color else R.color.labeled_switch_text_color
        binding.labeledSwitch?.allTextView?.setTextColor(resources.getColor(allTextViewColor))
        binding.labeledSwitch?.missedTextView?.setTextColor(resources.getColor(missedTextViewColor))
    }

    override fun isInSelectionMode(): Boolean {
        return actionMode != null
    }

    /**
     * Outside selection mode a short click does nothing here. Inside it, the item's selection is
     * updated, the action mode is ended when nothing remains selected, and otherwise the title
     * shows the count.
     */
    override fun callLogListItemShortClick(callLogListItem: CallLogListModel) {
        if (actionMode != null) {
            viewModel.selectItem(callLogListItem)
            val selectedItems = viewModel.selectedItems
            if (selectedItems.isEmpty()) {
                actionMode!!.finish()
                return
            } else if (selectedItems.size > 1) {
                actionMode!!.title = selectedItems.size.toString()
                return
            }
            actionMode!!.title = selectedItems.size.toString()
            return
        }
    }

    override fun callLogListItemInfoClick(callLogListItem: CallLogListModel) {
        try {
            // The item is stored in the graph-scoped view model for the detail screen to read.
            // Navigation happens only from the list destination, so a second quick tap is not
            // navigated from the wrong destination; any exception is swallowed.
            viewModel.selectedCallLog.value = callLogListItem
            if(findNavController().currentDestination?.id == R.id.nav_call_log_list) {
                findNavController().navigate(R.id.action_callLogListFragment_to_callLogDetailFragment)
            }

        } catch (e: Exception) { }
    }

    override fun callLogListItemLongClick(callLogListItem: CallLogListModel) {
        // Finishing an existing mode runs onDestroyActionMode, which clears the selection. The new
        // mode then starts with only the long-pressed item selected, matching the title "1" set in
        // onCreateActionMode.
        if (actionMode != null) {
            actionMode!!.finish()
        }

        activity?.let {
            StatusBarUtil.changeStatusBarColorForActionModeOn(it)
            actionMode = (it as AppCompatActivity).startSupportActionMode(this)
        }
        viewModel.selectItem(callLogListItem)
    }

    fun selectAllThreadsActionMenuItemClick() {
        viewModel.selectAllItems()
        val size = viewModel.selectedItems.size
        if (actionMode != null) {
            actionMode!!.title = size.toString()
        }
    }

    fun deleteSelectedThreadsActionMenuItemClick() {
        // The list is read while the dialog is built, before finish() inside the positive button
        // calls unselectAllItems through onDestroyActionMode.
        val selectedItems = viewModel.selectedItems
        AlertDialog.Builder(requireContext()).setIconAttribute(R.attr.dialog_alert_icon)
            .setTitle(requireActivity().resources.getString(R.string.Call_log_detail_fragment__delete_call_dialog_title))
            .setMessage(requireActivity().resources.getString(R.string.Call_log_detail_fragment__delete_call_dialog_body))
            .setCancelable(true).setPositiveButton(R.string.delete) { dialog, _ ->
                if (actionMode != null) {
                    actionMode!!.finish()
                }
                dialog.cancel()
                // An indeterminate progress dialog that cannot be cancelled; it is handed to the
                // view model together with the items to delete.
                val progressDialog = ProgressDialog.show(
                    requireActivity(),
                    requireActivity().getString(R.string.ConversationListFragment_deleting),
                    requireActivity().getString(R.string.Call_log_detail_fragment__delete_call_process_message),
                    true, false
                )
                viewModel.deleteSelectedItemsFromDb(selectedItems, progressDialog)
            }.setNegativeButton(android.R.string.cancel) { dialog, _ ->
                dialog.cancel()
            }.show()
    }

    fun deleteAllCallLogsMenuItemClick() {
        // Only CallLogListModel entries are kept, so other row types in the list are not passed on
        // for deletion. If the list value is null, no dialog is shown.
        val selectedItems = viewModel.callLogListItems.value?.filterIsInstance<CallLogListModel>()
        selectedItems?.let {
            AlertDialog.Builder(requireContext()).setIconAttribute(R.attr.dialog_alert_icon)
                .setTitle(requireActivity().resources.getString(R.string.Call_log_detail_fragment__delete_all_call_log_dialog_title))
                .setMessage(requireActivity().resources.getString(R.string.Call_log_detail_fragment__delete_all_call_log_dialog_body))
                .setCancelable(true).setPositiveButton(R.string.delete) { dialog, _ ->
                    if (actionMode != null) {
                        actionMode!!.finish()
                    }
                    dialog.cancel()
                    val progressDialog = ProgressDialog.show(
                        requireActivity(),
                        requireActivity().getString(R.string.ConversationListFragment_deleting),
                        requireActivity().getString(R.string.Call_log_detail_fragment__delete_call_process_message),
                        true, false
                    )
                    viewModel.deleteSelectedItemsFromDb(selectedItems, progressDialog)
                }.setNegativeButton(android.R.string.cancel) { dialog, _ ->
                    dialog.cancel()
                }.show()
        }
    }

    override fun callLogListItemButtonOnClick(
        view: View,
        recipient: Recipient,
        isVideoCall: Boolean,
        recipients: List<Recipient>?,
        title: String?,
        isDeleted: Boolean
    ) {
        Log.i(TAG, "[CALL] Call log list item call button clicked.")
        val alphaAnimation = AlphaAnimation(1f, 0.5f)
        view.startAnimation(alphaAnimation)
        (context as FragmentActivity?)?.let {
            // Branch order matters: a deleted entry only shows an info dialog, even when it has
            // recipients. A non-null recipients list means a group call, which takes precedence
            // over the video flag.
            when {
                isDeleted -> {
                    val message = getString(R.string.call_log_deleted_group_call_not_allowed)
                    it.showInfoDialog(message)
                }
                recipients != null -> {
                    CommunicationActions.startGroupCall(it,recipient, recipients, isVideoCall, title)
                }
                isVideoCall -> {
                    CommunicationActions.startVideoCall(it,recipient)
                }
                else -> {
                    CommunicationActions.startVoiceCall(it,recipient)
                }
            }
        }
    }

    fun setFabClickListener() {
        binding.newCallFab.setOnClickListener {
            // Ends selection mode through the disableActionMode observer before leaving the list.
            mainActivityViewModel.disableActionMode.value = true
            if(findNavController().currentDestination?.id == R.id.nav_call_log_list) {
                findNavController().navigate(
                    R.id.action_callLogListFragment_to_newChatFragment,
                    Bundle().apply {
                        putString("NEW_CHAT_TYPE", "NEW_CHAT_TYPE_LDAP")
                        putBoolean("IS_FROM_CALL", true)
                    }
                )
            }
        }
    }

    companion object {
        private const val TAG: String = "CallLogListFragment"
    }

    override fun onJoinCallClicked(joinCallModel: JoinCallModel) {
        // While a push-to-talk room is active, joining needs the user's confirmation; otherwise
        // the call is joined at once.
        if (PTTCurrentRoom.isInitialize()) {
            AlertDialog.Builder(requireContext())
                .setMessage(R.string.CommunicationActions_ptt_call_warning)
                .setNegativeButton(R.string.CommunicationActions_cancel) { dialog: DialogInterface, _: Int -> dialog.dismiss() }
                .setPositiveButton(R.string.CommunicationActions_call) { _, _ -> viewModel.joinCall(joinCallModel) }.show()
        } else {
            viewModel.joinCall(joinCallModel)
        }
    }

    fun handleDismissCallCount() {
        NotificationCallMissedBuilder.cancelAllMissedCallNotifications(requireContext())
        // The stored count is cleared only when the badge is not 0; a null badge value also counts
        // as not 0 here.
        if(mainActivityViewModel.callsBadgeNumber.value != 0) {
            viewModel.clearDismissCallCount()
            mainActivityViewModel.callsBadgeNumber.value = 0
        }
    }

    override fun onCreateActionMode(mode: ActionMode?, menu: Menu): Boolean {
        requireActivity().menuInflater.inflate(R.menu.v2_call_log_action_mode_menu, menu)
        // Action mode is only started from a long click on one item, so the count begins at 1.
        mode?.title = "1"
        return true
    }

    override fun onPrepareActionMode(mode: ActionMode?, menu: Menu): Boolean {
        // Returning false means the menu was not changed.
        return false
    }

    override fun onActionItemClicked(mode: ActionMode?, item: MenuItem?): Boolean {
        val menuItemId = item?.itemId
        when {
            menuItemId == R.id.call_log_action_mode_delete_selected_logs_menu_item -> {
                deleteSelectedThreadsActionMenuItemClick()
                return true
            }
            menuItemId == R.id.call_log_action_mode_select_all_logs_menu_item -> {
                selectAllThreadsActionMenuItemClick()
                return true
            }
            else -> return false
        }
    }

    override fun onDestroyActionMode(mode: ActionMode?) {
        (activity)?.let { StatusBarUtil.setDefaultStatusBarColor(it) }
        viewModel.unselectAllItems()
        actionMode = null
    }
}
