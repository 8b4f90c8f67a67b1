/*
 * Shows a storage-management screen in Compose inside a fragment hosted by MainActivity. The
 * screen renders state collected from StorageManagementViewModel and sends user actions back to
 * it. Each resume refreshes the view model's pending thread and sets the activity's toolbar title,
 * and each pause clears that title. Tapping a conversation tells the view model which thread is
 * being opened, then navigates to the details destination with that thread id. The media action
 * launches MediaOverviewActivity instead.
 */
package org.velreno.securesms.storagemanagement

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.platform.ComposeView
import androidx.compose.ui.platform.ViewCompositionStrategy
import androidx.core.os.bundleOf
import androidx.fragment.app.Fragment
import androidx.fragment.app.activityViewModels
import androidx.navigation.fragment.findNavController
import org.msb.vatan.R
import org.velreno.securesms.components.compose.theme.AppComposeTheme
import org.velreno.securesms.mms.GlideApp
import org.velreno.securesms.v2.scenes.main.presentation.MainActivity
import org.velreno.securesms.v2.scenes.media_overview.MediaOverviewActivity

class StorageManagementFragment : Fragment() {

    val viewModel: StorageManagementViewModel by activityViewModels()

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        return ComposeView(requireContext()).apply {
            // Disposing on the view tree lifecycle ties the composition to the fragment's view, so
            // it is torn down when that view is destroyed rather than when the fragment itself is.
            setViewCompositionStrategy(ViewCompositionStrategy.DisposeOnViewTreeLifecycleDestroyed)
            setContent {
                AppComposeTheme {
                    StorageManagementContent()
                }
            }
        }
    }

    override fun onResume() {
        super.onResume()
        viewModel.refreshPendingThread()
        (requireActivity() as MainActivity).setToolbarTitleForFragment(getString(R.string.preferences__storage), true)
    }

    override fun onPause() {
        super.onPause()
        (requireActivity() as MainActivity).setToolbarTitleForFragment(null, false)
    }

    @Composable
    fun StorageManagementContent() {
        val state by viewModel.state.collectAsState()
        // remember keeps one Glide request manager and the same callback instances across
        // recompositions, so StorageManagementScreen gets stable lambdas instead of new ones on
        // every state change.
        val glideRequests = remember { GlideApp.with(this@StorageManagementFragment) }
        val recipientResolver = remember(viewModel) { viewModel::recipientFor }
        val openMediaOverview: () -> Unit = remember(this) {
            {
                startActivity(MediaOverviewActivity.buildForStoragePreferences(requireContext()))
            }
        }
        val setSortType = remember(viewModel) { viewModel::setSortType }
        val openConversation = remember(this) { this@StorageManagementFragment::openConversationDetails }

        StorageManagementScreen(
            state = state,
            recipientFor = recipientResolver,
            glideRequests = glideRequests,
            onReviewStorage = openMediaOverview,
            onSortSelected = setSortType,
            onConversationClick = openConversation
        )
    }

    fun openConversationDetails(conversation: StorageConversationUi) {
        // The thread id is handed to the view model before navigate runs, so it is recorded before
        // this fragment pauses.
        viewModel.onNavigatingToDetails(conversation.threadId)
        findNavController().navigate(
            R.id.action_storageManagement_to_details,
            bundleOf("threadId" to conversation.threadId)
        )
    }
}
