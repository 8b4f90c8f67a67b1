/*
 * Shows the chats settings screen with Compose inside a fragment. The view model's state feeds the
 * screen, and row clicks go back to the view model. The view model then emits Navigate effects,
 * which the fragment maps to navigation actions. While the fragment is resumed, it owns the
 * activity toolbar title and clears it again when paused.
 */
package org.velreno.securesms.preferences.presentation.chats

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.ui.platform.ComposeView
import androidx.compose.ui.platform.ViewCompositionStrategy
import androidx.fragment.app.Fragment
import androidx.fragment.app.viewModels
import androidx.navigation.fragment.findNavController
import org.msb.vatan.R
import org.velreno.securesms.components.compose.theme.AppComposeTheme
import org.velreno.securesms.v2.scenes.main.presentation.MainActivity

class ChatsPreferenceFragment : Fragment() {

    val viewModel: ChatsPreferenceViewModel by viewModels()

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        return ComposeView(requireContext()).apply {
            // Disposes the composition with the view's lifecycle rather than the fragment's, so
            // nothing keeps composing after the view is destroyed on the back stack.
            setViewCompositionStrategy(ViewCompositionStrategy.DisposeOnViewTreeLifecycleDestroyed)
            setContent {
                AppComposeTheme {
                    ChatsContent()
                }
            }
        }
    }

    override fun onResume() {
        super.onResume()
        (requireActivity() as MainActivity).setToolbarTitleForFragment(
            getString(R.string.preferences__chats),
            true
        )
        // Runs on every resume, so state reloads after returning from a sub-screen.
        viewModel.refresh()
    }

    /**
     * Clears the title so the next screen does not inherit it.
     */
    override fun onPause() {
        super.onPause()
        (requireActivity() as MainActivity).setToolbarTitleForFragment(null, false)
    }

    @Composable
    fun ChatsContent() {
        val currentViewState = viewModel.state.collectAsState()

        // Keyed on Unit, so effects are collected once for as long as this composition lives and
        // stop when it leaves.
        LaunchedEffect(Unit) {
            viewModel.effects.collect { effect ->
                when (effect) {
                    is ChatsPreferenceEffect.Navigate -> this@ChatsPreferenceFragment.navigate(effect.rowId)
                }
            }
        }

        ChatsPreferenceScreen(
            state = currentViewState.value.uiState,
            onRowClick = viewModel::onRowClick
        )
    }

    fun navigate(id: ChatsPreferenceRowId) {
        // Rows without a mapped action fall to the else branch and return without navigating.
        val action = when (id) {
            ChatsPreferenceRowId.AUTO_REPLY -> R.id.action_chatsPreferenceFragment_to_autoReplyFragment
            ChatsPreferenceRowId.BOT -> R.id.action_chatsPreferenceFragment_to_botPreferenceFragment
            ChatsPreferenceRowId.BACKUPS -> R.id.action_chatsPreferenceFragment_to_backupActivity
            else -> return
        }
        // A repeated click during a transition would otherwise run an action the new destination
        // does not define, which makes NavController throw.
        val navController = findNavController()
        // Only navigate while this fragment is the current destination
        if (navController.currentDestination?.id == R.id.chatsPreferenceFragment) {
            navController.navigate(action)
        }
    }
}
