/*
 * The audio tab of the media overview: the thread's audio under their day headers. The play
 * button plays or pauses the item in the overview's voice note player; a tap selects the item
 * while a selection is made, a long press selects it.
 */
package org.velreno.securesms.v2.scenes.media_overview_audio

import android.os.Bundle
import android.view.View
import androidx.fragment.app.viewModels
import java.util.Locale
import org.velreno.securesms.components.AudioView
import org.velreno.securesms.databinding.V2FragmentMediaOverviewAudioBinding
import org.velreno.securesms.v2.base.BaseFragment
import org.velreno.securesms.v2.scenes.media_overview.MediaOverviewActivity
import org.velreno.securesms.v2.scenes.media_overview.MediaOverviewModel

class MediaOverviewAudioFragment : BaseFragment<V2FragmentMediaOverviewAudioBinding>(V2FragmentMediaOverviewAudioBinding::inflate),
    MediaOverviewAudioClickListener, AudioPlaybackListener {

    val viewModel: MediaOverviewAudioViewModel by viewModels()

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        binding.lifecycleOwner = viewLifecycleOwner
        binding.setMediaOverviewAudioViewModel(viewModel)
        binding.setMediaOverviewAudioClickListener(this)
        binding.setAudioPlaybackListener(this)
        val activity = requireActivity() as MediaOverviewActivity
        viewModel.loadAudioItems(activity.address, Locale.getDefault(), activity.isSizeBased)
    }

    override fun onItemClick(item: MediaOverviewModel) {
        if (viewModel.selectedItemCount.value!! > 0) viewModel.selectItem(item)
    }

    override fun onItemLongClick(item: MediaOverviewModel) {
        viewModel.selectItem(item)
    }

    override fun onPlaybackToggled(audioView: AudioView, item: MediaOverviewModel, play: Boolean) {
        val controller = (requireActivity() as MediaOverviewActivity).voiceNoteMediaController
        val uri = item.attachment?.dataUri ?: return
        if (play) controller.play(uri, item.attachment.fileName ?: item.displayName.orEmpty()) else controller.pause()
    }
}
