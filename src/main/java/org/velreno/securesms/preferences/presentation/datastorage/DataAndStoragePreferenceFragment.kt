/*
 * Shows the data-and-storage settings screen as Compose content inside a fragment, with the view
 * model owning both screen state and one-shot effects. The composable renders rows from the
 * collected state, shows a media download dialog when the state names one, and sends clicks,
 * confirmations and dismissals back to the view model. Effects are collected separately and turned
 * into navigation. The toolbar title is set on resume and cleared on pause, so the host activity
 * must be MainActivity.
 */
package org.velreno.securesms.preferences.presentation.datastorage

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.platform.ComposeView
import androidx.compose.ui.platform.ViewCompositionStrategy
import androidx.fragment.app.Fragment
import androidx.fragment.app.viewModels
import androidx.navigation.fragment.findNavController
import org.msb.vatan.R
import org.velreno.securesms.components.compose.theme.AppComposeTheme
import org.velreno.securesms.v2.scenes.main.presentation.MainActivity

class DataAndStoragePreferenceFragment : Fragment() {

    val viewModel: DataAndStorageViewModel by viewModels()

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View = ComposeView(requireContext()).apply {
        // Ties the composition to the fragment's view lifecycle, so it is disposed together with
        // the view.
        setViewCompositionStrategy(ViewCompositionStrategy.DisposeOnViewTreeLifecycleDestroyed)
        setContent {
            AppComposeTheme {
                DataAndStorageContent()
            }
        }
    }

    override fun onResume() {
        super.onResume()
        (requireActivity() as MainActivity).setToolbarTitleForFragment(getString(R.string.preferences__storage_management), true)
    }

    override fun onPause() {
        super.onPause()
        (requireActivity() as MainActivity).setToolbarTitleForFragment(null, false)
    }

    @Composable
    fun DataAndStorageContent() {
        val state by viewModel.state.collectAsState()

        // Keyed on Unit, so effects are collected for as long as this composable stays in the
        // composition.
        LaunchedEffect(Unit) {
            viewModel.effects.collect { effect ->
                when (effect) {
                    DataStorageEffect.OpenStorageManagement -> {
                        findNavController().navigate(R.id.action_dataAndStorage_to_storageManagement)
                    }
                }
            }
        }

        DataAndStorageScreen(
            state = state.uiState,
            onRowClick = viewModel::onRowClick
        )

        // Only one dialog can be open at a time, and a null openDialog draws nothing.
        when (val dialog = state.openDialog) {
            is DataStorageDialog.MediaDownload -> {
                MediaDownloadDialog(
                    network = dialog.network,
                    initialSettings = viewModel.settingsFor(dialog.network),
                    onConfirm = { settings ->
                        viewModel.onMediaDownloadConfirmed(
                            dialog.network,
                            settings
                        )
                    },
                    onDismiss = viewModel::onDismissDialog
                )
            }
            null -> Unit
        }
    }
}
