/*
 * Shows a guest conference screen whose two buttons either open the conference link in a browser
 * or copy it to the clipboard. onCreate asks the ViewModel to fetch the link and wires the
 * buttons. Both handlers read guestConferenceUrlLiveData's current value at click time rather than
 * observing it, so a click before the fetch completes, or after it failed, shows the
 * link-not-found toast.
 */
package org.velreno.securesms.v2.scenes.guestconference

import android.content.ActivityNotFoundException
import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.content.pm.ActivityInfo
import android.net.Uri
import android.os.Bundle
import android.view.MenuItem
import android.widget.Toast
import androidx.activity.viewModels
import androidx.appcompat.app.AppCompatActivity
import org.msb.vatan.R
import org.prisanex.call.logging.Log
import org.velreno.securesms.databinding.ActivityStartGuestConferenceBinding

class StartGuestConferenceActivity : AppCompatActivity() {

    private lateinit var binding: ActivityStartGuestConferenceBinding
    private val viewModel by viewModels<StartGuestConferenceViewModel>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityStartGuestConferenceBinding.inflate(layoutInflater)
        setContentView(binding.root)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        supportActionBar?.setTitle(R.string.guest_conference_title)
        requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_LOCKED

        // Runs on every onCreate, so a recreated activity starts a new fetch with a new room id,
        // which replaces the link held by the retained ViewModel.
        viewModel.fetchGuestConferenceInfo()
        setupButtons()
    }

    private fun startConference() {
        viewModel.guestConferenceUrlLiveData.value?.let { urlString ->

            val fixedUrlString = if (urlString.startsWith("http://") || urlString.startsWith("https://")) {
                urlString
            } else {
                "https://$urlString"
            }

            val webURL = Uri.parse(fixedUrlString)
            val browserIntent = Intent(Intent.ACTION_VIEW, webURL)
            try {
                startActivity(browserIntent)
            } catch (e: ActivityNotFoundException) {
                Log.e("StartGuestConferenceActivity", e)
                Toast.makeText(
                    this,
                    getString(R.string.guest_conference_browser_error_info),
                    Toast.LENGTH_SHORT
                ).show()
            }
        } ?: run {
            // URL is null, handle the error
            Toast.makeText(this, getString(R.string.guest_conference_link_not_found), Toast.LENGTH_SHORT).show()
        }
    }

    private fun setupButtons() {
        binding.startButton.setOnClickListener { startConference() }
        binding.copyButton.setOnClickListener { copyConferenceLink() }
    }

    private fun copyConferenceLink() {
        viewModel.guestConferenceUrlLiveData.value?.let { conferenceUrl ->
            val clipboard = getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
            // The label is only descriptive; the clip's text is the full link including its token.
            val clip = ClipData.newPlainText("Conference Link", conferenceUrl)
            clipboard.setPrimaryClip(clip)
            Toast.makeText(this, getString(R.string.guest_conference_link_copied), Toast.LENGTH_SHORT).show()
        } ?: run {
            // URL is null, handle the error
            Toast.makeText(this, getString(R.string.guest_conference_link_not_found), Toast.LENGTH_SHORT).show()
        }
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // The action-bar up arrow behaves like the back button.
        return if (item.itemId == android.R.id.home) {
            onBackPressed()
            true
        } else {
            super.onOptionsItemSelected(item)
        }
    }

}
