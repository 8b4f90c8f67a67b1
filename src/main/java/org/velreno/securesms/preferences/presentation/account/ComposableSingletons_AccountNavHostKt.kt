/*
 * Holds one composable destination body for the account navigation host, which always renders the
 * privacy preference screen.
 */
package org.velreno.securesms.preferences.presentation.account

import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import org.velreno.securesms.preferences.presentation.privacy.PrivacyPreferenceRoute

/** Destination content of the account nav host that shows the privacy preferences. */
object `ComposableSingletons$AccountNavHostKt` {
    /**
     * The back stack entry is ignored, so route arguments never change what this shows.
     */
    internal val `lambda-1`: @Composable (NavBackStackEntry) -> Unit = {
        PrivacyPreferenceRoute()
    }
}
