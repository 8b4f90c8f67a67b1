/*
 * Shows the main (non-archived) conversation list. It binds the list to ConversationListViewModel
 * and passes shared state such as badges, search-bar visibility, scroll-to-top and action-mode
 * cancellation through the activity-scoped MainActivityViewModel. A short tap opens a
 * conversation. A long tap starts a contextual action mode whose menu items are shown or hidden
 * from the current selection. Each action reads the selection before finishing the mode, because
 * finishing clears it. A scroll listener pages more rows in and measures an initial page size.
 * Reminders refresh on resume and on EventBus ReminderUpdate events, which are received only
 * between onResume and onPause.
 */
package org.velreno.securesms.v2.scenes.conversation_list.presentation

import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.widget.Toast
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.view.ActionMode
import androidx.appcompat.view.menu.MenuBuilder
import androidx.core.content.ContextCompat
import androidx.core.os.bundleOf
import androidx.core.view.MenuProvider
import androidx.fragment.app.activityViewModels
import androidx.fragment.app.viewModels
import androidx.lifecycle.Lifecycle
import androidx.navigation.fragment.findNavController
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.SimpleItemAnimator
import com.google.android.material.snackbar.Snackbar
import org.ApplicationContext
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import org.msb.vatan.R
import org.velreno.securesms.FavoriteMessageActivity
import org.velreno.securesms.MuteDialog
import org.velreno.securesms.ScanAdminKeyActivity
import org.velreno.securesms.UserAdminActivity
import org.velreno.securesms.components.AppProgressDialog
import org.velreno.securesms.conversation.ConversationActivity
import org.velreno.securesms.conversation.ConversationInfoActivity
import org.velreno.securesms.database.RecipientDatabase
import org.velreno.securesms.databinding.V2FragmentConversationListBinding
import org.velreno.securesms.debugMessages.DebugMessageActivity
import org.velreno.securesms.dependencies.ApplicationDependencies
import org.velreno.securesms.emergency.EmergencyHelpActivity
import org.velreno.securesms.events.AppEvent
import org.velreno.securesms.mentionMessage.MentionMessageActivity
import org.velreno.securesms.service.KeyCachingService
import org.velreno.securesms.util.StatusBarUtil
import org.velreno.securesms.util.TextSecurePreferences
import org.velreno.securesms.util.views.gone
import org.velreno.securesms.v2.base.BaseFragment
import org.velreno.securesms.v2.common.scroller.UlakSmoothScroller
import org.velreno.securesms.v2.scenes.add_favorites.presentation.AddFavoritesActivity
import org.velreno.securesms.v2.scenes.broadcast.BroadcastListActivity
import org.velreno.securesms.v2.scenes.conversation_list.data.ChatFilterType
import org.velreno.securesms.v2.scenes.conversation_list.data.ConversationListModel
import org.velreno.securesms.v2.scenes.conversation_list.presentation.adapter.ConversationListItemClickListener
import org.velreno.securesms.v2.scenes.door_qr.DoorQrActivity
import org.velreno.securesms.v2.scenes.guestconference.StartGuestConferenceActivity
import org.velreno.securesms.v2.scenes.main.presentation.MainActivity
import org.velreno.securesms.v2.scenes.main.presentation.MainActivityViewModel
import java.lang.reflect.Method

/**
 * Besides being a fragment, the class is its own item click listener (bound into the layout), its
 * own ActionMode.Callback and the listener of the delete dialog, so all selection flows return
 * here.
 */
class ConversationListFragment : BaseFragment<V2FragmentConversationListBinding>(V2FragmentConversationListBinding::inflate),
    ConversationListItemClickListener, ActionMode.Callback,
    DeleteConversationsDialogFragment.DeleteDialogListener {
    /**
     * Built in onViewCreated and set to null in onDestroyView, so it holds a Context only while
     * the view exists; the scroll-to-top observer reuses it by resetting its target position.
     */
    private var smoothScroller: UlakSmoothScroller? = null
    private val viewModel: ConversationListViewModel by viewModels()
    private val mainActivityViewModel: MainActivityViewModel by activityViewModels()
    /**
     * Written by the scroll listener on every scroll with the first completely visible position,
     * or 0 when none is. It is read when opening a conversation, to save the position, and on
     * CONVERSATIONS_UPDATED, to decide whether to scroll.
     */
    private var recyclerViewFirstVisibleItemPosition = 0
    /**
     * Ensures the initial page size is measured once per load; a conversation-list reload sets it
     * back to false so the next scroll measures it again.
     */
    private var initialPageSizeCalculated = false
    /**
     * Non-null exactly while a contextual action mode is active. onDestroyActionMode sets it back
     * to null, and short clicks use that null check to choose between opening a conversation and
     * changing the selection.
     */
    private var actionMode: ActionMode? = null

    /**
     * Registered as a property initializer because activity-result launchers must be registered
     * before the fragment is created. Any open action mode is finished first, whatever the result.
     */
    private val createAddFavoritesResultLauncher =
        registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
            actionMode?.finish()
            // Only a RESULT_OK with data is handled; a cancel or an empty intent leaves favorites
            // unchanged.
            if (result.resultCode == Activity.RESULT_OK && result.data != null) {
                val selectedContacts = result.data?.getStringArrayListExtra("selected_contacts")
                // A missing or empty "selected_contacts" list skips the view-model call, so
                // nothing is written when no contact was picked.
                if (selectedContacts != null && selectedContacts.isNotEmpty()) {
                    viewModel.addSelectedContactsToFavorites(result.data?.getStringArrayListExtra("selected_contacts")?.toMutableList())
                }
            }
        }

    companion object {
        private const val TAG = "ConversationListFragment"
    }
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View {
        // The base class call comes first because binding is used right after it.
        super.onCreateView(inflater, container, savedInstanceState)
        val t0 = System.nanoTime()

        // Fixes this screen to the non-archived list; archived threads are reached through the
        // archived item, which navigates to a separate fragment.
        viewModel.archived.value = false
        // Data-binding expressions need a lifecycle owner to observe LiveData. The view lifecycle
        // is used so observation stops when the view is destroyed, even if the fragment instance
        // survives.
        binding.lifecycleOwner = viewLifecycleOwner
        binding.conversationListViewModel = viewModel
        binding.conversationListItemClickListener = this
        (binding.conversationsListRecyclerView.itemAnimator as? SimpleItemAnimator)?.supportsChangeAnimations = false
        // Tells RecyclerView that adapter content changes never change its own size, so item
        // updates do not force a relayout of the whole view.
        binding.conversationsListRecyclerView.setHasFixedSize(true)

        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        val t0 = System.nanoTime()

        // Dismissing the permissions reminder asks the view model to recompute reminders, which
        // may bring up the next one through the reminder observer.
        binding.conversationsListPermissionsReminder.setOnDismissListener {
            viewModel.updateReminders(requireContext())
        }

        smoothScroller = UlakSmoothScroller(requireContext())
        // The "all chats" empty-state text is set up before any filter is picked, so an empty
        // first load already shows the right message.
        setChatFilter()
        setFabClickListener()
        recyclerViewScrollListener()
        observeAllLiveData()

        view.post { checkPhoneAndroidVersionDeprecated() }

        // Tied to viewLifecycleOwner with RESUMED, the provider adds its items only while the view
        // is at least resumed and is removed when the view is destroyed, so the menu is never
        // added twice.
        requireActivity().addMenuProvider(object : MenuProvider {
            override fun onCreateMenu(menu: Menu, menuInflater: MenuInflater) {
                menuInflater.inflate(R.menu.v2_conversation_list_menu, menu);
                updateMenuVisibility(menu);

                // Show icons in the overflow menu
                try {
                    // MenuBuilder does not publicly expose setOptionalIconsVisible, so it is
                    // called through reflection to show overflow icons. On any failure the
                    // exception is logged and the menu still works, only without icons.
                    val m: Method = MenuBuilder::class.java.getDeclaredMethod("setOptionalIconsVisible", Boolean::class.javaPrimitiveType);
                    m.isAccessible = true;
                    m.invoke(menu, true);
                } catch (e: Exception) {
                    org.velreno.securesms.logging.Log.w(TAG, e);
                }
            }

            override fun onMenuItemSelected(menuItem: MenuItem): Boolean {
                // Each handled id returns true to consume the click; unknown ids fall through to
                // false so other menu providers or the activity can handle them.
                when (menuItem.itemId) {
                    R.id.conversation_list_bot_conversation_menu_item -> {
                        val navController = findNavController();
                        // Navigating only from the list destination avoids an action lookup
                        // against some other destination, for example after a fast double tap has
                        // already navigated away.
                        if (navController.currentDestination?.id == R.id.nav_conversation_list) {
                            val args = Bundle().apply {
                                putString("NEW_CHAT_TYPE", "NEW_CHAT_TYPE_BOT")
                            };
                            navController.navigate(
                                R.id.action_conversationListFragment_to_newChatFragment,
                                args
                            );
                        }
                        return true;
                    }

                    R.id.conversation_list_broadcast_message_menu_item -> {
                        startActivity(
                            Intent(
                                requireActivity(),
                                BroadcastListActivity::class.java
                            )
                        );
                        return true;
                    }

                    R.id.conversation_list_camera_menu_item -> {
                        (requireActivity() as? MainActivity)?.openCamera()
                        return true;
                    }

                    // Sends the clear-key action to KeyCachingService; this item is visible only
                    // when the password is not disabled (see updateMenuVisibility).
                    R.id.conversation_list_clear_passphrase_menu_item -> {
                        val intent = Intent(requireActivity(), KeyCachingService::class.java);
                        intent.setAction("org.msb.vatan.service.action.CLEAR_KEY");
                        requireActivity().startService(intent);
                        return true;
                    }

                    R.id.conversation_list_debug_screen_menu_item -> {
                        startActivity(
                            Intent(
                                requireActivity(),
                                DebugMessageActivity::class.java
                            )
                        );
                        return true;
                    }

                    R.id.conversation_list_emergency_help_menu_item -> {
                        startActivity(
                            Intent(
                                requireActivity(),
                                EmergencyHelpActivity::class.java
                            )
                        );
                        return true;
                    }

                    R.id.conversation_list_favorite_messages_menu_item -> {
                        startActivity(
                            Intent(
                                requireActivity(),
                                FavoriteMessageActivity::class.java
                            )
                        );
                        return true;
                    }

                    R.id.conversation_list_guest_conference -> {
                        startActivity(
                            Intent(
                                requireActivity(),
                                StartGuestConferenceActivity::class.java
                            )
                        );
                        return true;
                    }

                    R.id.conversation_list_mark_all_read_menu_item -> {
                        viewModel.markAllRead()
                        return true;
                    }

                    R.id.conversation_list_mention_messages_menu_item -> {
                        startActivity(
                            Intent(
                                requireActivity(),
                                MentionMessageActivity::class.java
                            )
                        );
                        return true;
                    }

                    R.id.conversation_list_scan_admin_key_menu_item -> {
                        startActivity(
                            Intent(
                                requireActivity(),
                                ScanAdminKeyActivity::class.java
                            )
                        );
                        return true;
                    }

                    R.id.conversation_list_search_menu_item -> {
                        // Only raises the shared flag; the activity shows the bar, and this
                        // fragment's own observer hides the FAB in response.
                        mainActivityViewModel.showSearchBar.value = true
                        return true;
                    }

                    R.id.conversation_list_user_administration_menu_item -> {
                        val intent =
                            Intent(requireActivity(), UserAdminActivity::class.java);
                        // The boolean extra tells UserAdminActivity to open in its
                        // user-administration contact selection mode.
                        intent.putExtra("contact_selection_user_administration", true);
                        startActivity(intent);
                        return true;
                    }

                    R.id.conversation_list_view_door_qr_number -> {
                        startActivity(
                            Intent(
                                requireActivity(),
                                DoorQrActivity::class.java
                            )
                        );
                        return true;
                    }
                }
                return false;
            }
        },
            viewLifecycleOwner,
            Lifecycle.State.RESUMED)

        // Elapsed time is nanoseconds divided by 1,000,000, for example 3,400,000 ns is logged as
        // 3ms (integer division drops the remainder).
        Log.i(TAG, "onViewCreated completed: time=${(System.nanoTime() - t0) / 1_000_000}ms")
    }

    /**
     * Sets the default empty state for the ALL filter. The empty-list button switches back to ALL,
     * and the favorites empty-list button opens the picker whose result is handled by
     * createAddFavoritesResultLauncher.
     */
    private fun setChatFilter(){
        val title = getString(R.string.conversation_list_fragment__no_chats_yet_title)
        val description = getString(R.string.conversation_list_fragment__no_chats_yet_description)
        setEmptyListVariables(R.drawable.ic_message_fragment, title, description, true)

        binding.emptyListButton.setOnClickListener { onChatFilterButtonsClicked(ChatFilterType.ALL) }
        binding.emptyListFavoritesButton.setOnClickListener { navigateToAddFavorites() }
    }

    override fun onResume() {
        super.onResume()
        val t0 = System.nanoTime()

        // greenrobot EventBus throws if the same subscriber registers twice, so registration is
        // paired with unregister in onPause rather than with view creation.
        EventBus.getDefault().register(this)
        // Reminders are recomputed on every resume because permissions or settings may have
        // changed while the app was in the background.
        viewModel.updateReminders(requireContext())

        Log.i(TAG, "onResume completed: time=${(System.nanoTime() - t0) / 1_000_000}ms")
    }

    override fun onPause() {
        super.onPause()
        EventBus.getDefault().unregister(this)
    }

    /**
     * ThreadMode.MAIN delivers the event on the main thread, where requireContext and LiveData
     * updates are allowed. Events are only received while the fragment is resumed.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(event: AppEvent.ReminderUpdate){
        viewModel.updateReminders(requireContext())
    }

    private fun observeAllLiveData(){
        // A true reload signal restarts pagination from the top. Clearing
        // initialPageSizeCalculated lets the scroll listener measure the visible row count again
        // for the next load.
        ApplicationDependencies.getDatabaseObserver().reloadConversationList.observe(viewLifecycleOwner) { shouldReload ->
            if (shouldReload == true) {
                initialPageSizeCalculated = false;
                val adaptivePageSize = viewModel.getInitialPageSizeForReset(15);
                viewModel.loadConversationList(
                    resetPagination = true,
                    initialPageSize = adaptivePageSize);
            }
        }

        // Any emission, whatever its value, ends the current action mode. The FAB and the
        // add-to-contacts action use this to close selection from outside the callback.
        mainActivityViewModel.disableActionMode.observe(viewLifecycleOwner) {
            actionMode?.finish();
        }

        // After scrolling to position 0, the flag is reset to false. LiveData redelivers its last
        // value to new observers, so leaving it true would scroll again each time the view is
        // recreated.
        mainActivityViewModel.scrollToTop.observe(viewLifecycleOwner) {
            if (it) {
                smoothScroller?.also { scroller ->
                    scroller.targetPosition = 0;
                    binding.conversationsListRecyclerView.layoutManager?.startSmoothScroll(scroller);
                }
                mainActivityViewModel.setScrollToTop(false);
            }
        }

        // A null reminder hides the reminder view; any other value replaces its content.
        viewModel.reminder.observe(viewLifecycleOwner) {
            if (it == null) {
                binding.conversationsListPermissionsReminder.hide();
            } else {
                binding.conversationsListPermissionsReminder.showReminder(it);
            }
        };

        // The next two observers forward list-level values to the activity view model so the
        // activity can show them outside this fragment.
        viewModel.presenceChangeObserver.observe(viewLifecycleOwner) {
            mainActivityViewModel.presenceChangeObserver.value = it
        }

        viewModel.unreadBageNumber.observe(viewLifecycleOwner) {
            mainActivityViewModel.conversationsBadgeNumber.value = it
        }

        viewModel.returnMessageToView.observe(viewLifecycleOwner) {
            // The view model reports one-shot results as string codes. The pin-limit toast fills
            // in the count 3, and other codes fall through without UI action.
            when (it) {
                "VIEW_MESSAGE_MAXIMUM_PINNED_CONVERSATIONS" ->
                    Toast.makeText(
                        requireContext(), getString(
                            R.string.conversation_list__you_can_only_pin_up_to_d_chats,
                            3
                        ),
                        Toast.LENGTH_LONG
                    ).show()


                "CONVERSATIONS_PINNED" -> binding.conversationsListRecyclerView.smoothScrollToPosition(-100);

                "CONVERSATIONS_UPDATED" -> {
                    // The start time is captured before scrolling so the pre-draw listener below
                    // can log how long the update took to reach the screen.
                    val t1 = System.currentTimeMillis()
                    Log.i("aynen_ui", "CONVERSATIONS_UPDATED render_start: $t1")
                    Log.i(TAG, "CONVERSATIONS_UPDATED render_start: $t1")

                    // A saved position exists after the user opened a conversation from this list.
                    // The scroll is posted so it runs after the adapter has laid out the new rows;
                    // otherwise the position may not exist yet. Consuming it means it is applied
                    // only once.
                    val savedPosition = viewModel.consumeSavedScrollPosition();
                    if (savedPosition >= 0) {
                        binding.conversationsListRecyclerView.post {
                            (binding.conversationsListRecyclerView.layoutManager as? LinearLayoutManager)
                                ?.scrollToPositionWithOffset(savedPosition, 0);
                        }
                    } else if (recyclerViewFirstVisibleItemPosition == 0) {
                        binding.conversationsListRecyclerView.smoothScrollToPosition(-100);
                        recyclerViewFirstVisibleItemPosition = 0;
                    }

                    // The observer is re-checked inside the callback because a ViewTreeObserver
                    // can become dead between registration and the next draw, and removing a
                    // listener from a dead one throws.
                    val vto = binding.conversationsListRecyclerView.viewTreeObserver;
                    if (vto.isAlive) {
                        val listener = object : ViewTreeObserver.OnPreDrawListener {
                            override fun onPreDraw(): Boolean {
                                if (vto.isAlive) {
                                    // The listener removes itself on the first pre-draw, so each
                                    // update logs exactly one render finish.
                                    vto.removeOnPreDrawListener(this);
                                }
                                val render_finish = System.currentTimeMillis();
                                Log.i("aynen_ui", "CONVERSATIONS_UPDATED render_finish: $render_finish, duration: ${render_finish - t1}ms");
                                Log.i(TAG, "CONVERSATIONS_UPDATED render_finish: $render_finish, duration: ${render_finish - t1}ms");
                                // Returning true lets the current frame draw; false would cancel
                                // it.
                                return true;
                            }
                        };
                        vto.addOnPreDrawListener(listener);
                    }
                }
            }

            // Under the FAVORITES filter, the manage-favorites button is re-evaluated after each
            // message because the list may have gone from empty to non-empty or back: GONE for
            // null or empty, VISIBLE otherwise.
            if ((viewModel.chatFilterLastPosition == ChatFilterType.FAVORITES))
                viewModel.manageFavoritesButtonVisibility.set(if (viewModel.conversationListItems.value.isNullOrEmpty()) View.GONE else View.VISIBLE)
        }

        // The FAB is hidden while search is open and shown again when it closes.
        mainActivityViewModel.showSearchBar.observe(viewLifecycleOwner) {
            if (it) binding.newConversationFab.gone()
            else binding.newConversationFab.show()
        }
    }

    fun navigateToAddFavorites() {
        Log.i(TAG, "navigateToAddFavorites: launching AddFavoritesActivity at ${System.currentTimeMillis()}");
        val intent = Intent(requireActivity(), AddFavoritesActivity::class.java);
        // Launched through the registered launcher so the chosen contacts come back to
        // createAddFavoritesResultLauncher.
        createAddFavoritesResultLauncher.launch(intent);
    }

    /**
     * Kept as a property so the same instance can be removed in onDestroyView. It both measures
     * the initial page size and triggers loading the next page.
     */
    private val scrollListener = object : RecyclerView.OnScrollListener() {
        override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
            super.onScrolled(recyclerView, dx, dy);
            // Both guards return early while the layout manager is not linear or no adapter is
            // attached, since every position query below needs them.
            val layoutManager = recyclerView.layoutManager as? LinearLayoutManager ?: return;
            if (recyclerView.adapter == null) return;

            val firstCompletelyVisible = layoutManager.findFirstCompletelyVisibleItemPosition().takeIf { it != RecyclerView.NO_POSITION } ?: 0;
            val lastVisible = layoutManager.findLastVisibleItemPosition();
            recyclerViewFirstVisibleItemPosition = firstCompletelyVisible;

            // Page size equals the number of rows in view, measured once. For example, first
            // completely visible 0 and last visible 11 gives 12. It is skipped when last is not
            // greater than first, such as a single visible row.
            if (!initialPageSizeCalculated && lastVisible > firstCompletelyVisible) {
                viewModel.setInitialPageSize(lastVisible - firstCompletelyVisible + 1);
                initialPageSizeCalculated = true;
            }

            val visibleItemCount = layoutManager.childCount;
            val totalItemCount = layoutManager.itemCount;
            val firstVisibleItemPosition = layoutManager.findFirstVisibleItemPosition();

            // Loads more when the rows still ahead are no more than two screens' worth, and only
            // while scrolling down. Example: first visible 20 and 8 children gives 20 + 8 + 16 =
            // 44, so a list of 44 or fewer items triggers a load, while 60 does not.
            if (firstVisibleItemPosition + visibleItemCount + (visibleItemCount * 2) >= totalItemCount && dy > 0) {
                val t1 = System.currentTimeMillis();
                Log.i(TAG, "loadMoreConversations triggered: time=$t1");
                viewModel.loadMoreConversations();
            }
        }
    };

    private fun recyclerViewScrollListener() {
        binding.conversationsListRecyclerView.addOnScrollListener(scrollListener)
    }

    /**
     * Any open selection is ended before switching filters, because the selected rows may not
     * exist in the new list.
     */
    fun onChatFilterButtonsClicked(chatFilterType: ChatFilterType) {
        actionMode?.finish()

        binding.conversationsListRecyclerView.smoothScrollToPosition(-100);

        // The filter is stored on the view model before requesting the list, because other code
        // reads chatFilterLastPosition: the favorites button check and the extra passed when
        // opening a conversation.
        viewModel.chatFilterLastPosition = chatFilterType
        viewModel.getChatFilterTabList(chatFilterType)

        when (chatFilterType) {
            ChatFilterType.ALL -> {
                val title = getString(R.string.conversation_list_fragment__no_chats_yet_title)
                val description = getString(R.string.conversation_list_fragment__no_chats_yet_description)
                setEmptyListVariables(R.drawable.ic_message_fragment, title, description, true)
            }
            ChatFilterType.UNREAD -> {
                val title = getString(R.string.conversation_list_fragment__no_unread_chats_title)
                val description = getString(R.string.conversation_list_fragment__no_unread_chats_description)
                setEmptyListVariables(R.drawable.read_receipt_vector, title, description)
            }
            ChatFilterType.FAVORITES -> {
                val title = getString(R.string.conversation_list_fragment__no_favorite_chats_title)
                val description = getString(R.string.conversation_list_fragment__no_favorite_chats_description)
                // Only FAVORITES passes favoritesButtonVisibility, which shows the add-favorites
                // button and hides the generic empty-list button.
                setEmptyListVariables(R.drawable.ic_favorite_24, title, description, favoritesButtonVisibility = true)
            }
            ChatFilterType.GROUP -> {
                val title = getString(R.string.conversation_list_fragment__no_group_chats_title)
                val description = getString(R.string.conversation_list_fragment__no_group_chats_description)
                setEmptyListVariables(R.drawable.ic_group_outline_40, title, description)
            }
            ChatFilterType.PERSONAL -> {
                val title = getString(R.string.conversation_list_fragment__no_personal_chats_title)
                val description = getString(R.string.conversation_list_fragment__no_personal_chats_description)
                setEmptyListVariables(R.drawable.ic_person_white_36dp, title, description)
            }
            ChatFilterType.MENTION -> {
                val title = getString(R.string.conversation_list_fragment__no_mention_chats_title)
                val description = getString(R.string.conversation_list_fragment__no_mention_chats_description)
                setEmptyListVariables(R.drawable.ic_mention, title, description)
            }
        }
    }

    /**
     * Both flags are nullable and only an explicit true counts. The generic empty-list button is
     * hidden when either flag is true and shown otherwise. For example, ALL passes true and hides
     * it, while UNREAD passes nothing and shows it, letting the user jump back to ALL.
     */
    fun setEmptyListVariables(
        imageResource: Int, title: String?, description: String, buttonVisibility: Boolean? = false, favoritesButtonVisibility: Boolean? = false
    ) {
        binding.emptyListImage.setImageResource(imageResource)
        binding.emptyListTitle.text = title
        binding.emptyListDescription.text = description
        viewModel.getEmptyListButtonVisibility().set(if (buttonVisibility == true || favoritesButtonVisibility == true) View.GONE else View.VISIBLE)
        viewModel.emptyListFavoritesButtonVisibility.set(if (favoritesButtonVisibility == true) View.VISIBLE else View.GONE)
        // Manage-favorites appears only with the favorites flag and a non-empty current list. With
        // an empty list, the add-favorites empty-state button takes its place.
        viewModel.manageFavoritesButtonVisibility.set(
            if (favoritesButtonVisibility == true && !viewModel.conversationListItems.value.isNullOrEmpty())
                View.VISIBLE
            else
                View.GONE
        )
    }

    override fun conversationListArchivedItemClick(conversationListItem: ConversationListModel) {
        actionMode?.finish()
        val navController = findNavController()
        if (navController.currentDestination?.id == R.id.nav_conversation_list) {
            navController.navigate(R.id.action_conversationListFragment_to_conversationListArchivedFragment)
        }
    }

    /**
     * Finishing first runs onDestroyActionMode, which clears the old selection, so a long press
     * always starts a fresh mode holding just this item. If the activity returns no mode, the item
     * is still selected but no menu is updated.
     */
    override fun conversationListItemLongClick(conversationListItem: ConversationListModel) {
        actionMode?.finish()
        activity?.let {
            actionMode = (it as AppCompatActivity).startSupportActionMode(this)
            StatusBarUtil.changeStatusBarColorForActionModeOn(it)
        }
        viewModel.selectItem(conversationListItem)
        actionMode?.let {
            updateActionModeMenuVisibility(it, viewModel.getSelectedItems())
        }
    }

    /**
     * Without an action mode, a tap opens the conversation. With one, it changes the selection
     * instead.
     */
    override fun conversationListItemShortClick(conversationListItem: ConversationListModel) {
        if (actionMode == null) {
            val intent = Intent(requireActivity(), ConversationActivity::class.java)
            mainActivityViewModel.closeKeyboard.value = true
            // The position saved here is consumed on the next CONVERSATIONS_UPDATED, so returning
            // from the conversation restores the list near where the user left it.
            viewModel.saveScrollPosition(recyclerViewFirstVisibleItemPosition)

            // A row without a recipient opens nothing, because the address extra is required to
            // start ConversationActivity.
            conversationListItem.recipient?.let {
                intent.putExtra("address", it.address)
                intent.putExtra("source", "ConversationListFragment")
                intent.putExtra("thread_id", conversationListItem.threadID)
                intent.putExtra("unread_message_count", conversationListItem.unreadCount)
                intent.putExtra("distribution_type", conversationListItem.distributionType)

                intent.putExtra("timing", System.currentTimeMillis())
                intent.putExtra("is_playing_audio", false)
                // The filter is passed by enum name, so the receiver must parse it with the same
                // ChatFilterType names.
                intent.putExtra("chat_filter_type", viewModel.chatFilterLastPosition.name)
                startActivity(intent)
            }
        } else {
            viewModel.selectItem(conversationListItem)
            val selectedList = viewModel.getSelectedItems()
            // If selectItem leaves nothing selected, the mode ends instead of showing an empty
            // menu with the title "0".
            if (selectedList.isEmpty()) {
                actionMode?.finish()
                return
            }
            updateActionModeMenuVisibility(actionMode!!, selectedList)
            actionMode?.title = selectedList.size.toString()
        }
    }

    override fun conversationListChatFilterItemClick(conversationListItem: ConversationListModel) {
        onChatFilterButtonsClicked(conversationListItem.chatFilterType)
    }

    override fun conversationListFavoriteButtonItemClick(conversationListItem: ConversationListModel) {
        navigateToAddFavorites()
    }

    /**
     * Delete is offered for a single item of any kind. For several items, every item that has a
     * recipient must match the first item's group-ness (an item without a recipient at index 0
     * counts as non-group), and there may be at most 5 groups. For example, three groups gives
     * true, six groups gives false, and one group plus one contact gives false.
     */
    private fun getActionMenuItemVisibilityByDelete(conversationListItems: List<ConversationListModel>): Boolean {
        if (conversationListItems.isEmpty()) return false
        if (conversationListItems.size == 1) return true

        val isItGroup = conversationListItems[0].recipient?.isGroupRecipient ?: false
        var groupCount = 0
        conversationListItems.forEach {
            it.recipient?.let { recipient ->
                if (recipient.isGroupRecipient) groupCount++
                if ((!isItGroup && recipient.isGroupRecipient) || (isItGroup && !recipient.isGroupRecipient)) return false
            }
        }
        if (groupCount > 5) return false

        return true
    }

    /**
     * Info is offered only for exactly one selected item that is not a group. Items without a
     * recipient do not block it.
     */
    private fun getActionMenuItemVisibilityByConversationInfo(conversationListItems: List<ConversationListModel>): Boolean {
        if (conversationListItems.isEmpty()) return false

        conversationListItems.forEach {
            it.recipient?.let { recipient ->
                if (recipient.isGroupRecipient) return false
            }
        }

        return conversationListItems.size == 1
    }

    fun getActionMenuItemVisibilityByUnknownContact(conversationListItems: List<ConversationListModel>): Boolean {
        return false
    }

    /**
     * Shown only for a single item. For mute, the recipient must be neither muted nor
     * silent-notification muted; for unmute, at least one of the two must hold. An item without a
     * recipient gives false for both.
     */
    fun getActionMenuItemVisibilityByMute(
        isItForMute: Boolean, conversationListItems: List<ConversationListModel>
    ): Boolean {
        if (conversationListItems.isEmpty()) return false
        if (conversationListItems.size > 1) return false
        conversationListItems.forEach { model ->
            model.recipient?.let {
                if (isItForMute && !it.isMuted && !it.isSilentNotificationMuted) return true
                else if (!isItForMute && (it.isMuted || it.isSilentNotificationMuted)) return true
            }
        }
        return false
    }

    /**
     * True only when no selected item is pinned. The caller then shows pin and hides unpin, so a
     * selection with even one pinned item offers unpin instead.
     */
    fun getActionMenuItemVisibilityByPinned(conversationListItems: List<ConversationListModel>): Boolean {
        if (conversationListItems.isEmpty()) return false
        conversationListItems.forEach { if (it.pinned) return false }
        return true
    }

    /**
     * True as soon as any item has a positive unread count or the count -99.
     */
    fun getActionMenuItemVisibilityByMarkSelectedItemsAsRead(conversationListItems: List<ConversationListModel>): Boolean {
        if (conversationListItems.isEmpty()) return false
        conversationListItems.forEach {
            if (it.unreadCount > 0 || it.unreadCount == -99) return true
        }
        return false
    }

    /**
     * True only when every selected item has an unread count of exactly 0; any other value,
     * including negatives, hides mark-as-unread.
     */
    fun getActionMenuItemVisibilityByMarkSelectedItemsAsUnread(conversationListItems: List<ConversationListModel>): Boolean {
        if (conversationListItems.isEmpty()) return false
        conversationListItems.forEach { if (it.unreadCount != 0) return false }
        return true
    }

    /**
     * Returns a three-way answer: true when the selection contains any favorite (remove is shown),
     * false when it has only non-favorites (add is shown), and null when neither applies, the list
     * is empty, or the view-model check throws (both items hidden).
     */
    fun getActionMenuItemVisibilityByFavorite(conversationListItems: List<ConversationListModel>): Boolean? {
        if (conversationListItems.isEmpty()) return null
        try {
            val (containsFavorites, containsNonFavorites) =
                viewModel.itemsWithSameFavoriteType(conversationListItems)
            return if (containsFavorites) true else if (containsNonFavorites) false else null
        } catch (e: Exception) {
            org.velreno.securesms.logging.Log.w(TAG, e)
            return null
        }
    }

    override fun onCreateActionMode(mode: ActionMode?, menu: Menu?): Boolean {
        requireActivity().menuInflater.inflate(R.menu.v2_conversation_list_action_mode_menu, menu)
        // The title starts at "1" because a mode is only started by a long press that selects one
        // item; later changes set the count explicitly.
        mode?.title = "1"
        return true
    }

    /**
     * Returning false reports that the menu was not changed; visibility is instead set directly
     * through updateActionModeMenuVisibility.
     */
    override fun onPrepareActionMode(mode: ActionMode?, menu: Menu?): Boolean {
        return false
    }

    override fun onActionItemClicked(mode: ActionMode?, menuItem: MenuItem?): Boolean {
        // Any click with an empty selection only ends the mode, so none of the handlers below ever
        // sees an empty list.
        if (viewModel.getSelectedItems().isEmpty()) {
            actionMode?.finish()
            return false
        }
        when (menuItem?.itemId) {
            R.id.conversation_list_action_mode_select_all_menu_item -> {
                selectAllThreadsActionMenuItemClick()
                return true
            }

            // Deletion continues in DeleteConversationsDialogFragment, which calls back
            // onDialogActionFinished to end the mode; the selection stays in place until then.
            R.id.conversation_list_action_mode_delete_menu_item -> {
                val deleteDialog = DeleteConversationsDialogFragment.newInstance()
                deleteDialog.show(childFragmentManager, "DeleteConversationsDialogFragment")
                return true
            }

            R.id.conversation_list_action_mode_archive_menu_item -> {
                archiveUnarchiveSelectedThreadsActionMenuItemClick()
                return true
            }

            R.id.conversation_list_action_mode_info_menu_item -> {
                conversationInfoActionMenuItemClick()
                return true
            }

            R.id.conversation_list_action_mode_mute_menu_item -> {
                muteNotificationsActionMenuItemClick()
                return true
            }

            R.id.conversation_list_action_mode_un_mute_menu_item -> {
                unMuteNotificationsActionMenuItemClick()
                return true
            }

            R.id.conversation_list_action_mode_add_to_contacts_menu_item -> {
                unknownContactActionMenuItemClick()
                return true
            }

            R.id.conversation_list_action_mode_pin_menu_item -> {
                pinUnpinSelectedThreadsActionMenuItemClick(isItForPin = true)
                return true
            }

            R.id.conversation_list_action_mode_unpin_menu_item -> {
                pinUnpinSelectedThreadsActionMenuItemClick(isItForPin = false)
                return true
            }

            R.id.conversation_list_action_mode_mark_selected_items_read_menu_item -> {
                markSelectedItemsReadActionMenuItemClick()
                return true
            }

            R.id.conversation_list_action_mode_mark_selected_items_unread_menu_item -> {
                markSelectedItemsUnreadActionMenuItemClick()
                return true
            }

            R.id.conversation_list_action_mode_add_to_favorites -> {
                addOrRemoveSelectedItemsFavoriteActionMenuItemClick()
                return true
            }

            // Both favorite items go to the same handler; the view model decides from the
            // selection whether to add or remove.
            R.id.conversation_list_action_mode_remove_from_favorites -> {
                addOrRemoveSelectedItemsFavoriteActionMenuItemClick()
                return true
            }

            else -> return false
        }
    }

    /**
     * Every way of ending the mode passes through here. It restores the status bar color, clears
     * the selection and sets actionMode back to null, which switches short clicks back to opening
     * conversations.
     */
    override fun onDestroyActionMode(mode: ActionMode?) {
        activity?.let { StatusBarUtil.setDefaultStatusBarColor(it) }
        viewModel.unselectAllItems()
        actionMode = null
    }

    override fun onDestroyView() {
        // The listener is removed and the scroller dropped before the base class tears down the
        // view, while binding is still usable.
        binding.conversationsListRecyclerView.removeOnScrollListener(scrollListener)
        smoothScroller = null
        super.onDestroyView()
    }

    private fun selectAllThreadsActionMenuItemClick() {
        viewModel.selectAllItems()
        val selectedList = viewModel.getSelectedItems()
        actionMode?.apply {
            title = selectedList.size.toString()
            updateActionModeMenuVisibility(this, selectedList)
        }
    }

    /**
     * All per-item rules are applied in one pass over the given selection; it must be called again
     * after every selection change because onPrepareActionMode does not refresh the menu.
     */
    fun updateActionModeMenuVisibility(
        mode: ActionMode, conversationListItems: List<ConversationListModel>
    ) {
        with(mode.menu) {
            findItem(R.id.conversation_list_action_mode_delete_menu_item).isVisible =
                getActionMenuItemVisibilityByDelete(conversationListItems)
            findItem(R.id.conversation_list_action_mode_info_menu_item).isVisible =
                getActionMenuItemVisibilityByConversationInfo(conversationListItems)
            findItem(R.id.conversation_list_action_mode_add_to_contacts_menu_item).isVisible =
                getActionMenuItemVisibilityByUnknownContact(conversationListItems)
            findItem(R.id.conversation_list_action_mode_mute_menu_item).isVisible =
                getActionMenuItemVisibilityByMute(true, conversationListItems)
            findItem(R.id.conversation_list_action_mode_un_mute_menu_item).isVisible =
                getActionMenuItemVisibilityByMute(false, conversationListItems)

            // A true value here means nothing selected is pinned, so pin and unpin are always the
            // opposite of each other.
            val isPinned = getActionMenuItemVisibilityByPinned(conversationListItems)
            findItem(R.id.conversation_list_action_mode_unpin_menu_item).isVisible = !isPinned
            findItem(R.id.conversation_list_action_mode_pin_menu_item).isVisible = isPinned

            findItem(R.id.conversation_list_action_mode_mark_selected_items_read_menu_item).isVisible =
                getActionMenuItemVisibilityByMarkSelectedItemsAsRead(conversationListItems)
            findItem(R.id.conversation_list_action_mode_mark_selected_items_unread_menu_item).isVisible =
                getActionMenuItemVisibilityByMarkSelectedItemsAsUnread(conversationListItems)

            // A null result hides both favorite items; only a definite answer shows one of them.
            val isFavorite = getActionMenuItemVisibilityByFavorite(conversationListItems)
            findItem(R.id.conversation_list_action_mode_add_to_favorites).isVisible = (isFavorite == false)
            findItem(R.id.conversation_list_action_mode_remove_from_favorites).isVisible = (isFavorite == true)
        }
    }

    override fun onDialogActionFinished() {
        actionMode?.finish()
    }

    /**
     * The plural string takes the count twice: once to choose the quantity form and once as the
     * format argument.
     */
    fun archiveUnarchiveSelectedThreadsActionMenuItemClick() {
        val selectedItems = viewModel.getSelectedItems()
        val snackbar = resources.getQuantityString(
            R.plurals.ConversationListFragment_conversations_archived,
            selectedItems.size,
            selectedItems.size
        )
        val dialog = AppProgressDialog(requireActivity(), null)
        dialog.show()
        // The dismiss listener is attached before the dialog goes to the view model, so it is in
        // place whenever the dialog is dismissed. Undo reuses the captured list and dialog with
        // isItForArchive false.
        dialog.setOnDismissListener {
            actionMode?.finish()
            Snackbar.make(requireView(), snackbar, Snackbar.LENGTH_LONG).setAction(getString(R.string.ConversationListFragment_undo)) {
                viewModel.archiveUnarchiveSelectedItems(selectedItems, isItForArchive = false, dialog = dialog)
            }.setActionTextColor(ContextCompat.getColor(requireContext(), R.color.amber_500)).show()
        }
        viewModel.archiveUnarchiveSelectedItems(selectedItems, isItForArchive = true, dialog = dialog)
    }

    /**
     * Only the first selected item is used; the info item is visible only when exactly one
     * non-group item is selected.
     */
    private fun conversationInfoActionMenuItemClick() {
        val selectedItems = viewModel.getSelectedItems()
        if (selectedItems.isNotEmpty()) {
            selectedItems[0].recipient?.let {
                val intent = Intent(requireActivity(), ConversationInfoActivity::class.java)
                intent.putExtra("address", it.address)
                startActivity(intent)
            }
        }
        actionMode?.finish()
    }

    fun muteNotificationsActionMenuItemClick() {
        val selectedItems = viewModel.getSelectedItems()
        if (selectedItems.isNotEmpty()) {
            selectedItems[0].recipient?.let {
                // Only the first selected recipient is muted; the item is visible only for a
                // single selection. The callback runs after the mode has already finished, so it
                // uses the captured recipient rather than the selection.
                MuteDialog.show(
                    activity,
                    it.isGroupRecipient
                ) { until: Long, notifyForNewMessagesInsteadOfAllMessages: Boolean, mentions: Boolean ->
                    it.setMuted(until, if (notifyForNewMessagesInsteadOfAllMessages) 1 else 0)
                    // The mention setting gets id 1 when mentions were turned off in the dialog
                    // and id 0 when they were left on.
                    it.mentionSetting = RecipientDatabase.MentionSetting.fromId(if (!mentions) 1 else 0)

                    viewModel.muteUnMuteSelectedItems(
                        it,
                        isItForMuted = true,
                        until,
                        if (notifyForNewMessagesInsteadOfAllMessages) 1 else 0
                    )
                }
            }
        }
        actionMode?.finish()
    }

    fun unMuteNotificationsActionMenuItemClick() {
        val selectedItems = viewModel.getSelectedItems()
        if (selectedItems.isNotEmpty()) {
            selectedItems[0].recipient?.let {
                it.setMuted(0L, 0)
                viewModel.muteUnMuteSelectedItems(it, isItForMuted = true, 0L, 0)
            }
        }
        actionMode?.finish()
    }

    fun unknownContactActionMenuItemClick() {
        val selectedItems = viewModel.getSelectedItems()
        if (selectedItems.isNotEmpty()) {
            selectedItems[0].recipient?.let {
                try {
                    // Opens the system contact insert-or-edit screen with the recipient's phone
                    // number prefilled; if no app handles the intent, the error is logged and
                    // nothing else happens.
                    val intent = Intent(Intent.ACTION_INSERT_OR_EDIT)
                    intent.putExtra("phone", it.address.toPhoneString())
                    intent.type = "vnd.android.cursor.item/contact"
                    // Passphrase prompting is turned off before leaving for the contacts app.
                    ApplicationContext.setIsPassphraseRequired(false);
                    mainActivityViewModel.disableActionMode.value = true

                    Log.i(TAG, "unknownContactAction: launching contact insert at ${System.currentTimeMillis()}");
                    startActivity(intent)
                } catch (e: ActivityNotFoundException) {
                    e.localizedMessage?.let { message -> org.velreno.securesms.logging.Log.e(TAG, message) }
                }
            }
        }
        actionMode?.finish()
    }

    fun pinUnpinSelectedThreadsActionMenuItemClick(isItForPin: Boolean) {
        // Each of these handlers reads the selection before finish(), because finishing runs
        // onDestroyActionMode, which unselects all items.
        val selectedItems = viewModel.getSelectedItems()
        actionMode?.finish()
        viewModel.pinUnpinSelectedItems(selectedItems, isItForPin)
    }

    fun markSelectedItemsReadActionMenuItemClick() {
        val selectedItems = viewModel.getSelectedItems()
        actionMode?.finish()
        viewModel.markSelectedItemsRead(selectedItems)
    }

    fun markSelectedItemsUnreadActionMenuItemClick() {
        val selectedItems = viewModel.getSelectedItems()
        actionMode?.finish()
        viewModel.markSelectedItemsUnread(selectedItems)
    }

    fun addOrRemoveSelectedItemsFavoriteActionMenuItemClick() {
        val selectedItems = viewModel.getSelectedItems()
        actionMode?.finish()
        viewModel.addOrRemoveFavorite(selectedItems)
    }

    /**
     * Each menu id maps to a visibility flag read from preferences or the admin state. findItem
     * returns null for an id the inflated menu lacks, and such ids are skipped. Mention messages
     * is always visible.
     */
    fun updateMenuVisibility(menu: Menu) {
        val context = requireContext()
        val menuList: Map<Int, Boolean> = mapOf(
            R.id.conversation_list_clear_passphrase_menu_item to !TextSecurePreferences.isPasswordDisabled(context),
            R.id.conversation_list_user_administration_menu_item to (mainActivityViewModel.isAdmin && TextSecurePreferences.isAdministrationEnabled(context)),
            R.id.conversation_list_scan_admin_key_menu_item to (mainActivityViewModel.isAdmin && TextSecurePreferences.isAdministrationEnabled(context)),
            R.id.conversation_list_debug_screen_menu_item to TextSecurePreferences.showDebugScreen(context),
            R.id.conversation_list_bot_conversation_menu_item to TextSecurePreferences.isBotMessageEnabled(context),
            R.id.conversation_list_broadcast_message_menu_item to TextSecurePreferences.isBroadcastActive(context),
            R.id.conversation_list_view_door_qr_number to TextSecurePreferences.isGateQREnabled(context),
            R.id.conversation_list_camera_menu_item to TextSecurePreferences.isPTTActive(context),
            R.id.conversation_list_mention_messages_menu_item to true,
            R.id.conversation_list_guest_conference to TextSecurePreferences.isGuestConferenceEnabled(context),
            R.id.conversation_list_emergency_help_menu_item to TextSecurePreferences.isEmergencyButtonEnabled(context)
        )

        menuList.forEach { (itemId, visibility) ->
            menu.findItem(itemId)?.isVisible = visibility;
        };
    }

    private fun setFabClickListener() {
        binding.newConversationFab.setOnClickListener {
            val t0 = System.currentTimeMillis()
            Log.i(TAG, "fab clicked: start navigation at $t0")
            // Setting the shared flag ends any open action mode through its observer before
            // leaving the list.
            mainActivityViewModel.disableActionMode.value = true
            val navController = findNavController()
            // Same destination guard as the bot menu item; the FAB opens the new-chat screen with
            // the LDAP chat type, not from a call.
            if (navController.currentDestination?.id == R.id.nav_conversation_list) {
                val args = bundleOf("NEW_CHAT_TYPE" to "NEW_CHAT_TYPE_LDAP", "IS_FROM_CALL" to false)
                navController.navigate(R.id.action_conversationListFragment_to_newChatFragment, args)
                Log.i(TAG, "fab navigation completed at ${System.currentTimeMillis()}")
            }
        }
    }

    fun checkPhoneAndroidVersionDeprecated() {
    }
}
