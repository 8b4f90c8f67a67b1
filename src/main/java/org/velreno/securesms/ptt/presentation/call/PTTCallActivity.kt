/*
 * Shows one push-to-talk channel screen, taking the channel id from the launching intent, asking
 * the view model to load that channel, then wiring the controls and observing live data. The live
 * data comes from the view model, the shared PTTCurrentRoom object and the database observer.
 * In-call controls appear only while PTTCurrentRoom's room info carries this channel's id, and the
 * member count is recomputed whenever the room, its participants or the channel record change. The
 * mic button connects only after microphone permission is granted, and its recording state drives
 * the speaking message and mic state through the view model. Settings open in an overlay container
 * that back press closes before the activity itself is left.
 */
package org.velreno.securesms.ptt.presentation.call

import android.Manifest
import android.content.Context
import android.content.res.ColorStateList
import android.media.AudioAttributes
import android.media.AudioManager
import android.media.MediaPlayer
import android.os.Build
import android.os.Bundle
import android.os.VibrationEffect
import android.view.Gravity
import android.view.View
import android.widget.TextView
import android.widget.Toast
import androidx.activity.viewModels
import androidx.appcompat.app.AlertDialog
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import com.twilio.audioswitch.AudioDevice
import io.livekit.android.room.participant.ConnectionQuality
import org.msb.vatan.R
import org.velreno.securesms.PassphraseRequiredActivity
import org.velreno.securesms.databinding.ActivityPttcallBinding
import org.velreno.securesms.dependencies.ApplicationDependencies
import org.velreno.securesms.mms.GlideApp
import org.velreno.securesms.permissions.Permissions
import org.velreno.securesms.ptt.PTTSyncInfoCache
import org.velreno.securesms.ptt.presentation.settings.PTTSettingsFragment
import org.velreno.securesms.util.ServiceUtil
import org.whispersystems.libsignal.logging.Log

class PTTCallActivity : PassphraseRequiredActivity() {

    /**
     * Set once from the "CHANNEL_ID" extra; later code uses channelId!! because onCreate finishes
     * before any listener or observer exists when the extra is missing.
     */
    private var channelId: String? = null

    private lateinit var binding: ActivityPttcallBinding
    private val viewModel: PTTCallViewModel by viewModels()
    override fun onCreate(savedInstanceState: Bundle?, ready: Boolean) {
        binding = ActivityPttcallBinding.inflate(layoutInflater)
        setContentView(binding.root)

        channelId = intent?.getStringExtra("CHANNEL_ID")

        // With no id there is nothing to show, so the activity finishes and returns before
        // initListeners, whose channelId!! would otherwise throw.
        if(channelId == null){
            finish()
            return
        }

        // The loaded channel comes back through channelRecord, observed below, which fills the
        // title and the total member count.
        viewModel.getPttChannel(channelId!!)

        initListeners()

        observeData()
    }

    private fun observeData() {
        val currentRoom = PTTCurrentRoom

        currentRoom.roomInfo.observe(this) {
            // Room info is shared by all channels, so a null value or another channel's room hides
            // the in-call controls; INVISIBLE keeps their layout space.
            if (it?.roomId  == channelId) {
                binding.ivPTTChannelConnectionStatus.setImageResource(R.drawable.ic_ptt_channel_connected)
                binding.ivPTTChannelConnectionStatus.visibility = View.VISIBLE
                binding.ivPTTAlert.visibility = View.VISIBLE
                binding.ivConnectionHealth.visibility = View.VISIBLE
                binding.ivChangeAudioSource.visibility = View.VISIBLE
            } else {
                binding.ivPTTChannelConnectionStatus.visibility = View.INVISIBLE
                binding.ivPTTAlert.visibility = View.INVISIBLE
                binding.ivConnectionHealth.visibility = View.INVISIBLE
                binding.ivChangeAudioSource.visibility = View.INVISIBLE
            }

            // The member count is visible only while connected, so every room change refreshes it.
            updateMemberCount()
        }

        viewModel.activeSpeakerName.observe(this) { name ->
            binding.tvSpeakerName.text = name
        }

        // Whatever the event carries, the handler only forces the mic button to stop.
        viewModel.floorYieldEvent.observe(this) { event->
            binding.btnMicButton.forceStop()
        }

        viewModel.connectionQualityLiveData.observe(this) { quality ->
            if (quality == ConnectionQuality.EXCELLENT || quality == ConnectionQuality.GOOD ) {
                binding.ivConnectionHealth.setImageResource(R.drawable.ic_full_signal)
            } else {
                binding.ivConnectionHealth.setImageResource(R.drawable.ic_bad_signal)
            }
        }

        viewModel.channelRecord.observe(this) {
            binding.tvPTTChannelName.text = it?.title

            updateMemberCount()
        }

        currentRoom.activeParticipants.observe(this) {
            updateMemberCount()
        }

        viewModel.selectedAudioDevice.observe(this) { device ->
            updateAudioSourceIcon(device)
        }

        // Only a true value shows the toast; false or null does nothing.
        viewModel.alertChannelError.observe(this) { isError ->
            if (isError == true) {
                Toast.makeText(ApplicationDependencies.getApplication(), getString(R.string.PTT__CallActivity_alert_error), Toast.LENGTH_LONG).show()
            }
        }

        val observer = ApplicationDependencies.getDatabaseObserver()

        // A reload signal rechecks whether the channel is still known and refreshes its members;
        // an unknown channel then leaves the screen through the observer below.
        observer.reloadPTTChannels.observe(this) { reload->
            if(reload){
                channelId?.let {channelId->
                    viewModel.isUnknownChannel(channelId)
                    viewModel.refreshChannelMembers(channelId)
                }
            }
        }

        viewModel.isUnknownChannelLiveData.observe(this) { isUnknownChannel->
            if(isUnknownChannel){
                // This goes through the overridden onBackPressed, so with the settings overlay
                // open it only closes the overlay and the screen stays.
                onBackPressed()
            }
        }
    }

    /**
     * Total is the distinct union of members and admins, e.g. members [a, b] and admins [b, c]
     * give 3; the count is hidden and left unchanged while this channel is not the connected room.
     */
    private fun updateMemberCount() {
        val freshParticipants = viewModel.channelRecord.value?.members ?: emptyList()
        val freshAdmins = viewModel.channelRecord.value?.admins ?: emptyList()
        val totalUniqueMembers = (freshParticipants + freshAdmins).distinct().size
        val showCount = PTTCurrentRoom.isThisChannelConnected(channelId?:"")
        binding.tvPTTChannelMemberCount.visibility = if (showCount) View.VISIBLE else View.INVISIBLE
        if (!showCount) return

        binding.tvPTTChannelMemberCount.compoundDrawableTintList =
            ColorStateList.valueOf(ContextCompat.getColor(this, R.color.signal_accent_green))

        // For identities "u1.a", "u1.b" and "u2.a" the prefixes are u1, u1, u2, giving 2; a null
        // identity, one without "." or one starting with "." is dropped.
        val activeUniqueCount = if (showCount) {
            // Count distinct user ids, taken from the part before the first "." of each participant identity
            PTTCurrentRoom.activeParticipants.value
                ?.mapNotNull { it?.split(".")?.takeIf { parts -> parts.size >= 2 && parts[0].isNotEmpty() }?.get(0) }
                ?.toSet()?.size ?: 0
        } else {
            PTTSyncInfoCache.getInstance().getCachedChannelInfo(channelId!!)?.activeParticipantsCount ?: 0
        }

        // The format string receives the active count first, then the total.
        binding.tvPTTChannelMemberCount.text = getString(R.string.PTT__CallActivity__member_count, activeUniqueCount, totalUniqueMembers)
    }

    private fun initListeners() {

        binding.btnMicButton.apply {
            // The button gets the speaker name and room info live data with this channel's id.
            setMicStatusData(viewModel.activeSpeakerName)
            setRoomInfoData(PTTCurrentRoom.roomInfo,channelId!!)
            setOnRecordingStateChangedListener { isRecording ->
                if (isRecording) {
                    // as soon as the record has started, we play the ptt radio sound.
                    playNotificationSound()
                    // Start of recording sends the speaking message with true and then enables the
                    // mic; stopping sends it with its default argument and disables the mic.
                    viewModel.sendSpeakingMessage(true)
                    viewModel.setMicEnable()
                } else {
                    viewModel.sendSpeakingMessage()
                    viewModel.setMicDisable()
                }
            }

            // Connecting waits for RECORD_AUDIO; the rationale cannot be cancelled, and any denial
            // does nothing.
            setOnConnectionRequestListener {
                Permissions.with(this@PTTCallActivity)
                    .request(Manifest.permission.RECORD_AUDIO)
                    .ifNecessary()
                    .isCancellable(false)
                    .withRationaleDialog(getString(R.string.PTT__CallActivity__to_connect_to_room_needs_access_to_your_microphone), R.drawable.ic_mic_solid_24)
                    .withPermanentDenialDialogListener(getString(R.string.PTT__CallActivity__to_connect_to_room_needs_access_to_your_microphone)) {}
                    .onAnyDenied {  }
                    .onAllGranted {
                        connectToChannel()
                    }
                    .execute()
            }
        }

        // This path skips the permission request.
        binding.ivPTTChannelConnectionStatus.setOnClickListener {
            connectToChannel()
        }

        binding.ivChangeAudioSource.setOnClickListener {
            showAudioSourceSelectionBottomSheet()
        }

        binding.ivPTTAlert.setOnClickListener {
            // Only the positive button calls alertChannel; cancel just dismisses the dialog.
            val alert = AlertDialog.Builder(this)
            alert.setTitle(getString(R.string.attention))
            alert.setMessage(getString(R.string.PTT__CallActivity_send_alert))
            alert.setPositiveButton(getString(R.string.PTT__CallActivity_confirm)) { _, _ ->
                viewModel.alertChannel()
            }
            alert.setNegativeButton(getString(R.string.small_cancel), null)
            alert.show()
        }

        binding.tvPTTChannelMemberCount.setOnClickListener {
            // The participant list opens only while this channel is the connected room.
            if ( PTTCurrentRoom.isThisChannelConnected(channelId?:"")) {
                showActiveParticipantsBottomSheet()
            }
        }

        binding.ivPTTBack.setOnClickListener {
            onBackPressed()
        }

        binding.ivPTTSettings.setOnClickListener {
            // The settings fragment gets the channel id and a flag marking that it was opened from
            // this screen.
            val bundle = Bundle()
            bundle.putString("CHANNEL_ID", channelId)
            bundle.putBoolean("FROM_CALL_SCREEN", true)

            val pttFragment: Fragment = PTTSettingsFragment()
            pttFragment.arguments = bundle
            val supportFragmentManager = supportFragmentManager
            val tr = supportFragmentManager.beginTransaction()
            tr.replace(R.id.flPTTFragment, pttFragment)
            // Adding to the back stack lets onBackPressed pop the fragment and restore the main
            // layout.
            tr.addToBackStack(null)
            tr.commit()
            binding.flPTTFragment.visibility = View.VISIBLE
            binding.clMain.visibility = View.INVISIBLE
        }

        binding.ivConnectionHealth.setOnClickListener {
            // The same rule as the icon applies: null or any quality below GOOD reports poor.
            val quality = viewModel.connectionQualityLiveData.value
            val message = if (quality == ConnectionQuality.EXCELLENT || quality == ConnectionQuality.GOOD) {
                getString(R.string.PTT__connection_quality_good)
            } else {
                getString(R.string.PTT__connection_quality_poor)
            }

            showRaisedToast(message)
        }
    }

    private fun showRaisedToast(message: String) {
        val layout = layoutInflater.inflate(R.layout.ptt_call_toast, null)
        layout.findViewById<TextView>(R.id.ptt_toast_text).text = message
        // 120 dp converted to pixels, e.g. density 2.0 gives a 240 px offset from the bottom edge.
        val dp120 = (120 * resources.displayMetrics.density).toInt()
        Toast(this).apply {
            setDuration(Toast.LENGTH_SHORT)
            setView(layout)
            setGravity(Gravity.BOTTOM or Gravity.CENTER_HORIZONTAL, 0, dp120)
        }.show()    }

    private fun showAudioSourceSelectionBottomSheet() {
        val availableAudioDevices = viewModel.getAvailableAudioDevices()
        val currentAudioDevice = viewModel.getCurrentAudioDevice()
        // With no available devices nothing is shown; a choice goes to selectAudioDevice and
        // returns through selectedAudioDevice to update the icon.
        if (availableAudioDevices.isNotEmpty()) {
            val audioSourceBottomSheet = PTTAudioSourceBottomSheet(
                audioDevices = availableAudioDevices,
                selectedDevice = currentAudioDevice
            ) { selectedDevice ->
                viewModel.selectAudioDevice(selectedDevice)
            }
            audioSourceBottomSheet.show(supportFragmentManager, "PTTAudioSourceBottomSheet")
        }
    }

    private fun updateAudioSourceIcon(device: AudioDevice?) {
        // Earpiece shares the speaker icon, and null or any other device also falls back to it.
        when (device) {
            is AudioDevice.Speakerphone -> binding.ivChangeAudioSource.setImageResource(R.drawable.ic_ptt_speaker)
            is AudioDevice.Earpiece -> binding.ivChangeAudioSource.setImageResource(R.drawable.ic_ptt_speaker)
            is AudioDevice.BluetoothHeadset -> binding.ivChangeAudioSource.setImageResource(
                R.drawable.ic_ptt_bluetooth
            )
            is AudioDevice.WiredHeadset -> binding.ivChangeAudioSource.setImageResource(R.drawable.ic_ptt_headphone)
            else -> binding.ivChangeAudioSource.setImageResource(R.drawable.ic_ptt_speaker)
        }
    }

    private fun connectToChannel() {
        PTTCurrentRoom.connectToChannel(channelId!!)
    }

    private fun playNotificationSound() {
        // Any exception is logged with its message and not rethrown, so a failed sound never stops
        // the recording flow.
        try {
            val am = getSystemService(Context.AUDIO_SERVICE) as AudioManager
            // The voice-call volume index is copied into the music stream. This changes the music
            // volume on the device until the sound ends, when it is restored.
            val cv = am.getStreamVolume(AudioManager.STREAM_VOICE_CALL)
            val previousMusicVolume = am.getStreamVolume(AudioManager.STREAM_MUSIC)
            am.setStreamVolume(AudioManager.STREAM_MUSIC, cv, 0)
            val mp = MediaPlayer.create(this, R.raw.ptt_radio_sound)
            val vibrator = ServiceUtil.getVibrator(this)
            // Voice-communication usage routes the sound like call audio.
            mp?.setAudioAttributes(
                AudioAttributes.Builder().setUsage(AudioAttributes.USAGE_VOICE_COMMUNICATION).build()
            )
            // On completion the music volume captured before the change is restored, then the
            // player is released.
            mp.setOnCompletionListener {
                am.setStreamVolume(AudioManager.STREAM_MUSIC, previousMusicVolume, 0)
                mp.reset()
                mp.release()
            }
            // VibrationEffect needs API 26; older devices use the plain 200 ms vibrate call.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                vibrator.vibrate(
                    VibrationEffect.createOneShot(
                        200,
                        VibrationEffect.DEFAULT_AMPLITUDE
                    )
                )
            } else {
                vibrator.vibrate(200)
            }
            mp.start()
        } catch (exception: Exception) {
            Log.e("PTTCallActivity", exception.message)
        }
    }

    private fun showActiveParticipantsBottomSheet() {
        // The list is requested, then observed; the sheet opens whenever a non-empty list arrives,
        // while null or empty shows nothing.
        viewModel.getActiveParticipantsList()
        val activeParticipantsListLiveData = viewModel.activeParticipantsList
        activeParticipantsListLiveData.observe(
            this
        ) { activeParticipants ->
            if ((activeParticipants != null) && activeParticipants.isNotEmpty()) {
                val glideRequest = GlideApp.with(this)
                val participantsBottomSheet =
                    PTTActiveParticipantsBottomSheet.newInstance(
                        activeParticipants,
                        glideRequest
                    )
                participantsBottomSheet.show(
                    supportFragmentManager,
                    "PTTActiveParticipantsBottomSheet"
                )
            }
        }
    }

    override fun onResume() {
        super.onResume()
        // Each return to the foreground clears the silenced state on the shared room.
        PTTCurrentRoom.setSilenced(false) // Unsilence

    }

    override fun onBackPressed() {
        // A visible overlay means settings are open, so back closes them and shows the main layout
        // instead of leaving.
        if (binding.flPTTFragment.visibility == View.VISIBLE) {
            supportFragmentManager.popBackStack()
            binding.flPTTFragment.visibility = View.GONE
            binding.clMain.visibility = View.VISIBLE
        } else {
            super.onBackPressed()
        }
    }

    override fun onStop() {
        super.onStop()
        // The mic is disabled whenever the screen stops being visible, even if recording was still
        // in progress.
        viewModel.setMicDisable()
    }
}
