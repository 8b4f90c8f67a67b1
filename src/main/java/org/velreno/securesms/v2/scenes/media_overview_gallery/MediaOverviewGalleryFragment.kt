/*
 * The gallery tab of the media overview: the thread's pictures and videos in a grid under their
 * day headers. A tap opens the picture full screen (or selects it while a selection is made); a
 * long press selects it.
 */
package org.velreno.securesms.v2.scenes.media_overview_gallery

import android.content.Intent
import android.os.Bundle
import android.view.View
import androidx.fragment.app.viewModels
import androidx.recyclerview.widget.GridLayoutManager
import java.util.Locale
import org.velreno.securesms.MediaPreviewActivity
import org.velreno.securesms.databinding.V2FragmentMediaOverviewGalleryBinding
import org.velreno.securesms.v2.base.BaseFragment
import org.velreno.securesms.v2.scenes.media_overview.MediaOverviewActivity
import org.velreno.securesms.v2.scenes.media_overview.MediaOverviewModel

class MediaOverviewGalleryFragment : BaseFragment<V2FragmentMediaOverviewGalleryBinding>(V2FragmentMediaOverviewGalleryBinding::inflate) {

    val viewModel: MediaOverviewGalleryViewModel by viewModels()

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val adapter = MediaOverviewGalleryAdapter(::onItemClick, viewModel::selectItem)
        val layoutManager = GridLayoutManager(requireContext(), SPAN_COUNT)
        layoutManager.spanSizeLookup = object : GridLayoutManager.SpanSizeLookup() {
            override fun getSpanSize(position: Int): Int = if (adapter.isHeader(position)) SPAN_COUNT else 1
        }
        binding.fragmentMediaOverviewGalleryRecyclerView.layoutManager = layoutManager
        binding.fragmentMediaOverviewGalleryRecyclerView.adapter = adapter

        viewModel.bucket.observe(viewLifecycleOwner) { bucket ->
            // Selection flips the flag on the items the list already holds, so the diff sees no
            // change: the cells are bound again once the list is in.
            adapter.submitList(bucket.getSections()) { adapter.notifyItemRangeChanged(0, adapter.itemCount) }
            binding.fragmentMediaOverviewGalleryNoMediaGroup.visibility = if (bucket.mediaItems.isEmpty()) View.VISIBLE else View.GONE
        }
        val activity = requireActivity() as MediaOverviewActivity
        viewModel.loadGalleryItems(activity.address, Locale.getDefault(), activity.isSizeBased)
    }

    private fun onItemClick(item: MediaOverviewModel) {
        val uri = item.attachment?.dataUri
        if (viewModel.selectedItemCount.value!! > 0 || uri == null) {
            viewModel.selectItem(item)
        } else {
            startActivity(Intent(requireContext(), MediaPreviewActivity::class.java).setData(uri))
        }
    }

    companion object {
        private const val SPAN_COUNT = 3
    }
}
