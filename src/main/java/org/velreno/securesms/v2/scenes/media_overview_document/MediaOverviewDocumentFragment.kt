/*
 * The documents tab of the media overview: the thread's files under their day headers. A tap
 * opens the document (the app's own readers for PDF and text, else another app), or selects it
 * while a selection is made; a long press selects it.
 */
package org.velreno.securesms.v2.scenes.media_overview_document

import android.os.Bundle
import android.view.View
import androidx.fragment.app.viewModels
import java.util.Locale
import org.velreno.securesms.databinding.V2FragmentMediaOverviewDocumentBinding
import org.velreno.securesms.mms.DocumentSlide
import org.velreno.securesms.v2.base.BaseFragment
import org.velreno.securesms.v2.extensions.openDocument
import org.velreno.securesms.v2.scenes.media_overview.MediaOverviewActivity
import org.velreno.securesms.v2.scenes.media_overview.MediaOverviewModel

class MediaOverviewDocumentFragment : BaseFragment<V2FragmentMediaOverviewDocumentBinding>(V2FragmentMediaOverviewDocumentBinding::inflate),
    MediaOverviewDocumentClickListener {

    val viewModel: MediaOverviewDocumentViewModel by viewModels()

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        binding.lifecycleOwner = viewLifecycleOwner
        binding.setMediaOverviewDocumentViewModel(viewModel)
        binding.setMediaOverviewDocumentClickListener(this)
        val activity = requireActivity() as MediaOverviewActivity
        viewModel.loadDocumentItems(activity.address, Locale.getDefault(), activity.isSizeBased, "")
    }

    override fun onItemClick(item: MediaOverviewModel) {
        val attachment = item.attachment
        if (viewModel.selectedItemCount.value!! > 0 || attachment == null) {
            viewModel.selectItem(item)
        } else {
            DocumentSlide(requireContext(), attachment).openDocument(requireContext())
        }
    }

    override fun onItemLongClick(item: MediaOverviewModel) {
        viewModel.selectItem(item)
    }
}
