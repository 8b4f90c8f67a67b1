package org.velreno.securesms.ptt.presentation.call

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.twilio.audioswitch.AudioDevice

import org.msb.vatan.R

/**
 * The device list, the current selection and the callback are held as constructor fields, not in
 * the arguments bundle. Their defaults give the no-argument constructor that the system uses to
 * recreate the sheet, which then lists no device.
 */
class PTTAudioSourceBottomSheet(
    private val audioDevices: List<AudioDevice> = emptyList(),
    private val selectedDevice: AudioDevice? = null,
    private val onAudioDeviceSelected: (AudioDevice) -> Unit = {}
) : BottomSheetDialogFragment() {

    lateinit var adapter: PTTAudioSourceAdapter
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return inflater.inflate(R.layout.bottom_sheet_audio_source, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // A tap runs the caller's callback first, then closes the sheet, so one selection both
        // switches output and dismisses.
        adapter = PTTAudioSourceAdapter(audioDevices, selectedDevice) {
            onAudioDeviceSelected(it)
            dismiss()
        }
        val recyclerView = view.findViewById<RecyclerView>(R.id.recyclerViewAudioSources)
        recyclerView.adapter = adapter
    }

    companion object
}
