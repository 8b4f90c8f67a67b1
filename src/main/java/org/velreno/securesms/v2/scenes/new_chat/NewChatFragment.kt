/*
 * Shows a list of people, bots or directory search results to start a new chat or call with; the
 * NEW_CHAT_TYPE and IS_FROM_CALL arguments pick the mode. onCreateView builds a NewChatViewModel
 * from those arguments and binds it to the layout. Text from the activity-wide search bar reaches
 * viewModel.search through a 300 ms debouncer. Row clicks come back through NewChatClickListener:
 * in call mode they start a voice call, otherwise the view model opens a conversation and its
 * result LiveData launches ConversationActivity. The filter controllers must be created before
 * configureSearchBarFilterButton, whose click lambdas use them, and onDestroyView hides that
 * button again.
 */
package org.velreno.securesms.v2.scenes.new_chat

import android.app.Dialog
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.EditText
import android.widget.ListView
import android.widget.TextView
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.AppCompatActivity
import androidx.core.view.MenuProvider
import androidx.core.widget.doOnTextChanged
import androidx.fragment.app.activityViewModels
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.ViewModelProvider
import androidx.navigation.fragment.findNavController
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.SimpleItemAnimator
import org.msb.vatan.R
import org.velreno.securesms.NewGroupActivity
import org.velreno.securesms.contacts.CorporationListAdapter
import org.velreno.securesms.conversation.ConversationActivity
import org.velreno.securesms.database.Address
import org.velreno.securesms.databinding.V2FragmentNewChatBinding
import org.velreno.securesms.recipients.Recipient
import org.velreno.securesms.util.CommunicationActions
import org.velreno.securesms.util.Debouncer
import org.velreno.securesms.util.DynamicLanguage
import org.velreno.securesms.util.views.gone
import org.velreno.securesms.v2.base.BaseFragment
import org.velreno.securesms.v2.components.filters.OrganizationFilterButtonStateListener
import org.velreno.securesms.v2.components.filters.OrganizationFilterUiController
import org.velreno.securesms.v2.components.filters.SearchFilterButtonStateListener
import org.velreno.securesms.v2.components.filters.SearchFilterUiController
import org.velreno.securesms.v2.scenes.main.presentation.MainActivity
import org.velreno.securesms.v2.scenes.main.presentation.MainActivityViewModel
import org.whispersystems.signalservice.internal.push.Corporation

/**
 * Implements both click interfaces, so rows of the main list and of the corporation dialog both
 * report to this fragment.
 */
class NewChatFragment : BaseFragment<V2FragmentNewChatBinding>(V2FragmentNewChatBinding::inflate), NewChatClickListener,
    CorporationListAdapter.ItemClickListener {

    /**
     * Scoped to the host activity, so search bar text and visibility flags are shared with it and
     * with other screens.
     */
    private val mainActivityViewModel: MainActivityViewModel by activityViewModels()
    /**
     * Assigned in onCreateView; any method that reads it, such as corporationDialogItemInitialize,
     * must run after that.
     */
    lateinit var viewModel: NewChatViewModel

    /**
     * Assigned in onCreateView; the search bar filter button's click lambdas dereference them, so
     * that button must not be configured before they exist.
     */
    private lateinit var organizationFilterUiController: OrganizationFilterUiController
    private lateinit var searchFilterUiController: SearchFilterUiController

    /**
     * Read from the arguments on every access, so it is not cached. A missing argument matches
     * none of the type strings and falls into the else branches: contact title, refresh disabled
     * and search filter allowed.
     */
    private val newChatType: String
        get() {
            return arguments?.getString("NEW_CHAT_TYPE") ?: ""
        }

    /**
     * Delays viewModel.search by 300 ms after a search bar text change, in observeAllLiveData.
     */
    private val debouncer = Debouncer(300L)

    /**
     * Registered as a field initializer, because registerForActivityResult must be called before
     * the fragment is started. Whatever the conversation returns, this closes the search bar and
     * pops this fragment.
     */
    private val intentActivityResultLauncher: ActivityResultLauncher<Intent> =
        registerForActivityResult(
            ActivityResultContracts.StartActivityForResult(),
        ) {
            mainActivityViewModel.fastCloseSearchBar.value = true
            findNavController().popBackStack()
        }

    /**
     * Pops only when there is no result data or CLOSE_NEW_CHAT is true. The extra defaults to
     * true, so only an explicit false keeps this screen open.
     */
    private val createGroupAfterBackPressedResultLauncher: ActivityResultLauncher<Intent> =
        registerForActivityResult(
            ActivityResultContracts.StartActivityForResult(),
        ) { result ->
            if (result.data == null || result.data?.getBooleanExtra("CLOSE_NEW_CHAT", true) == true) {
                mainActivityViewModel.fastCloseSearchBar.value = true
                findNavController().popBackStack()
            }
        }

    var corporationDialog: Dialog? = null
    /**
     * Fills an inflated corporation dialog: an adapter over the corporations, live filtering from
     * the edit text, and a cancel text that dismisses the dialog.
     */
    fun corporationDialogItemInitialize(contentView: View) {
        val editText = contentView.findViewById<EditText>(R.id.corporation_list_dialog_edit_text)
        val textView = contentView.findViewById<TextView>(R.id.corporation_list_dialog_cancel_text_view)
        val listView = contentView.findViewById<ListView>(R.id.corporation_list_dialog_list_view)

        val dynamicLanguage = DynamicLanguage()

        // Receives corporationList's value at the moment the dialog is built.
        val adapter =
            CorporationListAdapter(
                this.context,
                viewModel.corporationList.value,
                dynamicLanguage.currentLocale,
            )
        adapter.setItemClickListener(this)
        listView.adapter = adapter
        listView.choiceMode = ListView.CHOICE_MODE_SINGLE

        // Each keystroke re-runs the adapter's filter with the full current text.
        editText.doOnTextChanged { text, _, _, _ ->
            adapter.filter.filter(text)
        }

        textView.setOnClickListener {
            corporationDialog?.cancel()
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View? {
        super.onCreateView(inflater, container, savedInstanceState)
        // A missing argument means not in call mode.
        val isFromCall = arguments?.getBoolean("IS_FROM_CALL", false) ?: false

        val viewModelFactory = NewChatViewModelFactory(newChatType, isFromCall)
        // Scoped to this fragment; the factory passes the type and call flag so the view model
        // starts in the right mode.
        viewModel = ViewModelProvider(this, viewModelFactory)[NewChatViewModel::class.java]
        // Gives the layout's data bindings the view lifecycle, so they stop observing when the
        // view is destroyed.
        binding.lifecycleOwner = viewLifecycleOwner
        binding.newChatViewModel = viewModel
        binding.newChatClickListener = this
        (binding.fragmentNewChatRecyclerView.itemAnimator as SimpleItemAnimator).supportsChangeAnimations = false
        binding.fragmentNewChatRecyclerView.setHasFixedSize(true)

        val titleResId =
            when (newChatType) {
                "NEW_CHAT_TYPE_BOT" -> R.string.NewChatFragment__choose_bot
                else -> R.string.NewChatFragment__choose_contact
            }

        with((requireActivity() as AppCompatActivity)) {
            supportActionBar?.run {
                title = getString(titleResId)
            }
        }

        // Only contact mode offers the keyboard toggle; onDestroyView resets it to false.
        mainActivityViewModel.showKeyboardToggle =
            newChatType == "NEW_CHAT_TYPE_CONTACT"

        // Pull-to-refresh works only for bot and contact lists; in other modes the layout is
        // disabled, so the gesture does nothing.
        if (newChatType == "NEW_CHAT_TYPE_BOT" || newChatType == "NEW_CHAT_TYPE_CONTACT") {
            binding.fragmentNewChatSwipeRefreshLayout.setOnRefreshListener {
                viewModel.refreshList()
            }
        } else {
            binding.fragmentNewChatSwipeRefreshLayout.isEnabled = false
        }

        // Only the LDAP search list loads more results as the user scrolls.
        if (newChatType == "NEW_CHAT_TYPE_LDAP") {
            binding.fragmentNewChatRecyclerView.addOnScrollListener(object : RecyclerView.OnScrollListener() {
                override fun onScrolled(
                    recyclerView: RecyclerView,
                    dx: Int,
                    dy: Int,
                ) {
                    super.onScrolled(recyclerView, dx, dy)
                    // Without a LinearLayoutManager the block is skipped and no page is requested.
                    val layoutManager = recyclerView.layoutManager as LinearLayoutManager?
                    layoutManager?.run {
                        val lastVisibleItemPosition = findLastVisibleItemPosition()
                        // Null when there is no list yet, so no pagination is requested.
                        val totalItemCount = viewModel.listItems.value?.size?.minus(1)

                        when (lastVisibleItemPosition) {
                            is Int -> {
                                // The total is the last index (size minus one), so pagination is
                                // requested once the final row is on screen. With 20 items,
                                // position 19 triggers it. An empty list yields -1 from the layout
                                // manager, which the >= 0 check rules out.
                                if (lastVisibleItemPosition >= 0 && lastVisibleItemPosition == totalItemCount) {
                                    viewModel.searchLDAPPagination()
                                }
                            }
                        }
                    }
                }
            })
        }

        observeAllLiveData()

        // Bot lists get no search filter; every other mode does.
        val organizationFilterAllowed = newChatType != "NEW_CHAT_TYPE_BOT"
        val organizationFilterStateListener =
            OrganizationFilterButtonStateListener { isActive ->
                updateSearchBarFilterState(isActive)
            }
        organizationFilterUiController =
            OrganizationFilterUiController(
                context = requireContext(),
                lifecycleOwner = viewLifecycleOwner,
                viewModel = viewModel,
                layoutInflater = layoutInflater,
                startListening = organizationFilterStateListener,
            )

        val searchFilterStateListener =
            SearchFilterButtonStateListener { isActive ->
                updateSearchBarFilterState(isActive)
            }
        searchFilterUiController =
            SearchFilterUiController(
                context = requireContext(),
                lifecycleOwner = viewLifecycleOwner,
                viewModel = viewModel,
                layoutInflater = layoutInflater,
                startListening = searchFilterStateListener,
            )

        // The organization button is never shown here. The search branch is checked first, so it
        // wins whenever it is allowed.
        configureSearchBarFilterButton(
            showOrganizationFilter = false,
            showSearchFilter = organizationFilterAllowed,
        )
        // The organization controller is always attached with its filter disabled.
        organizationFilterUiController.attach(enableFilter = false)
        searchFilterUiController.attach(enableFilter = organizationFilterAllowed)

        // Only hides the corporation field; the corporation dialog opens from that field's click
        // listener.
        loadCorporation()
        // The search bar opens as soon as this screen is created.
        mainActivityViewModel.showSearchBar.value = true

        return binding.root
    }

    override fun onViewCreated(
        view: View,
        savedInstanceState: Bundle?,
    ) {
        // Tied to the view lifecycle at RESUMED, so the menu is present only while the fragment is
        // resumed and is removed when its view goes.
        requireActivity().addMenuProvider(
            object : MenuProvider {
                override fun onCreateMenu(
                    menu: Menu,
                    menuInflater: MenuInflater,
                ) {
                    menuInflater.inflate(R.menu.v2_new_chat_menu, menu)
                    // Refresh is shown for the same two types that allow pull-to-refresh.
                    menu.findItem(R.id.new_chat_refresh_menu_item).isVisible =
                        (newChatType == "NEW_CHAT_TYPE_BOT" || newChatType == "NEW_CHAT_TYPE_CONTACT")
                }

                override fun onMenuItemSelected(menuItem: MenuItem): Boolean =
                    when (menuItem.itemId) {
                        R.id.new_chat_refresh_menu_item -> {
                            viewModel.refreshList()
                            true
                        }

                        // Reopens the search bar if the user has closed it.
                        R.id.new_chat_search_menu_item -> {
                            mainActivityViewModel.showSearchBar.value = true
                            true
                        }

                        else -> false
                    }
            },
            viewLifecycleOwner,
            Lifecycle.State.RESUMED,
        )
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Reset here so screens shown after this one do not inherit the keyboard toggle or the
        // filter button.
        mainActivityViewModel.showKeyboardToggle = false
        (activity as? MainActivity)?.hideSearchBarFilterButton()
    }

    private fun loadCorporation() {
        binding.fragmentNewChatCorporationTextInputLayout.gone()
    }

    /**
     * Builds a new Dialog on each call and replaces the stored reference, which the cancel text
     * and onItemClick use to dismiss it.
     */
    fun showCorporationsDialog() {
        // Custom Dialog oluşturuluyor.
        corporationDialog = Dialog(requireContext())

        val layoutInflater = LayoutInflater.from(this.context)
        val view = layoutInflater.inflate(R.layout.corporation_list_dialog, null)

        corporationDialog?.setContentView(view)
        corporationDialogItemInitialize(view)

        val layoutParams = WindowManager.LayoutParams()
        // Starts from the window's current attributes so only width and height change. On a 1080
        // px wide screen the width becomes 972 px.
        layoutParams.copyFrom(corporationDialog?.window?.attributes)
        layoutParams.width = (resources.displayMetrics.widthPixels * 0.9).toInt()
        layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT
        corporationDialog?.window?.attributes = layoutParams

        corporationDialog?.show()
    }

    private fun observeAllLiveData() {
        // Every text change schedules a search through the debouncer, not a direct call.
        mainActivityViewModel.searchBarText.observe(viewLifecycleOwner) { text ->
            debouncer.publish {
                viewModel.search(text)
            }
        }

        // The result is a pair whose first element supplies the address and whose second is the
        // thread id, sent as a Long. The launcher pops this screen when the conversation returns.
        viewModel.getReturnContactItemToView().observe(viewLifecycleOwner) { result ->
            val intent = Intent(requireActivity(), ConversationActivity::class.java)
            intent.putExtra("address", result.first.address)
            intent.putExtra("source", "NewChatFragment")
            intent.putExtra("thread_id", result.second.toLong())
            // Flagged as coming from search only in LDAP mode outside a call.
            intent.putExtra(
                "is_from_search",
                newChatType == "NEW_CHAT_TYPE_LDAP" && !viewModel.isCall,
            )
            intent.putExtra("distribution_type", 2)
            intentActivityResultLauncher.launch(intent)
        }

        viewModel.getScrollToBottom().observe(viewLifecycleOwner) {
            if (it) {
                binding.fragmentNewChatRecyclerView.smoothScrollToPosition(viewModel.listItems.value?.size ?: 1)
            }
        }

        // Every emission shows the name of the corporation whose id equals
        // viewModel.corporationId, or clears the field if none matches. It also sets the click
        // listener again.
        viewModel.corporationList.observe(viewLifecycleOwner) { list ->

            val selectedCorporation = list.find { it.id == viewModel.corporationId }

            binding.fragmentNewChatCorporationEditText.setText(selectedCorporation?.name)

            binding.fragmentNewChatCorporationEditText.setOnClickListener {
                showCorporationsDialog()
            }
        }
    }

    /**
     * In call mode the voice call starts here directly, without the view model.
     */
    override fun onRecipientItemClick(newChatModel: NewChatModel) {
        if (!viewModel.isCall) {
            viewModel.openConversationViaRecipient(newChatModel.recipient)
        } else {
            CommunicationActions.startVoiceCall(requireActivity(), newChatModel.recipient)
        }
    }

    /**
     * Uses the launcher whose result decides whether this screen closes afterwards.
     */
    override fun onCreateGroupItemClick() {
        val intent = Intent(requireContext(), NewGroupActivity::class.java)
        createGroupAfterBackPressedResultLauncher.launch(intent)
    }

    override fun onCreateChannelItemClick() {
        val intent = Intent(requireContext(), NewGroupActivity::class.java)
        // Same activity as a new group; only this extra asks for a channel.
        intent.putExtra("is_channel", true)
        createGroupAfterBackPressedResultLauncher.launch(intent)
    }

    override fun onErrorItemClick() {
        viewModel.retryLdapLoad()
    }

    /**
     * A null selection changes nothing and only closes the dialog; otherwise the view model gets
     * the new id and the field shows its name.
     */
    override fun onItemClick(corporation: Corporation?) {
        corporation?.let {
            viewModel.handleCorporationChange(it.id)
            binding.fragmentNewChatCorporationEditText.setText(it.name)
        }

        corporationDialog?.cancel()
    }

    /**
     * The typed number becomes a recipient through Address.fromExternal, then follows the same
     * call or conversation split as a row click.
     */
    override fun onNewTypeItemClick(number: String) {
        // Navigate to new chat via phone number
        context?.let {
            val recipient = Recipient.from(it, Address.fromExternal(it, number), true)
            if (!viewModel.isCall) {
                viewModel.openConversationViaRecipient(recipient)
            } else {
                CommunicationActions.startVoiceCall(requireActivity(), recipient)
            }
        }
    }

    /**
     * Configure the visibility and behavior of the search bar filter button.
     * Searchable and organization filters are mutually exclusive and cannot be active simultaneously.
     * The searchable filter is prioritized over the organization filter.
     *
     * @param showOrganizationFilter If true, the organization filter button will be shown.
     * @param showSearchFilter If true, the searchable filter button will be shown.
     */
    fun configureSearchBarFilterButton(
        showOrganizationFilter: Boolean,
        showSearchFilter: Boolean,
    ) {
        // Does nothing when the host is not MainActivity.
        val mainActivity = activity as? MainActivity ?: return
        when {
            showSearchFilter -> {
                mainActivity.showSearchBarFilterButton(
                    isFiltered = false,
                    onClick = { searchFilterUiController.openFilter() },
                )
            }

            showOrganizationFilter -> {
                mainActivity.showSearchBarFilterButton(
                    isFiltered = false,
                    onClick = { organizationFilterUiController.openFilter() },
                )
            }

            else -> {
                mainActivity.hideSearchBarFilterButton()
            }
        }
    }

    /**
     * Both filter controllers' state listeners call this, so either one can mark the shared button
     * as active.
     */
    fun updateSearchBarFilterState(isActive: Boolean) {
        (activity as? MainActivity)?.updateSearchBarFilterButtonState(isActive)
    }

    companion object
}
