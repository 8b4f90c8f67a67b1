/*
 * Hosts the main screen: a ViewPager2 of top-level pages, each with its own navigation host, kept
 * in step with a bottom navigation bar, a shared toolbar and a search bar. Each page's
 * MainNavHostFragment registers its NavController in navControllers under its menu id. The
 * controller of the shown page (currentMenuId) is attached as navController, which drives the
 * action bar, back handling and destination-based toolbar changes. Navigation for a page whose
 * controller does not exist yet is queued in pendingMenuActions and replayed when that page
 * registers. View model LiveData drives badges, titles, the search bar and the call status bar
 * color, and the activity also runs the phone, camera and location permission flows.
 */
package org.velreno.securesms.v2.scenes.main.presentation

import android.Manifest
import android.app.AlertDialog
import android.content.Intent
import android.content.SharedPreferences
import android.content.pm.PackageManager
import android.graphics.drawable.ColorDrawable
import android.os.Build
import android.os.Bundle
import android.provider.Settings
import android.view.View
import android.view.WindowManager
import android.widget.FrameLayout
import androidx.activity.OnBackPressedCallback
import androidx.activity.result.ActivityResult
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.activity.viewModels
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.navigation.NavController
import androidx.navigation.NavOptions
import androidx.navigation.ui.AppBarConfiguration
import androidx.navigation.ui.navigateUp
import androidx.navigation.ui.setupActionBarWithNavController
import androidx.preference.PreferenceManager
import androidx.viewpager2.widget.ViewPager2
import com.google.android.material.badge.BadgeDrawable
import org.ApplicationContext
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import org.msb.vatan.R
import org.prisanex.call.CallActivity
import org.velreno.securesms.PassphraseRequiredActivity
import org.velreno.securesms.broadcast.StartLocationServiceListener
import org.velreno.securesms.components.voice.VoiceNoteMediaController
import org.velreno.securesms.components.voice.VoiceNotePlayerView
import org.velreno.securesms.databinding.V2ActivityMainBinding
import org.velreno.securesms.dependencies.ApplicationDependencies
import org.velreno.securesms.events.AppEvent
import org.velreno.securesms.jobs.StatusColorRefreshJob
import org.velreno.securesms.logging.Log
import org.velreno.securesms.permissions.Permissions
import org.velreno.securesms.permissions.RationaleDialog
import org.velreno.securesms.ptt.presentation.call.PTTCurrentRoom
import org.velreno.securesms.util.DynamicLanguage
import org.velreno.securesms.util.DynamicNoActionBarTheme
import org.velreno.securesms.util.DynamicTheme
import org.velreno.securesms.util.LocationSettingsUtil
import org.velreno.securesms.util.MediaStoreUtil
import org.velreno.securesms.util.StatusBarUtil
import org.velreno.securesms.util.TextSecurePreferences
import org.velreno.securesms.util.ThemeUtil
import org.velreno.securesms.util.TransitionAnimationsManager
import org.velreno.securesms.util.Util
import org.velreno.securesms.util.ViewUtil
import org.velreno.securesms.util.keyboard.KeyboardUtil
import org.velreno.securesms.util.keyboard.SoftKeyboardToggleListener
import org.velreno.securesms.util.views.Stub
import org.velreno.securesms.v2.base.AndroidVersions
import org.velreno.securesms.v2.base.FlavorsValue
import org.velreno.securesms.v2.base.SearchEventListener
import org.whispersystems.libsignal.util.guava.Optional

/**
 * Listens for shared preference changes only between onResume and onPause, so theme, language and
 * pending-message settings act while the activity is in front.
 */
class MainActivity : PassphraseRequiredActivity(), SharedPreferences.OnSharedPreferenceChangeListener {

    /**
     * Kept so onDestroy can remove the same listener instance that setKeyboardListener added.
     */
    private var keyboardListener: SoftKeyboardToggleListener? = null
    val viewModel: MainActivityViewModel by viewModels()
    lateinit var binding: V2ActivityMainBinding
    /**
     * Guards observeAllLiveData so attaching another page's controller later does not add a second
     * set of observers. Observers start on the first attach because several of them read
     * navController, which is lateinit until then.
     */
    private var liveDataObserversRegistered = false

    /**
     * Controller of the page currently shown. It stays uninitialized until a host fragment for
     * currentMenuId registers, so onSupportNavigateUp, back handling and isTopFragment check
     * isInitialized first.
     */
    private lateinit var navController: NavController
    private lateinit var appBarConfiguration: AppBarConfiguration
    /**
     * Holds the dialog from the phone-state or settings rationale flows. requestPermissions and
     * selectLocationPermission check whether it is showing, so prompts are not stacked.
     */
    private var permissionDialog: AlertDialog? = null
    /**
     * Dialog from the runtime location request. It is cancelled once location permissions are
     * found granted.
     */
    private var locationPermissionDialog: AlertDialog? = null

    private lateinit var pagerAdapter: MainPagerAdapter
    private lateinit var pagerPages: List<MainPageConfig>
    /**
     * Maps each menu id to the NavController of that page's host fragment. registerNavHostFragment
     * fills it, and the entry is removed when that fragment is destroyed.
     */
    private val navControllers: MutableMap<Int, NavController> = mutableMapOf()
    /**
     * Actions requested through performOnMenu before the target page's controller existed, kept in
     * request order. Each list is run and removed when that page registers.
     */
    private val pendingMenuActions: MutableMap<Int, MutableList<(NavController) -> Unit>> = mutableMapOf()
    /**
     * Menu id of the page shown in the pager. setupViewPager and pageChangeCallback update it, and
     * registerNavHostFragment compares against it.
     */
    private var currentMenuId: Int = R.id.nav_conversation_list
    /**
     * True only while selectBottomNavigationItem sets the selected item in code, so the
     * item-selected listener does not move the pager in response.
     */
    private var suppressBottomNavigationCallback: Boolean = false

    private val dynamicTheme = DynamicNoActionBarTheme()

    /**
     * -1 means no non-empty cursor has been seen yet. The presence observer treats the first real
     * count as a baseline, not as a change.
     */
    private var oldThreadCount = -1

    /**
     * Both launchers are created as property initializers because registerForActivityResult must
     * be called before the activity starts. The flag picks the recheck on return: true rechecks
     * permissions after app settings, false rechecks the location toggle after location settings.
     */
    private val permissionSettingsResultLauncher = activityResultLauncher(true)
    private val locationSettingsResultLauncher = activityResultLauncher(false)

    companion object {
        // Chosen once from the SDK level. Android 13 and later use the granular media permissions,
        // older versions use read storage when MediaStoreUtil reports support, and write storage
        // otherwise. Camera and microphone are in every set, and openCamera checks and requests
        // exactly this array.
        val PERMISSIONS_ARRAY_FOR_CAMERA = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            arrayOf(
                Manifest.permission.CAMERA,
                Manifest.permission.RECORD_AUDIO,
                Manifest.permission.READ_MEDIA_IMAGES,
                Manifest.permission.READ_MEDIA_VIDEO
            )
        } else if (MediaStoreUtil.isSupportSdkMediaStore()) {
            arrayOf(
                Manifest.permission.CAMERA,
                Manifest.permission.RECORD_AUDIO,
                Manifest.permission.READ_EXTERNAL_STORAGE
            )
        } else {
            arrayOf(
                Manifest.permission.CAMERA,
                Manifest.permission.RECORD_AUDIO,
                Manifest.permission.WRITE_EXTERNAL_STORAGE
            )
        }
    }

    /**
     * Runs both for fragments already present in onCreate and from fragmentLifecycleCallbacks, so
     * the same fragment can register twice. Removing the listener before adding it keeps one
     * destinationChangedListener per controller, and a later registration for the same menuId
     * replaces the map entry.
     */
    fun registerNavHostFragment(fragment: MainNavHostFragment) {
        val menuId = fragment.menuId
        val navController = fragment.navController
        navController.removeOnDestinationChangedListener(destinationChangedListener)
        navController.addOnDestinationChangedListener(destinationChangedListener)
        navControllers[menuId] = navController
        // Run the actions that were queued before this page's controller existed
        pendingMenuActions.remove(menuId)?.forEach { action ->
            action(navController)
        }
        // Only the visible page becomes the activity's navController. Other pages are attached
        // when the pager scrolls to them through pageChangeCallback.
        if (menuId == currentMenuId) {
            attachNavController(navController)
        }
    }

    /**
     * Runs before the layout is inflated, so the window background, navigation bar and status bar
     * colors follow the light or dark theme before any content is set.
     */
    override fun onPreCreate() {
        dynamicTheme.onCreate(this)
        window.clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN)
        window.setBackgroundDrawable(
            ColorDrawable(
                ContextCompat.getColor(this,
                    if (ThemeUtil.isDarkTheme(this)) R.color.signal_background_dark else R.color.signal_background_white))
        )
        // The navigation bar color is set only on API 28 and later. Older versions keep the
        // theme's color.
        if (Build.VERSION.SDK_INT >= 28) {
            window.setNavigationBarColor(
                ContextCompat.getColor(this,
                    if (ThemeUtil.isDarkTheme(this)) R.color.signal_dark_navigation_bar else R.color.signal_background_white)
            )
        }

        StatusBarUtil.setDefaultStatusBarColor(this)
    }

    override fun onCreate(savedInstanceState: Bundle?, isReady: Boolean) {

        checkAppBackStack()

        binding = V2ActivityMainBinding.inflate(layoutInflater)
        binding.lifecycleOwner = this
        binding.mainActivityViewModel = viewModel

        setContentView(binding.root)

        setSupportActionBar(binding.activityMainToolbar)

        binding.activityMainJoinCallImageView.isEnabled = false

        // Register listener for software keyboard visibility changed.
        setKeyboardListener()

        // Registered non-recursively, so only host fragments added directly to the activity's
        // FragmentManager are tracked. This runs before setupViewPager, so controllers restored
        // from saved state are known before the pager picks its start page.
        supportFragmentManager.registerFragmentLifecycleCallbacks(fragmentLifecycleCallbacks, false)
        // Host fragments restored by the FragmentManager were created before the callback above
        // existed, so they are registered here by hand.
        supportFragmentManager.fragments.forEach { fragment ->
            if (fragment is MainNavHostFragment) {
                registerNavHostFragment(fragment)
            }
        }

        // Must run before setupBottomNavigation: the item listener and selectBottomNavigationItem
        // use pagerAdapter and the currentMenuId set here.
        setupViewPager()

        setupBottomNavigation()

        setupVoiceNotePlayerView()

        joinCallClick()

        searchBarListener()

        backButtonClick()

        startContactListeningService()

        startLocationTrack()

        //refresh status color
        scheduleStatusColorRefresh()

        viewModel.uploadUnencryptedAvatar(context = this, contentResolver = contentResolver)

        // Handles extras of the launching intent. Actions for pages without a controller yet are
        // queued by performOnMenu and run on registration.
        handleNavigationIntent(intent)
    }

    /**
     * Returns false before any page controller is attached, leaving up navigation unhandled.
     */
    override fun onSupportNavigateUp(): Boolean {
        if (!::navController.isInitialized) return false
        return navController.navigateUp(appBarConfiguration)
    }

    /**
     * Makes a page's controller the one used by the toolbar, back handling and observers. It
     * returns early for the controller already attached, so repeated selections of the same page
     * do not redo the action bar setup.
     */
    fun attachNavController(navController: NavController) {
        if (::navController.isInitialized && this.navController == navController) {
            return
        }

        this.navController = navController
        // An AppBarConfiguration built from the graph treats the graph's start destination as top
        // level, so no up arrow is shown there.
        appBarConfiguration = AppBarConfiguration(navController.graph)

        setupActionBarWithNavController(navController, appBarConfiguration)
        supportActionBar?.setDisplayShowTitleEnabled(false)

        if (!liveDataObserversRegistered) {
            observeAllLiveData()
            liveDataObserversRegistered = true
        }

        // Reapplies toolbar, search bar and swipe state for the attached page's current
        // destination; the id is null if the graph has no current destination yet.
        handleDestinationChange(navController.currentDestination?.id)
    }

    /**
     * The preference listener and EventBus registration are paired with the unregistering in
     * onPause, so both deliver only while the activity is resumed.
     */
    override fun onResume() {
        super.onResume()
        dynamicTheme.onResume(this)
        PreferenceManager.getDefaultSharedPreferences(this)
            .registerOnSharedPreferenceChangeListener(this)

        // Online status is reported only when the application object says the app is visible.
        if (ApplicationContext.getInstance(this).isAppVisible) {
            ApplicationContext.getInstance(this).onlineStatusSender.onOnlineStarted(true)
        }

        EventBus.getDefault().register(this)

        viewModel.onResume()
        //Change bottom navigation selected item while activity is resuming
        setBottomNavigationHighlight()
        // Runs on every resume, so coming back from app settings rechecks the phone-state
        // permission. The showing-dialog check inside keeps it from opening a second prompt.
        requestPermissions()
    }

    override fun onPause() {
        super.onPause()
        PreferenceManager.getDefaultSharedPreferences(this)
            .unregisterOnSharedPreferenceChangeListener(this)
        EventBus.getDefault().unregister(this)
    }

    override fun onDestroy() {
        super.onDestroy()
        KeyboardUtil.removeKeyboardToggleListener(keyboardListener)
    }

    /**
     * An intent carrying update_version restarts this activity: it finishes and then starts the
     * same intent, with transition animations set to zero on both sides. Any other intent replaces
     * getIntent, and its navigation extras are handled in the running instance.
     */
    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        if (intent.hasExtra("update_version")) {
            //When app needs to update
            finish()
            TransitionAnimationsManager.changeEnterTransition(this, 0, 0)
            startActivity(intent)
            TransitionAnimationsManager.changeEnterTransition(this, 0, 0)
        } else {
            setIntent(intent)
            handleNavigationIntent(intent)
        }
    }

    /**
     * Sticky, so the last connection event posted before the register call in onResume is
     * delivered on registration. ASYNC delivers it on a background thread, so the view model
     * receives the value off the main thread.
     */
    @Subscribe(threadMode = ThreadMode.ASYNC, sticky = true)
    fun onEventAsync(_e: AppEvent.SocketConnectingEvent) {
        viewModel.socketConnectionEvent(_e.isConnected)
    }

    /**
     * The camera item and the PTT item are shown exclusively of each other, based on the PTT
     * preference. This matches buildPagerPages, which adds a PTT page only when PTT is active.
     */
    fun setupBottomNavigation() {
        val isPttActive = TextSecurePreferences.isPTTActive(this)

        binding.bottomNavigation.menu.findItem(R.id.nav_cameraXActivity)?.isVisible = !isPttActive
        binding.bottomNavigation.menu.findItem(R.id.nav_ptt_main)?.isVisible = isPttActive

        binding.bottomNavigation.setOnItemSelectedListener { item ->
            if (suppressBottomNavigationCallback) {
                return@setOnItemSelectedListener true
            }

            // The camera item is not a pager page. It starts the camera flow and returns false, so
            // the item is not marked selected and the current page stays highlighted.
            if (item.itemId == R.id.nav_cameraXActivity) {
                openCamera()
                return@setOnItemSelectedListener false
            } else {
                // An item without a page gets index -1 and returns false, which rejects the
                // selection.
                val index = pagerAdapter.indexOfMenu(item.itemId)
                return@setOnItemSelectedListener if (index >= 0) {
                    // The pager scroll fires pageChangeCallback, which updates currentMenuId and
                    // attaches that page's controller.
                    binding.activityMainViewPager.setCurrentItem(index, true)
                    true
                } else {
                    false
                }
            }
        }


        setItemReselectedListener()

        //Select default item every time the menu changes
        selectBottomNavigationItem(currentMenuId)
    }

    /**
     * Pages come from preferences read at creation time. currentMenuId is reset to the first
     * page's id, which buildPagerPages always makes the conversation list.
     */
    fun setupViewPager() {
        pagerPages = buildPagerPages()
        currentMenuId = pagerPages.firstOrNull()?.menuId ?: currentMenuId
        pagerAdapter = MainPagerAdapter(this, pagerPages)
        binding.activityMainViewPager.adapter = pagerAdapter
        // The offscreen limit equals the page count, so every page's host fragment is created and
        // kept around the current one. Each therefore registers its controller even before it is
        // shown.
        binding.activityMainViewPager.offscreenPageLimit = pagerAdapter.itemCount
        // Example: with pages [conversations, calls, preferences] and currentMenuId on the
        // conversation list, startIndex is 0. An id not in the list gives -1 and falls back to 0.
        val startIndex = pagerAdapter.indexOfMenu(currentMenuId).takeIf { it >= 0 } ?: 0
        // The page callback is registered after this call, so this first selection does not go
        // through pageChangeCallback.
        binding.activityMainViewPager.setCurrentItem(startIndex, false)
        binding.activityMainViewPager.registerOnPageChangeCallback(pageChangeCallback)
    }

    /**
     * The list order sets both the pager positions and the swipe order: conversations, calls, PTT
     * when active, preferences. Example: with PTT active, preferences is at index 3, and without
     * it at index 2. Each MainPageConfig receives the same menu id for both arguments.
     */
    fun buildPagerPages(): List<MainPageConfig> {
        val pages = mutableListOf(
            MainPageConfig(R.id.nav_conversation_list, R.id.nav_conversation_list),
            MainPageConfig(R.id.nav_call_log_list, R.id.nav_call_log_list)
        )
        if (TextSecurePreferences.isPTTActive(this)) {
            pages.add(MainPageConfig(R.id.nav_ptt_main, R.id.nav_ptt_main))
        }
        pages.add(
            MainPageConfig(
                R.id.nav_application_preferences,
                R.id.nav_application_preferences
            )
        )
        return pages
    }

    /**
     * Syncs the bar to the pager without triggering navigation. The early return avoids firing the
     * reselect listener for the item already selected, and the flag covers the setter call, during
     * which the selected listener runs.
     */
    fun selectBottomNavigationItem(menuId: Int) {
        if (binding.bottomNavigation.selectedItemId == menuId) {
            return
        }
        suppressBottomNavigationCallback = true
        binding.bottomNavigation.selectedItemId = menuId
        suppressBottomNavigationCallback = false
    }

    /**
     * Does nothing if that page has not registered yet. registerNavHostFragment attaches it later,
     * because it compares the page against currentMenuId.
     */
    fun attachNavControllerFor(menuId: Int) {
        navControllers[menuId]?.let { controller ->
            attachNavController(controller)
        }
    }

    fun setViewPagerSwipeEnabled(enabled: Boolean) {
        binding.activityMainViewPager.isUserInputEnabled = enabled
    }

    /**
     * Runs on attach and on destination changes of every registered controller, not only the
     * attached one. Top-level destinations enable swiping and restore the main toolbar through
     * setFragmentDetails. Any deeper destination disables swiping and hides the toolbar icon and
     * the bottom bar.
     */
    fun handleDestinationChange(destinationId: Int?) {
        setViewPagerSwipeEnabled(
            setOf(
                R.id.nav_conversation_list,
                R.id.nav_call_log_list,
                R.id.nav_ptt_main,
                R.id.nav_application_preferences
            ).contains(destinationId)
        )

        when {
            destinationId == R.id.nav_conversation_list ||
                destinationId == R.id.nav_call_log_list ||
                destinationId == R.id.nav_ptt_main ||
                destinationId == R.id.nav_application_preferences -> setFragmentDetails()

            else -> {
                // The new chat screen closes the search bar instantly, the search screen keeps it
                // open, and any other screen closes it with the animation.
                if (destinationId == R.id.newChatFragment) {
                    viewModel.fastCloseSearchBar.value = true
                } else if (destinationId != R.id.searchFragment) {
                    binding.activityMainSearchBar.closeSearchBar()
                }
                binding.activityMainToolbarMainIconLayout.visibility = View.GONE
                binding.activityMainToolbar.subtitle = null
                viewModel.setBottomNavigationMenuVisibility(View.GONE)
            }
        }
    }

    /**
     * Scrolls the pager to the page first, then runs the action at once with that page's
     * controller, or queues it until the page's host fragment registers. If the menu id has no
     * page, the scroll is skipped but the action is still run or queued by id.
     */
    fun performOnMenu(menuId: Int, action: (NavController) -> Unit) {
        ensurePageSelected(menuId)
        val controller = navControllers[menuId]
        if (controller != null) {
            action(controller)
        } else {
            pendingMenuActions.getOrPut(menuId) { mutableListOf() }.add(action)
        }
    }

    /**
     * No-op when the id is not a pager page or that page is already shown.
     */
    fun ensurePageSelected(menuId: Int, smoothScroll: Boolean = false) {
        val index = pagerAdapter.indexOfMenu(menuId)
        if (index >= 0 && binding.activityMainViewPager.currentItem != index) {
            binding.activityMainViewPager.setCurrentItem(index, smoothScroll)
        }
    }

    //region handling navigation

    //This method is for do something on select item again when fragment is selected
    fun setItemReselectedListener() {
        // Reselecting the current tab on the conversation or call list root asks the list to
        // scroll to top. Deeper inside any tab it pops back to that tab's root. The preferences
        // and PTT roots have no scroll action, and a tab whose controller has not registered is
        // ignored.
        binding.bottomNavigation.setOnItemReselectedListener { item ->
            when (item.itemId) {
                R.id.nav_conversation_list -> {
                    val controller = navControllers[item.itemId] ?: return@setOnItemReselectedListener
                    if (controller.currentDestination?.id == R.id.nav_conversation_list) {
                        viewModel.setScrollToTop(true)
                    } else {
                        // inclusive = false keeps the tab's root destination itself on the stack.
                        controller.popBackStack(
                            destinationId = R.id.nav_conversation_list,
                            inclusive = false
                        )
                    }
                }

                R.id.nav_call_log_list -> {
                    val controller = navControllers[item.itemId] ?: return@setOnItemReselectedListener
                    if (controller.currentDestination?.id == R.id.nav_call_log_list) {
                        viewModel.setScrollToTop(true)
                    } else {
                        controller.popBackStack(
                            destinationId = R.id.nav_call_log_list,
                            inclusive = false
                        )
                    }
                }

                R.id.nav_application_preferences -> {
                    val controller = navControllers[item.itemId] ?: return@setOnItemReselectedListener
                    if (controller.currentDestination?.id != R.id.nav_application_preferences) {
                        controller.popBackStack(
                            destinationId = R.id.nav_application_preferences,
                            inclusive = false
                        )
                    }
                }

                R.id.nav_ptt_main -> {
                    val controller = navControllers[item.itemId] ?: return@setOnItemReselectedListener
                    if (controller.currentDestination?.id != R.id.nav_ptt_main) {
                        controller.popBackStack(
                            destinationId = R.id.nav_ptt_main,
                            inclusive = false
                        )
                    }
                }
            }

        }
    }

    //endregion

    fun handleNavigationIntent(intent: Intent?) {
        // Each extra is removed after it is read, so handling the same intent object again does
        // not repeat the navigation.
        intent?.let {
            if (it.getBooleanExtra("PENDING_APPROVAL_SYSTEM_MESSAGES", false)) {
                it.removeExtra("PENDING_APPROVAL_SYSTEM_MESSAGES")
                performOnMenu(R.id.nav_conversation_list) { controller ->
                    controller.navigate(R.id.action_conversationListFragment_to_pendingSystemMessagesFragment)
                }
            }
            if (it.getBooleanExtra("FROM_NOTIFICATION", false)) {
                it.removeExtra("FROM_NOTIFICATION")
                performOnMenu(R.id.nav_conversation_list) { controller ->
                    controller.navigate(R.id.action_conversationListFragment_to_conversationListArchivedFragment)
                }
            }
            if (it.getBooleanExtra("NAVIGATE_TO_PTT", false)) {
                it.removeExtra("NAVIGATE_TO_PTT")
                // With PTT active, PTT is a pager page and is just selected. Otherwise it is
                // opened as a destination inside the conversation list's graph.
                if (TextSecurePreferences.isPTTActive(this)) {
                    ensurePageSelected(R.id.nav_ptt_main)
                } else {
                    performOnMenu(R.id.nav_conversation_list) { controller ->
                        controller.navigate(R.id.action_conversationListFragment_to_pttMainFragment)
                    }
                }
            }
        }
    }

    /**
     * Sets the toolbar state for top-level pages. While the socket is known to be disconnected
     * (value false, not null), the connecting title is shown instead.
     */
    fun setFragmentDetails() {
        viewModel.setBottomNavigationMenuVisibility(View.VISIBLE)
        if (viewModel.isSocketConnected.value == false)
            setFragmentToolbarOnSocketDisconnected()
        else {
            supportActionBar?.setDisplayHomeAsUpEnabled(false)
            // isNavigatingBySearchBarCount is set when short search text pops the search screen.
            // It skips one fast close so the bar stays open while the user is typing, and the flag
            // is then cleared.
            if (!viewModel.isNavigatingBySearchBarCount)
                viewModel.fastCloseSearchBar.value = true
            else viewModel.isNavigatingBySearchBarCount = false

            // Tells observers to leave any action mode when a top-level page is shown.
            viewModel.disableActionMode.value = true
            binding.activityMainToolbar.subtitle = null
            binding.activityMainToolbarMainIconLayout.visibility = View.VISIBLE
            binding.activityMainToolbar.title = null
            showAppIconTitle()
        }
    }

    /**
     * Same toolbar reset as the connected path, but the search bar is always closed instantly and
     * the connecting title is animated in.
     */
    fun setFragmentToolbarOnSocketDisconnected(){
        supportActionBar?.setDisplayHomeAsUpEnabled(false)
        viewModel.fastCloseSearchBar.value = true
        viewModel.disableActionMode.value = true

        binding.activityMainToolbar.subtitle = null
        binding.activityMainToolbar.title = null

        binding.activityMainToolbarMainIconLayout.visibility = View.VISIBLE
        showConnectingTitle()
    }

    /**
     * Called once from attachNavController, because several observers below read navController,
     * which must be initialized by then.
     */
    private fun observeAllLiveData() {

        viewModel.isSocketConnected.observe(this) { isConnected ->
            when (isConnected) {
                // When connected on the call log or preferences root, the full top-level toolbar
                // is applied. On any other destination, only the title is switched back to the app
                // icon.
                true -> {
                    if (navController.currentDestination?.id == R.id.nav_call_log_list ) {
                        setFragmentDetails()
                    } else if (navController.currentDestination?.id == R.id.nav_application_preferences ) {
                        setFragmentDetails()
                    } else showAppIconTitle()
                }
                false -> {
                    setFragmentToolbarOnSocketDisconnected()
                }
            }
        }

        // Re-sends the online status when a non-empty cursor's row count differs from the last one
        // seen, while the device is online. Example: counts 3, 3, 4 — the first sets the baseline,
        // the second is unchanged, and the third triggers onOnlineStarted. Null or empty cursors
        // leave the baseline as it is.
        viewModel.presenceChangeObserver.observe(this){ cursor ->
            if(cursor != null && cursor.count > 0){
                val threadCount = cursor.count
                if(threadCount != oldThreadCount && oldThreadCount != -1 ){
                    if(Util.isOnline(this.applicationContext)){
                        ApplicationContext.getInstance(this).onlineStatusSender.onOnlineStarted(true)
                    }
                }
            }
            oldThreadCount = if (cursor != null && cursor.count > 0) cursor.count else oldThreadCount
        }

        // Null call info leaves the status bar color unchanged.
        viewModel.activeCallInfo.observe(this) {
            it?.let { activeCallInfo ->
                if (activeCallInfo.isActiveCall) {
                    //Change status bar color if there is active call
                    StatusBarUtil.changeStatusBarColorForCall(this)
                } else {
                    //Change status bar color to default one if there weren't any active calls
                    StatusBarUtil.setDefaultStatusBarColor(this)
                }
            }
        }

        binding.pttQuickActionView.bind(this)

        viewModel.showSearchBar.observe(this) {
            if (it) {
                binding.activityMainSearchBar.openSearchBar(viewModel.showKeyboardToggle)
            } else {
                binding.activityMainSearchBar.closeSearchBar()
            }
        }

        // Only true values act. The observer also sets showSearchBar to false, so the two values
        // agree after the instant close.
        viewModel.fastCloseSearchBar.observe(this) {
            if (it) {
                // Force search bar to close without playing close animation.
                binding.activityMainSearchBar.closeSearchBarWithoutAnimation()
                viewModel.showSearchBar.value = false
            }
        }

        viewModel.closeKeyboard.observe(this) {
            if (it) {
                binding.activityMainSearchBar.hideKeyboard()
            }
        }

        viewModel.bottomNavigationMenuVisibility.observe(this) {
            showOrHideBottomNavigationMenu(it)
        }

        // Example: on the call log root a value of 5 shows no badge, while on any other
        // destination it shows 5. The destination is read when the value changes, so switching
        // pages alone does not update the badge.
        viewModel.callsBadgeNumber.observe(this) {
            //The user can't see the badge number in the call log fragment so do not show any number
            if (navController.currentDestination?.id == R.id.nav_call_log_list) {
                setBadgeNumber(R.id.nav_call_log_list, 0)
            } else {
                setBadgeNumber(R.id.nav_call_log_list, it)
            }
        }

        //Observes any call log table change
        ApplicationDependencies.getDatabaseObserver().reloadCallLogList.observe(this) {
            // Each call log table change pushes the dismissed-call count preference into the badge
            // LiveData, which the observer above applies.
            viewModel.callsBadgeNumber.value = TextSecurePreferences.getDismissCallCount(this)
        }

        viewModel.conversationsBadgeNumber.observe(this) {
            setBadgeNumber(R.id.nav_conversation_list, it)
        }

        viewModel.pendingSystemMessagesBadgeNumber.observe(this) {
            setBadgeNumber(R.id.nav_application_preferences, it)
        }

        // The PTT dot is observed only if PTT was active when the observers were registered. A
        // later change of the preference does not add or remove this observer.
        if (TextSecurePreferences.isPTTActive(this)) {
            PTTCurrentRoom.roomInfo.observe(this) { roomInfo ->
                setPttActiveDot(roomInfo != null)
            }
        }

        // On the conversation list root, text of two or more characters opens the search screen.
        // On the search screen, dropping below two characters pops back to the list root and marks
        // isNavigatingBySearchBarCount, so setFragmentDetails keeps the bar open.
        viewModel.searchBarText.observe(this) { text ->
            val currentDestinationId = navController.currentDestination?.id
            if (text.length >= 2 && currentDestinationId == R.id.nav_conversation_list) {
                navController.navigate(R.id.action_conversationListFragment_to_searchFragment)
            } else if (text.length < 2 && currentDestinationId == R.id.searchFragment) {
                viewModel.isNavigatingBySearchBarCount = true
                navController.popBackStack(R.id.nav_conversation_list, false)
            }
        }
    }

    /**
     * The badge is given no number, so it shows as a plain dot. When PTT is inactive the badge is
     * removed entirely, not just hidden.
     */
    fun setPttActiveDot(active: Boolean) {
        if (active) {
            val badge = binding.bottomNavigation.getOrCreateBadge(R.id.nav_ptt_main)
            badge.badgeGravity = BadgeDrawable.TOP_END
            badge.setBackgroundColor(ContextCompat.getColor(this, R.color.signal_accent_green))
            badge.isVisible = true
        } else {
            binding.bottomNavigation.removeBadge(R.id.nav_ptt_main)
        }
    }

    /**
     * A count of zero or less hides the badge but keeps it created, so a later positive count only
     * needs to flip visibility and set the number.
     */
    fun setBadgeNumber(itemId: Int, badgeNumber: Int) {
        val badge = binding.bottomNavigation.getOrCreateBadge(itemId)
        badge.badgeGravity = BadgeDrawable.TOP_END
        badge.isVisible = badgeNumber > 0
        badge.setBackgroundColor(ContextCompat.getColor(this, R.color.signal_primary))
        badge.number = badgeNumber
    }

    /**
     * Returns if the app icon is already visible. Otherwise the connecting layout is reset to 0
     * and animated 200 pixels up and to full alpha over 150 ms, with AppIconTitleAnimatorListener
     * receiving the animation events. A ViewPropertyAnimator starts on its own, so no start call
     * is needed.
     */
    fun showAppIconTitle() {
        if (binding.activityMainToolbarMainIcon.visibility == View.VISIBLE) {
            return
        }
        binding.activityMainToolbarMainIconConnectingLayout.translationY = 0f
        binding.activityMainToolbarMainIconConnectingLayout.animate()
            .translationY(
                binding.activityMainToolbarMainIconConnectingLayout.translationY - 200
            )
            .alpha(1f)
            .setListener(
                AppIconTitleAnimatorListener(
                    binding, this
                )
            )
            .setDuration(150)
    }

    /**
     * Mirror of showAppIconTitle. It returns if the connecting layout is visible, and otherwise
     * animates the app icon up 200 pixels over 150 ms with ConnectingTitleAnimatorListener.
     */
    fun showConnectingTitle() {
        if (binding.activityMainToolbarMainIconConnectingLayout.visibility == View.VISIBLE) {
            return
        }

        binding.activityMainToolbarMainIcon.translationY = 0f
        binding.activityMainToolbarMainIcon.animate()
            .translationY(
                binding.activityMainToolbarMainIcon.translationY - 200
            )
            .alpha(1f)
            .setListener(
                ConnectingTitleAnimatorListener(
                    binding, this
                )
            )
            .setDuration(150)
    }

    /**
     * stub.get() inflates the stub during setup, so the player view exists from then on. State
     * updates show it when a state is present.
     */
    fun setupVoiceNotePlayerView() {
        val stub: Stub<FrameLayout?> =
            ViewUtil.findStubById(this, R.id.activity_main_voice_note_player)
        val playerView = stub.get()!!.findViewById<View>(R.id.voice_note_player_view) as VoiceNotePlayerView
        val mediaController = VoiceNoteMediaController(this)

        playerView.setListener(VoiceNotePlayerListener(mediaController, this))

        mediaController.voiceNotePlayerViewState.observe(this) { voiceNotePlayerViewStateOptional: Optional<VoiceNotePlayerView.State?> ->
            if (voiceNotePlayerViewStateOptional.isPresent) {
                playerView.setState(voiceNotePlayerViewStateOptional.get())
                playerView.show()
            } else if (stub.resolved()) {
                playerView.hide()
            }
        }
    }

    /**
     * Sets the up arrow and the title directly on the toolbar. setFragmentDetails clears the title
     * again when a top-level page is shown.
     */
    fun setToolbarTitleForFragment(title: String?, backButtonVisibility: Boolean) {
        supportActionBar?.setDisplayHomeAsUpEnabled(backButtonVisibility)
        binding.activityMainToolbar.title = title
    }

    fun joinCallClick() {
        binding.activityMainJoinCallLayout.setOnClickListener {
            Log.i("MainActivity", "[CALL] Return to call button clicked.")
            val intent = Intent(this, CallActivity::class.java)
            intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
            startActivity(intent)
        }
    }

    /**
     * A matching build flavor returns before anything else, leaving the location service
     * untouched. Otherwise the flow starts only if panel requests are enabled and either tracking
     * is forced on without a user toggle, or the toggle exists and optional tracking is on. In any
     * other case the scheduled location service is cancelled.
     */
    fun startLocationTrack() {
        if (FlavorsValue.equals("vatan")) return
        val userCanOnlyReturnRequestFromPanel = TextSecurePreferences.isLocationTrackEnabled(this) && !TextSecurePreferences.isLocationTrackToggleEnabled(this)
        val userIsAbleToSetTheLocationTrack = TextSecurePreferences.isLocationTrackToggleEnabled(this) && TextSecurePreferences.isOptionalLocationTrackActive(applicationContext)
        if (!FlavorsValue.equals("vatan") && TextSecurePreferences.isLocationTrackRequestFromPanelEnabled(this) &&
            (userCanOnlyReturnRequestFromPanel || userIsAbleToSetTheLocationTrack)
        ) {
            // With location off, the user is first asked to turn on GPS. With location on, the
            // flow goes on to the permission checks.
            if (LocationSettingsUtil.isLocationEnabled(applicationContext)) {
                checkLocationPermissions()
            } else {
                showGPSDialog()
            }
        } else {
            StartLocationServiceListener.cancel(this)
        }
    }

    /**
     * Show gps dialog if gps does not turn on by the usage when location track is enable from panel
     */
    fun showGPSDialog() {
        // Skipped for the same build flavor that startLocationTrack skips.
        if (FlavorsValue.equals("vatan")) return
        val builder = android.app.AlertDialog.Builder(this)
        builder.setIconAttribute(R.attr.dialog_alert_icon)
        builder.setTitle(
            this.getString(R.string.MapActivity__enable_gps)
        )
        builder.setMessage(
            this.getString(R.string.MainActivity__central_operation_enable_gps)
        )
        builder.setCancelable(true)
        builder.setNegativeButton(R.string.cancel, null)
        // Settings opens the system location screen through locationSettingsResultLauncher. Its
        // callback checks the location toggle and goes on to checkLocationPermissions.
        builder.setPositiveButton(
            R.string.text_secure_normal__menu_settings
        ) { dialog, which -> openLocationSettings() }
        builder.show()
    }

    private fun openLocationSettings() {
        val intent = Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS)
        locationSettingsResultLauncher.launch(intent)
    }

    /**
     * With permissions granted, any open location prompt is cancelled and the service schedule is
     * worked out again. Without them, a prompt is shown only while location is enabled.
     */
    fun checkLocationPermissions() {
        if (LocationSettingsUtil.hasLocationPermissions(applicationContext)) {
            locationPermissionDialog?.cancel()
            initializeLocationTrackListener()
        } else {
            if (LocationSettingsUtil.isLocationEnabled(applicationContext)) {
                selectLocationPermission()
            }
        }
    }

    fun selectLocationPermission() {
        // A prompt is shown only if neither the location dialog nor the general permission dialog
        // is showing; otherwise the location dialog is cancelled. On Android 10 and later the user
        // is sent to app settings with the rationale text, and below 10 the runtime request is
        // used.
        if ((locationPermissionDialog == null || locationPermissionDialog?.isShowing == false)
            && (permissionDialog == null || permissionDialog?.isShowing == false)
        ) {
            if (AndroidVersions.isSdkVersionLargerOrEqualTo(Build.VERSION_CODES.Q)) {
                giveLocationPermissionFromSettings(true)
            } else {
                askFineLocationPermission()
            }
        } else {
            locationPermissionDialog?.cancel()
        }
    }

    /**
     * Any denial, temporary or permanent, falls back to the app settings dialog. A full grant goes
     * straight to scheduling tracking.
     */
    fun askFineLocationPermission() {
        locationPermissionDialog = Permissions.with(this)
            .request(*LocationSettingsUtil.locationPermissionsArray)
            .ifNecessary()
            .withRationaleDialog(
                getString(R.string.MainActivity__location_rationale_dialog),
                R.drawable.ic_location_on_white_36dp
            )
            .withPermanentDenialDialog(
                getString(R.string.MainActivity__location_rationale_dialog)
            ).onAnyDenied {
                giveLocationPermissionFromSettings()
            }
            .onAnyPermanentlyDenied {
                giveLocationPermissionFromSettings()
            }
            .isCancellable(false)
            .onAllGranted { initializeLocationTrackListener() }
            .execute()

    }

    /**
     * isRationale picks the text: true gives the rationale message, and false or null gives the
     * denial title. The settings result launcher is used, so location permissions are rechecked on
     * return. The dialog is stored in permissionDialog, not locationPermissionDialog.
     */
    fun giveLocationPermissionFromSettings(isRationale: Boolean? = false) {
        configureRationaleDialog(
            message = getString(
                if (isRationale == true) R.string.MainActivity__location_rationale_dialog
                else R.string.MainActivity__location_denial_dialog_title
            ),
            iconId = R.drawable.ic_location_on_white_36dp,
            isActivityResultLauncher = true
        )
    }

    /**
     * Only READ_PHONE_STATE is requested here. The rationale flag and the requested-before
     * preference decide between the normal request and the settings dialog.
     */
    fun requestPermissions() {

        // If dialog is already showing, return
        if (!(permissionDialog == null || permissionDialog?.isShowing == false)) {
            return
        }


        val permissions = arrayOf(
            Manifest.permission.READ_PHONE_STATE
        )

        val iconIds = arrayOf(
            R.drawable.ic_call_white_48dp
        )

        val readPhoneStatePermissionDialogMessages = getString(
            R.string.ConversationActivity__phone_permission_message
        )

        // Check read phone state and read contacts permissions
        val shouldAskReadPhoneStatePermission =
            !Permissions.hasAll(this, Manifest.permission.READ_PHONE_STATE)
        val shouldAskReadContactsPermission =
            !Permissions.hasAll(this, Manifest.permission.READ_CONTACTS)

        // Control if read phone state permission is granted
        if (shouldAskReadPhoneStatePermission) {
            // If permission is not given yet
            val shouldShowReadContactsPermissionRationale =
                ActivityCompat.shouldShowRequestPermissionRationale(
                    this,
                    Manifest.permission.READ_PHONE_STATE
                )

            // Ask for permission if it was never asked for, or the system asks for rationale
            if (shouldShowReadContactsPermissionRationale || !TextSecurePreferences.isPhoneStatePermissionRequested(this)) {
                // When the system gives a rationale, or has never asked, the normal request flow
                // runs. When it reports none after asking, the code takes that as permanent denial
                // and points the user to app settings.
                permissionDialog(readPhoneStatePermissionDialogMessages, permissions, iconIds)
            } else {
                // If user permanently rejected the permission, ask to allow
                val permanentDenyDialogMessage =
                    getString(
                        R.string.ConversationActivity__read_phone_state_permission_permanent_message
                    )
                // Permanent-denial path. The default flag makes the settings button call
                // startActivity instead of the launcher, and onResume calls this method again when
                // the user comes back.
                configureRationaleDialog(permanentDenyDialogMessage, iconIds[0])
            }
        }
    }

    /**
     * The dialog returned by execute is stored so requestPermissions and selectLocationPermission
     * can tell whether a prompt is showing.
     */
    fun permissionDialog(message: String, permissions: Array<String>, iconIds: Array<Int>) {
        permissionDialog = Permissions.with(this)
            .request(*permissions)
            .ifNecessary()
            .isCancellable(false)
            .withRationaleDialog(message, *iconIds.toIntArray()).execute()
    }

    /**
     * Cannot be cancelled by tapping outside. The settings button opens this app's settings page
     * through permissionSettingsResultLauncher when isActivityResultLauncher is true, so location
     * permissions are rechecked on return; otherwise it calls startActivity.
     */
    fun configureRationaleDialog(
        message: String,
        iconId: Int,
        isActivityResultLauncher: Boolean? = false
    ) {
        permissionDialog = RationaleDialog.createFor(this, message, iconId)
            .setCancelable(false)
            .setPositiveButton(R.string.text_secure_normal__menu_settings) { dialog, _ ->
                val applicationSettingsIntent = Permissions.getApplicationSettingsIntent(this)
                if (isActivityResultLauncher == true) {
                    permissionSettingsResultLauncher.launch(applicationSettingsIntent)
                } else {
                    startActivity(applicationSettingsIntent)
                }
                dialog.dismiss()
            }
            .setNegativeButton(R.string.cancel) { dialog, _ ->
                dialog.dismiss()
            }
            .show()
        permissionDialog?.window?.run {
            // The dialog width is 0.75 of the screen width with wrap-content height, e.g. 810 px
            // on a 1080 px wide display. It is applied after show on the shown dialog's window.
            val widthMultiplier = 0.75
            setLayout((resources.displayMetrics.widthPixels * widthMultiplier).toInt(), WindowManager.LayoutParams.WRAP_CONTENT)
        }
    }

    @Deprecated("Deprecated in Java")
    @Suppress("DEPRECATION")
    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // From now on, a missing rationale for phone state means the user denied it for good.
        if (Manifest.permission.READ_PHONE_STATE in permissions) TextSecurePreferences.setPhoneStatePermissionRequested(this, true)
        // Forwarding the result lets the Permissions requests started here (phone, camera,
        // location) run their granted and denied callbacks.
        Permissions.onRequestPermissionsResult(this, requestCode, permissions, grantResults)
    }

    /**
     * Both text changes and key clicks write into searchBarText, which the observer uses for the
     * two-character search navigation. Closing only clears showSearchBar.
     */
    fun searchBarListener() {
        binding.activityMainSearchBar.setListener(object : SearchEventListener {
            override fun onSearchClosed() {
                viewModel.showSearchBar.value = false
            }

            override fun onSearchTextChange(text: String?) {
                viewModel.searchBarText.value = text
            }

            override fun onSearchKeyClicked(keyCode: String?) {
                viewModel.searchBarText.value = keyCode
            }
        })
    }

    /**
     * Shows the filter toggle button in the MainActivity search bar.
     */
    fun showSearchBarFilterButton(isFiltered: Boolean, onClick: () -> Unit) {
        binding.activityMainSearchBar.setFilterButtonState(isFiltered)
        binding.activityMainSearchBar.setFilterButtonVisible(true)
        // Replaces any earlier click listener; hideSearchBarFilterButton clears it by passing
        // null.
        binding.activityMainSearchBar.setOnFilterButtonClickListener { onClick() }
    }

    /**
     * Updates the filter button visual state.
     */
    fun updateSearchBarFilterButtonState(isFiltered: Boolean) {
        binding.activityMainSearchBar.setFilterButtonState(isFiltered)
    }

    /**
     * Hides the filter toggle button in the MainActivity search bar.
     */
    fun hideSearchBarFilterButton() {
        binding.activityMainSearchBar.setOnFilterButtonClickListener(null)
        binding.activityMainSearchBar.setFilterButtonVisible(false)
    }

    /**
     * This method control if app had really opened before or not
     */
    fun checkAppBackStack() {
        // A launcher intent that starts this activity on top of an existing task finishes this new
        // instance, so the task already open is shown instead of a second main screen.
        if (!isTaskRoot
            && intent.hasCategory(Intent.CATEGORY_LAUNCHER) &&
            intent.action != null && intent.action
                .equals(Intent.ACTION_MAIN)
        ) {
            finish()
            return
        }
    }

    /**
     * Schedule the status color refresh job
     */
    fun scheduleStatusColorRefresh() {
        // Check user is active or not
        if (TextSecurePreferences.isPushRegistered(this) && TextSecurePreferences.isAboutActive(this)) {
            // Enqueued only for a push-registered user with about active, and a new job is added
            // on each onCreate.
            ApplicationDependencies.getJobManager().add(
                StatusColorRefreshJob()
            )
        }
    }

    /**
     * Uses the same conditions as startLocationTrack, checked again once permissions are granted.
     * A preference change made in between therefore schedules or cancels the service accordingly.
     * This is the last step of the location flow.
     */
    fun initializeLocationTrackListener() {
        //enable location track to be called from panel and disable to use the toggle
        val userCanOnlyReturnRequestFromPanel =
            TextSecurePreferences.isLocationTrackEnabled(this) &&
                    !TextSecurePreferences.isLocationTrackToggleEnabled(this)
        val userIsAbleToSetTheLocationTrack =
            TextSecurePreferences.isLocationTrackToggleEnabled(this) &&
                    TextSecurePreferences.isOptionalLocationTrackActive(
                        applicationContext
                    )
        if (!FlavorsValue.equals("vatan") &&
            TextSecurePreferences.isLocationTrackRequestFromPanelEnabled(this) &&
            (userCanOnlyReturnRequestFromPanel || userIsAbleToSetTheLocationTrack)
        ) {
            StartLocationServiceListener.schedule(this)
        } else {
            StartLocationServiceListener.cancel(this)
        }
    }

    fun activityResultLauncher(openSettingsForPermission: Boolean): ActivityResultLauncher<Intent> {
        return registerForActivityResult(
            ActivityResultContracts.StartActivityForResult()
        ) { result: ActivityResult ->
            if (result.resultCode == RESULT_OK || result.resultCode == RESULT_CANCELED) {
                if (openSettingsForPermission) {
                    // Permission path: after app settings, tracking is scheduled only if the
                    // location permissions are now granted; otherwise nothing happens.
                    if (LocationSettingsUtil.hasLocationPermissions(applicationContext)) {
                        initializeLocationTrackListener()
                    }
                } else { // this part will be started when user return
                    // from location setting screen
                    if (LocationSettingsUtil.isLocationEnabled(applicationContext)) {
                        // Location path: once the toggle is on, the flow continues to the
                        // permission checks. If it is still off, nothing is shown again.
                        checkLocationPermissions()
                    }
                }
            }
        }
    }

    /**
     * Change bottom navigation highlighted option
     */
    fun setBottomNavigationHighlight() {
        // Re-selects the bar item of the page shown in the pager, e.g. on resume or after a denied
        // camera request.
        selectBottomNavigationItem(currentMenuId)
    }

    fun backButtonClick() {
        // Back order: an open search bar closes with animation, and a visible bar that is not open
        // closes instantly. With no attached controller the task goes to the background. On a
        // top-level page other than conversations the pager scrolls to conversations. On the
        // conversation root the task goes to the background, and anywhere else the attached
        // controller pops one screen.
        onBackPressedDispatcher.addCallback(this, object : OnBackPressedCallback(true) {
            override fun handleOnBackPressed() {
                if (viewModel.showSearchBar.value == true) {
                    viewModel.showSearchBar.value = false
                } else if (binding.activityMainSearchBar.visibility == View.VISIBLE) {
                    viewModel.fastCloseSearchBar.value = true
                } else {
                    if (!this@MainActivity::navController.isInitialized) {
                        // moveTaskToBack keeps the activity alive instead of finishing it.
                        moveTaskToBack(true)
                        return
                    }

                    if (isTopFragment()) {
                        if (navController.currentDestination?.id != R.id.nav_conversation_list) {
                            ensurePageSelected(R.id.nav_conversation_list, smoothScroll = true)
                            return
                        }
                    }

                    if (navController.currentDestination?.id == R.id.nav_conversation_list) {
                        moveTaskToBack(true)
                    } else {
                        navController.popBackStack()
                    }
                }
            }
        })
    }

    /**
     * One instance is shared by all controllers, so registerNavHostFragment and
     * onFragmentDestroyed can remove exactly the listener that was added.
     */
    private val destinationChangedListener =
        NavController.OnDestinationChangedListener { _, destination, _ ->
            handleDestinationChange(destination.id)
        }

    /**
     * The main writer of currentMenuId: each page change updates it, syncs the bar without firing
     * its listener, and attaches that page's controller if it has registered. Positions without a
     * page are ignored.
     */
    private val pageChangeCallback = object : ViewPager2.OnPageChangeCallback() {
        override fun onPageSelected(position: Int) {
            val menuId = pagerAdapter.getPage(position)?.menuId ?: return
            currentMenuId = menuId
            selectBottomNavigationItem(menuId)
            attachNavControllerFor(menuId)
        }
    }

    private val fragmentLifecycleCallbacks = object : FragmentManager.FragmentLifecycleCallbacks() {
        override fun onFragmentCreated(
            fm: FragmentManager,
            fragment: Fragment,
            savedInstanceState: Bundle?
        ) {
            if (fragment is MainNavHostFragment) {
                registerNavHostFragment(fragment)
            }
        }

        override fun onFragmentDestroyed(fm: FragmentManager, fragment: Fragment) {
            if (fragment is MainNavHostFragment) {
                val menuId = fragment.menuId
                // Only the controller entry and its listener are removed. Queued actions for that
                // menu id stay and run when a new host for it registers.
                navControllers.remove(menuId)?.let { controller ->
                    controller.removeOnDestinationChangedListener(destinationChangedListener)
                }
            }
        }
    }

    override fun onSharedPreferenceChanged(sharedPreferences: SharedPreferences, key: String?) {
        // Pops the preferences page back to its root, keeping the root, then opens the appearance
        // screen with single top, so repeated calls do not stack copies.
        val openAppearance = { controller: NavController ->
            controller.navigate(
                R.id.appearancePreferenceFragment,
                null,
                NavOptions.Builder()
                    .setPopUpTo(R.id.nav_application_preferences, inclusive = false, saveState = false)
                    .setLaunchSingleTop(true)
                    .build()
            )
        }

        when (key) {
            "pref_theme" -> {
                // The default night mode is updated and the activity recreated. The appearance
                // screen is then requested on the preferences page through performOnMenu, which
                // runs it at once or queues it.
                DynamicTheme.setDefaultDayNightMode(this)
                recreate()
                performOnMenu(R.id.nav_application_preferences, openAppearance)
            }

            "pref_language" -> if (TextSecurePreferences.getLanguage(applicationContext) ==
                        DynamicLanguage.getSelectedLocale(applicationContext).toString()
            ) {
                // The dialog appears only when the stored language equals the selected locale's
                // string. It cannot be cancelled, and OK recreates the activity and requests the
                // appearance screen.
                val builder = AlertDialog.Builder(this)
                builder.setIconAttribute(R.attr.dialog_alert_icon)
                builder.setTitle(R.string.preferences_change_language)
                builder.setMessage(R.string.preferences_change_language_body)
                builder.setCancelable(false)
                builder.setPositiveButton(R.string.ok) { dialog, which ->
                    recreate()
                    performOnMenu(R.id.nav_application_preferences, openAppearance)
                }
                builder.show()
            }

            "pref_pending_system_messages_count",
            "pref_pending_system_messages_enabled" -> {
                // Either pending-message setting recomputes the badge on the preferences item.
                viewModel.refreshPendingSystemMessagesBadge()
            }
        }
    }

    /**
     * Checks each permission in PERMISSIONS_ARRAY_FOR_CAMERA and stops at the first one missing.
     * With all granted, the camera opens from the conversation list's controller, which also
     * switches the pager there. Otherwise the Permissions flow asks and opens it on full grant.
     */
    fun openCamera() {
        var havePermission = true
        for (item in PERMISSIONS_ARRAY_FOR_CAMERA) {
            if (ContextCompat.checkSelfPermission(
                    this,
                    item
                ) != PackageManager.PERMISSION_GRANTED
            ) {
                havePermission = false
                break
            }
        }

        val navigateToCamera = { controller: NavController ->
            controller.navigate(R.id.nav_cameraXActivity)
        }

        if (havePermission) performOnMenu(R.id.nav_conversation_list, navigateToCamera)
        else {
            Permissions.with(this)
                .request(*PERMISSIONS_ARRAY_FOR_CAMERA)
                .ifNecessary()
                .withRationaleDialog(
                    getString(R.string.ConversationActivity_to_capture_photos_and_video_allow_signal_access_to_the_camera_and_microphone_and_external_storage),
                    R.drawable.ic_photo_camera_white_48dp
                )
                .withPermanentDenialDialog(getString(R.string.ConversationActivity_signal_needs_the_camera_and_microphone_permission_to_take_photos_or_video))
                .onAllGranted { performOnMenu(R.id.nav_conversation_list, navigateToCamera) }
                .onAnyDenied {
                    setBottomNavigationHighlight() } //Reopen the fragment in bottom navigation.
                .execute()
        }
    }


    /**
     * Sets up a listener for detecting the appearance/disappearance of the keyboard on-screen,
     * so we can automatically hide the menu and /re-appear it.
     */
    fun setKeyboardListener() {
        // Acts only on top-level pages. Deeper screens keep the bottom bar hidden through
        // handleDestinationChange, and the keyboard must not show it there.
        keyboardListener = object : SoftKeyboardToggleListener {
            override fun onToggleSoftKeyboard(isVisible: Boolean) {
                if (isTopFragment())
                    showOrHideBottomNavigationMenu(if (isVisible) View.GONE else View.VISIBLE)
            }
        }
        KeyboardUtil.addKeyboardToggleListener(this, keyboardListener!!)
    }

    /**
     * Shows or hides the bottom navigation menu when the keyboard disappears
     * @param visibility : View visibility
     */
    fun showOrHideBottomNavigationMenu(visibility: Int?) {
        // Hiding is instant (0 ms): the bar moves off by its own height and is set GONE in the end
        // action, so it stops taking layout space. Showing sets VISIBLE first so the 300 ms slide
        // and fade can be seen. A null visibility is treated as show.
        if (visibility == View.GONE) {
            binding.bottomNavigation.animate()
                .translationY(binding.bottomNavigation.height.toFloat())
                .alpha(0.0f)
                .setDuration(0)
                .withEndAction { binding.bottomNavigation.visibility = View.GONE }
                .start()
        } else {
            binding.bottomNavigation.visibility = View.VISIBLE
            binding.bottomNavigation.animate()
                .translationY(0f)
                .alpha(1.0f)
                .setDuration(300)
                .start()
        }
    }

    /**
     * Control if current navigation is one of the main fragments of the main pager.
     */
    fun isTopFragment(): Boolean {
        // False before any controller is attached, which back handling and the keyboard listener
        // rely on.
        if (!::navController.isInitialized) return false
        val mainMenuIds = setOf(
            R.id.nav_conversation_list,
            R.id.nav_application_preferences,
            R.id.nav_call_log_list,
            R.id.nav_ptt_main
        )
        val currentDestinationId = navController.currentDestination?.id

        return mainMenuIds.contains(currentDestinationId)
    }

    fun startContactListeningService() {
    }
}
