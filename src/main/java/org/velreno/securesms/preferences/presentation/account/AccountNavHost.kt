/*
 * Hosts a two-destination Compose navigation graph for the account settings, with the account
 * screen as start and Privacy pushed over it. One nav controller is shared by an effect that
 * reports each new route, a collector that turns Up clicks into a pop, and the NavHost itself.
 * System back is left alone here, and the account screen's callbacks pass through unchanged.
 */
package org.velreno.securesms.preferences.presentation.account

import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.semantics.testTagsAsResourceId
import androidx.navigation.compose.NavHost
import androidx.navigation.compose.composable
import androidx.navigation.compose.currentBackStackEntryAsState
import androidx.navigation.compose.rememberNavController
import kotlinx.coroutines.flow.Flow
import org.velreno.securesms.preferences.presentation.privacy.PrivacyPreferenceRoute

/**
 * The account surface's own navigation: the account screen at `account`, and the Privacy
 * sub-surface at `privacy` that replaces it in place. The current route is published through
 * [onRouteChange], and Up clicks from [upClicks] pop Privacy back to the account screen.
 */
@Composable
fun AccountNavHost(
    accountViewModel: AccountPreferenceViewModel,
    upClicks: Flow<Unit>,
    onRouteChange: (String) -> Unit,
    onOpenBackup: () -> Unit,
    onRequestDeviceCredential: (CredentialPrompt) -> Unit,
    onShowBackupKeySheet: (Long) -> Unit,
) {
    // The same controller backs the route publisher, the Up collector and the NavHost, so all
    // three see one back stack.
    val navController = rememberNavController()

    // This controller does not register with the system back dispatcher; system back is left to
    // the outer host.
    @Suppress("DEPRECATION")
    remember(navController) { navController.enableOnBackPressed(false) }

    // Publish the current route to the caller.
    val currentRoute = navController.currentBackStackEntryAsState().value?.destination?.route
    // Keyed on the route, so it runs once per change rather than per recomposition; a null route
    // before the graph is set reports nothing.
    LaunchedEffect(currentRoute) { currentRoute?.let(onRouteChange) }

    // Up pops back to the account screen, guarded on the destination so a stray Up can't pop the
    // account screen itself.
    LaunchedEffect(navController) {
        // Keyed on the controller, so the collection is not restarted by recomposition and lasts
        // while this composable stays composed.
        upClicks.collect {
            if (navController.currentDestination?.route == "privacy") {
                // Privacy is only ever pushed from the account screen, so one pop always lands
                // back on `account`.
                navController.popBackStack()
            }
        }
    }

    Surface(
        modifier = Modifier.fillMaxSize().semantics { testTagsAsResourceId = true },
        color = MaterialTheme.colorScheme.background,
    ) {
        // `account` is the start destination, so it is the bottom of the back stack.
        NavHost(navController = navController, startDestination = "account") {
            composable("account") {
                // Privacy is opened single-top so repeated taps don't stack it.
                AccountPreferenceRoute(
                    viewModel = accountViewModel,
                    onOpenPrivacy = { navController.navigate("privacy") { launchSingleTop = true } },
                    onOpenBackup = onOpenBackup,
                    onRequestDeviceCredential = onRequestDeviceCredential,
                    onShowBackupKeySheet = onShowBackupKeySheet,
                )
            }
            composable("privacy") {
                PrivacyPreferenceRoute()
            }
        }
    }
}
