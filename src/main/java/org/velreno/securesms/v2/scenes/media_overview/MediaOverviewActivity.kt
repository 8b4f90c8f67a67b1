/*
 * The media overview: a conversation's pictures and videos, documents, audio and links, one tab
 * each, read by the tab fragments' view models. Opened from the storage screen's review it shows
 * every conversation's media (the reserved all-threads address), largest first, and has no links
 * tab (links are read per thread). Audio plays through the voice note player under the tabs.
 */
package org.velreno.securesms.v2.scenes.media_overview

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.widget.FrameLayout
import com.google.android.material.tabs.TabLayoutMediator
import org.msb.vatan.R
import org.velreno.securesms.PassphraseRequiredActivity
import org.velreno.securesms.components.voice.VoiceNoteMediaController
import org.velreno.securesms.components.voice.VoiceNotePlayerView
import org.velreno.securesms.database.Address
import org.velreno.securesms.databinding.V2ActivityMediaOverviewBinding
import org.velreno.securesms.v2.base.PagerAdapter
import org.velreno.securesms.v2.scenes.media_overview_audio.MediaOverviewAudioFragment
import org.velreno.securesms.v2.scenes.media_overview_document.MediaOverviewDocumentFragment
import org.velreno.securesms.v2.scenes.media_overview_gallery.MediaOverviewGalleryFragment
import org.velreno.securesms.v2.scenes.media_overview_link.MediaOverviewLinkFragment

/**
 * Hosts the media overview's tabs and its voice note player. Its fields are public and are set in
 * onCreate.
 */
class MediaOverviewActivity : PassphraseRequiredActivity() {

    lateinit var binding: V2ActivityMediaOverviewBinding
    lateinit var address: Address
    /**
     * True only when the intent asks for it, as buildForStoragePreferences does; otherwise false.
     */
    var isSizeBased: Boolean = false
    lateinit var voiceNoteMediaController: VoiceNoteMediaController

    override fun onCreate(savedInstanceState: Bundle?, ready: Boolean) {
        binding = V2ActivityMediaOverviewBinding.inflate(layoutInflater)
        binding.lifecycleOwner = this
        setContentView(binding.root)
        setSupportActionBar(binding.activityMediaOverviewToolbar)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        binding.activityMediaOverviewToolbar.setNavigationOnClickListener { finish() }

        // The address extra is required; a missing one throws here.
        address = intent.getParcelableExtra(ADDRESS_EXTRA)!!
        isSizeBased = intent.getBooleanExtra(SIZE_BASED_EXTRA, false)
        // The serialized address is compared with the reserved constant, and the result picks both
        // the title and the set of tabs.
        val forAllThreads = address.serialize() == ALL_THREADS_ADDRESS
        title = getString(if (forAllThreads) R.string.media_overview_activity_all_media else R.string.media_overview_activity_title)

        // Each pair holds a tab title and its fragment. The pager gets the fragments in this
        // order, and the tab mediator takes titles from the same index, so both stay aligned
        // because they come from one list.
        val pages = mutableListOf(
            R.string.media_overview_activity_gallery to MediaOverviewGalleryFragment(),
            R.string.media_overview_activity_documents to MediaOverviewDocumentFragment(),
            R.string.media_overview_activity_audio to MediaOverviewAudioFragment()
        )
        // Links appear only for a single conversation, for example giving four tabs for one chat
        // and three for all chats.
        if (!forAllThreads) pages += R.string.media_overview_activity_links to MediaOverviewLinkFragment()
        binding.activityMediaOverviewViewPager.adapter = PagerAdapter(this, pages.map { it.second })
        TabLayoutMediator(binding.activityMediaOverviewTabLayout, binding.activityMediaOverviewViewPager) { tab, position ->
            tab.setText(pages[position].first)
        }.attach()

        voiceNoteMediaController = VoiceNoteMediaController(this)
        // A present state makes sure the player exists and then shows it. An absent state hides it
        // only if it was already inflated, so hiding never inflates the stub.
        voiceNoteMediaController.voiceNotePlayerViewState.observe(this) { state ->
            if (state.isPresent) {
                val playerView = voiceNotePlayerView()
                playerView.setState(state.get())
                playerView.show()
            } else if (binding.activityMediaOverviewVoiceNotePlayer.isInflated) {
                voiceNotePlayerView().hide()
            }
        }
    }

    private fun voiceNotePlayerView(): VoiceNotePlayerView {
        val stub = binding.activityMediaOverviewVoiceNotePlayer
        // The stub is inflated the first time the player is needed; later calls reuse the inflated
        // root.
        val root = if (stub.isInflated) stub.root else stub.viewStub!!.inflate()
        val playerView = (root as FrameLayout).findViewById<VoiceNotePlayerView>(R.id.voice_note_player_view)
        // Set again on each call and replaces the earlier listener, forwarding play, pause and
        // close to the same controller.
        playerView.setListener(object : VoiceNotePlayerView.Listener {
            override fun onPlay() = voiceNoteMediaController.resume()
            override fun onPause() = voiceNoteMediaController.pause()
            override fun onClose() = voiceNoteMediaController.stop()
        })
        return playerView
    }

    companion object {
        const val ADDRESS_EXTRA = "address"
        const val SIZE_BASED_EXTRA = "is_size_based"

        /** The address ThreadMediaCursorLoader reads as every thread's media. */
        const val ALL_THREADS_ADDRESS = "+9000000-61"

        /** Every conversation's media, largest first: the storage screen's review. */
        @JvmStatic
        fun buildForStoragePreferences(context: Context): Intent =
            Intent(context, MediaOverviewActivity::class.java)
                .putExtra(ADDRESS_EXTRA, Address.fromSerialized(ALL_THREADS_ADDRESS))
                .putExtra(SIZE_BASED_EXTRA, true)
    }
}
