/*
 * Hosts the account settings screens as Compose content and bridges them to the activity's
 * toolbar, Back handling, the system credential screen and fragment navigation. The Compose nav
 * host reports each destination through onRouteChange, which updates currentRoute. currentRoute
 * then decides the toolbar title and whether Back and Up are routed into upClicks instead of the
 * normal navigation. The result from the Backup Key sheet and the result from the credential
 * screen both go back into the shared ViewModel. currentRoute survives recreation through the
 * saved state bundle.
 */
package org.velreno.securesms.preferences.presentation.account

import android.app.Activity
import android.os.Bundle
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import androidx.activity.OnBackPressedCallback
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.ui.platform.ComposeView
import androidx.compose.ui.platform.ViewCompositionStrategy
import androidx.core.view.MenuProvider
import androidx.fragment.app.Fragment
import androidx.fragment.app.viewModels
import androidx.lifecycle.Lifecycle
import androidx.navigation.fragment.findNavController
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.flow.receiveAsFlow
import org.msb.vatan.R
import org.velreno.securesms.backup.key.ui.BackupKeyBottomSheetDialogFragment
import org.velreno.securesms.components.compose.theme.AppComposeTheme
import org.velreno.securesms.util.ServiceUtil
import org.velreno.securesms.v2.scenes.main.presentation.MainActivity

/**
 * Account preferences host. A NavHost inside this fragment drives the account root screen and its
 * sub-screens.
 *
 * The toolbar Up button is intercepted only on the Privacy screen: it signals the screen through
 * [upClicks] instead of navigating (see [upButtonInterceptor]).
 */
class AccountPreferenceFragment : Fragment() {

    /**
     * Scoped to this fragment, so the nav host and both result callbacks share one instance.
     */
    val viewModel: AccountPreferenceViewModel by viewModels()

    /**
     * Holds the route string last reported by the nav host; the value "privacy" is the only one
     * that changes behaviour here.
     */
    var currentRoute: String = "account"

    /** Emits on Up or Back while the Privacy screen is showing. */
    val upClicks = Channel<Unit>(Channel.CONFLATED)

    /**
     * Registered while the fragment is being constructed, before it is created, as the result API
     * requires; any result code other than RESULT_OK, such as a cancel, is dropped without telling
     * the ViewModel.
     */
    private val deviceCredentialLauncher = registerForActivityResult(
      ActivityResultContracts.StartActivityForResult()
    ) { result ->
        if (result.resultCode == Activity.RESULT_OK) {
            viewModel.onDeviceCredentialConfirmed()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        currentRoute = savedInstanceState?.getString(KEY_CURRENT_ROUTE) ?: "account"
        // Re-enables the Back callback after recreation when the Privacy screen was showing,
        // before the nav host reports a route again.
        privacyBackCallback.isEnabled = currentRoute == "privacy"

        // The Backup Key sheet's two outcomes, delivered via Fragment Result.
        childFragmentManager.setFragmentResultListener(
            "backup_key_sheet_continue",
            this
        ) { _, _ -> viewModel.onBackupKeySaved() }
        // The backup-now outcome uses the guarded navigate, so it does nothing if this fragment is
        // no longer the current destination.
        childFragmentManager.setFragmentResultListener(
            "backup_key_sheet_backup_now",
            this
        ) { _, _ -> navigate(R.id.action_accountPreferenceFragment_to_backupActivity) }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View = ComposeView(requireContext()).apply {
        // Keeps the composition alive until the view tree's lifecycle is destroyed, not just until
        // the view is detached.
        setViewCompositionStrategy(ViewCompositionStrategy.DisposeOnViewTreeLifecycleDestroyed)
        setContent {
            AppComposeTheme {
                AccountNavHost(
                    accountViewModel = viewModel,
                    upClicks = upClicks.receiveAsFlow(),
                    onRouteChange = ::onRouteChange,
                    onOpenBackup = {
                        navigate(R.id.action_accountPreferenceFragment_to_backupActivity)
                    },
                    onRequestDeviceCredential = ::requestDeviceCredential,
                    onShowBackupKeySheet = { mode ->
                        BackupKeyBottomSheetDialogFragment.show(childFragmentManager, mode)
                    }
                )
            }
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Tied to the view lifecycle at RESUMED, so the interceptor only sees menu clicks while
        // this fragment is resumed.
        requireActivity().addMenuProvider(upButtonInterceptor, viewLifecycleOwner, Lifecycle.State.RESUMED)
    }

    override fun onResume() {
        super.onResume()
        applyToolbarTitle()
        // Added on every resume and removed in onPause, so the callback only works while resumed
        // and is registered again after any other callbacks.
        requireActivity().onBackPressedDispatcher.addCallback(privacyBackCallback)
    }

    override fun onPause() {
        super.onPause()
        viewModel.onScreenPaused()
        // Clears this fragment's toolbar title so it does not remain after the fragment leaves the
        // screen.
        privacyBackCallback.remove()
        (requireActivity() as MainActivity).setToolbarTitleForFragment(null, false)
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // Stored so that onCreate can restore the route, for example "privacy", together with the
        // Back callback state.
        outState.putString(KEY_CURRENT_ROUTE, currentRoute)
    }

    /**
     * Call-back from [AccountNavHost] on every destination change.
     */
    fun onRouteChange(route: String) {
        currentRoute = route
        privacyBackCallback.isEnabled = route == "privacy"
        // The activity toolbar is only updated while resumed; otherwise onResume applies the title
        // later.
        if (isResumed) applyToolbarTitle()
    }

    fun applyToolbarTitle() {
        // For example, route "privacy" gives the Privacy title, and "account" or any other route
        // gives the Account title.
        val titleRes = if (currentRoute == "privacy") {
            R.string.preferences__privacy
        } else {
            R.string.preferences__account
        }
        (requireActivity() as MainActivity).setToolbarTitleForFragment(getString(titleRes), true)
    }

    /**
     * Launches the system device-credential confirmation screen for [prompt]; reports to the
     * ViewModel when no such screen is available.
     */
    fun requestDeviceCredential(prompt: CredentialPrompt) {
        val keyguardManager = ServiceUtil.getKeyguardManager(requireContext())
        @Suppress("DEPRECATION")
        val intent = keyguardManager.createConfirmDeviceCredentialIntent(getString(prompt.titleRes()), null)
        // A null intent means no confirmation screen can be shown, commonly because the device has
        // no secure lock screen.
        if (intent != null) {
            deviceCredentialLauncher.launch(intent)
        } else {
            viewModel.onDeviceCredentialUnavailable()
        }
    }

    fun navigate(actionId: Int) {
        val navController = findNavController()
        // Navigates only while this fragment is the current destination, so repeated triggers
        // cannot run an action from some other destination.
        if (navController.currentDestination?.id == R.id.accountPreferenceFragment) {
            navController.navigate(actionId)
        }
    }

    /** Enabled only on the Privacy screen; forwards Back to [upClicks]. */
    private val privacyBackCallback = object : OnBackPressedCallback(false) {
        override fun handleOnBackPressed() {
            // On a conflated channel trySend never suspends, and several quick presses before
            // collection merge into one signal.
            upClicks.trySend(Unit)
        }
    }

    /**
     * Consumes the Toolbar Up click on the Privacy screen and forwards it to [upClicks]. Any other
     * destination leaves navigation untouched.
     */
    internal val upButtonInterceptor = object : MenuProvider {
        override fun onCreateMenu(menu: Menu, menuInflater: MenuInflater) = Unit

        override fun onMenuItemSelected(menuItem: MenuItem): Boolean {
            // Returning false leaves the click to the activity's normal Up handling.
            if (menuItem.itemId != android.R.id.home || currentRoute != "privacy") {
                return false
            }
            upClicks.trySend(Unit)
            return true
        }
    }

    companion object {
        private const val KEY_CURRENT_ROUTE = "account_route"
    }
}
