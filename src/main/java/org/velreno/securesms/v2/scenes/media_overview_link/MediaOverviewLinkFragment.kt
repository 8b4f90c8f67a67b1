/*
 * The links tab of the media overview: the links the thread's messages carried. A tap opens the
 * link, or selects it while a selection is made; a long press selects it.
 */
package org.velreno.securesms.v2.scenes.media_overview_link

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.View
import androidx.fragment.app.viewModels
import java.util.Locale
import org.velreno.securesms.databinding.V2FragmentMediaOverviewLinkBinding
import org.velreno.securesms.v2.base.BaseFragment
import org.velreno.securesms.v2.scenes.media_overview.MediaOverviewActivity

class MediaOverviewLinkFragment : BaseFragment<V2FragmentMediaOverviewLinkBinding>(V2FragmentMediaOverviewLinkBinding::inflate),
    MediaOverviewLinkClickListener {

    val viewModel: MediaOverviewLinkViewModel by viewModels()

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        binding.lifecycleOwner = viewLifecycleOwner
        binding.setMediaOverviewLinkViewModel(viewModel)
        binding.setMediaOverviewLinkClickListener(this)
        viewModel.loadLinkItems((requireActivity() as MediaOverviewActivity).address, Locale.getDefault(), "")
    }

    override fun onItemClick(item: MediaOverviewLinkModel) {
        if (viewModel.selectedItemCount.value!! > 0) {
            viewModel.selectItem(item)
        } else {
            startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(item.url)))
        }
    }

    override fun onItemLongClick(item: MediaOverviewLinkModel) {
        viewModel.selectItem(item)
    }
}
