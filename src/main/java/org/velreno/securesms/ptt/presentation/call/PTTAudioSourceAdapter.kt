/*
 * Binds a list of audio output devices to rows, each with an icon, a localized name and a mark on
 * the selected device. The selection lives in the adapter: tapping a row moves selectedDevice to
 * that device, redraws the old and new rows, then hands the device to the callback. Device names
 * use a Context captured from the parent of the first created holder, with English fallbacks until
 * then.
 */
package org.velreno.securesms.ptt.presentation.call

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.appcompat.widget.AppCompatImageView
import androidx.recyclerview.widget.RecyclerView

import com.twilio.audioswitch.AudioDevice

import org.msb.vatan.R

class PTTAudioSourceAdapter(
    private var audioDevices: List<AudioDevice>,
    private var selectedDevice: AudioDevice?,
    private val onAudioDeviceSelected: (AudioDevice) -> Unit
) : RecyclerView.Adapter<PTTAudioSourceAdapter.AudioDeviceViewHolder>() {

    /**
     * Stays null until onCreateViewHolder runs, and until then getDeviceDisplayName returns the
     * fallback literals.
     */
    private var context: Context? = null
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): AudioDeviceViewHolder {
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.item_audio_source, parent, false)
        context = parent.context
        return AudioDeviceViewHolder(view)
    }

    override fun onBindViewHolder(holder: AudioDeviceViewHolder, position: Int) {
        val audioDevice = audioDevices[position]
        val deviceName = getDeviceDisplayName(audioDevice)

        holder.deviceName.text = deviceName
        holder.deviceIcon.setImageResource(getDeviceIcon(audioDevice))

        // Show/hide selection indicator
        holder.selectedIndicator.visibility = if (audioDevice == selectedDevice) {
            View.VISIBLE
        } else {
            View.GONE
        }

        holder.itemView.setOnClickListener {
            // The old index is looked up before selectedDevice changes. With no prior match,
            // indexOf gives -1 and only the tapped row is redrawn. For example, with the selection
            // at 2 and a tap at 0, rows 0 and 2 are notified and then the callback runs.
            val previousIndex = audioDevices.indexOf(selectedDevice)
            selectedDevice = audioDevice
            notifyItemChanged(position)
            if (previousIndex != -1) {
                notifyItemChanged(previousIndex)
            }
            onAudioDeviceSelected(audioDevice)
        }
    }

    override fun getItemCount(): Int = audioDevices.size

    /**
     * Get display name for audio device
     */
    fun getDeviceDisplayName(audioDevice: AudioDevice): String {
        return when (audioDevice) {
            is AudioDevice.BluetoothHeadset -> context?.getString(R.string.WebRtcAudioOutputToggle__bluetooth) ?: "Bluetooth"
            is AudioDevice.WiredHeadset -> context?.getString(R.string.WebRtcAudioOutputToggle__wired_headset) ?: "Wired Headset"
            is AudioDevice.Speakerphone -> context?.getString(R.string.WebRtcAudioOutputToggle__speaker) ?: "Speaker"
            is AudioDevice.Earpiece -> context?.getString(R.string.WebRtcAudioOutputToggle__phone_earpiece) ?: "Earpiece"
            else -> audioDevice.name
        }
    }

    /**
     * Get icon resource for audio device
     */
    fun getDeviceIcon(audioDevice: AudioDevice): Int {
        // Earpiece, speakerphone and any other device type share the speaker icon.
        return when (audioDevice) {
            is AudioDevice.BluetoothHeadset -> R.drawable.ic_ptt_bluetooth
            is AudioDevice.WiredHeadset -> R.drawable.ic_ptt_headphone
            else -> R.drawable.ic_ptt_speaker
        }
    }

    /**
     * Looks up the three child views once per holder, so binding only sets their content.
     */
    class AudioDeviceViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val deviceIcon: AppCompatImageView = itemView.findViewById(R.id.ivAudioDeviceIcon)
        val deviceName: TextView = itemView.findViewById(R.id.tvAudioDeviceName)
        val selectedIndicator: AppCompatImageView = itemView.findViewById(R.id.ivSelectedIndicator)
    }
}
