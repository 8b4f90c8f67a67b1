/*
 * Builds a horizontal bar in code: a weighted text column with the title and speaker, a silence
 * icon and a mic button. All shown state comes from PttQuickActionManager, and every tap or
 * recording change goes back to it. The bar starts hidden and stays hidden until bind is called
 * with a lifecycle owner and an active PTT is observed.
 */
package org.velreno.securesms.ptt.presentation.widget

import android.content.Context
import android.util.AttributeSet
import android.view.Gravity
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.lifecycle.LifecycleOwner
import org.msb.vatan.R
import org.velreno.securesms.ptt.PttQuickActionManager
import org.velreno.securesms.ptt.presentation.call.PTTQuickMicButton

/**
 * The main screen's bar for the PTT channel this device is in: the channel's name and who is
 * speaking (a tap opens the call screen), a button that silences the others and a quick talk
 * button. It shows only while a room is joined.
 */
class PTTQuickActionView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : LinearLayout(context, attrs) {

    private val titleView = TextView(context).apply { textSize = 16f }
    private val speakerView = TextView(context).apply { textSize = 12f }
    private val silenceView = ImageView(context)
    private val micButton = PTTQuickMicButton(context)

    init {
        orientation = HORIZONTAL
        gravity = Gravity.CENTER_VERTICAL
        // Hidden until the active-PTT observer in bind sees a non-null value.
        visibility = GONE
        // Eight density-independent pixels converted to pixels; at density 2.0 this is 16 px on
        // each side.
        val padding = (8 * resources.displayMetrics.density).toInt()
        setPadding(padding, padding, padding, padding)
        // The column gets width 0 with weight 1, so it takes all the width the fixed-size icon and
        // the mic button leave.
        addView(LinearLayout(context).apply {
            orientation = VERTICAL
            addView(titleView)
            addView(speakerView)
        }, LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f))
        // A 40 dp square, for example 120 px at density 3.0.
        val iconSize = (40 * resources.displayMetrics.density).toInt()
        addView(silenceView, LayoutParams(iconSize, iconSize))
        addView(micButton, LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT))

        setOnClickListener { PttQuickActionManager.openCallScreen(context) }
        silenceView.setOnClickListener { PttQuickActionManager.toggleSilence() }
        micButton.setMicStatusData(PttQuickActionManager.activeSpeakerName)
        // The button reports true when recording starts and false when it stops, which maps to
        // start and stop talking.
        micButton.onRecordingStateChangedListener = { talking ->
            if (talking) PttQuickActionManager.startTalking() else PttQuickActionManager.stopTalking()
        }
    }

    /**
     * Must be called for the bar ever to show; the observers follow the owner's lifecycle, and
     * each further call adds another set of them.
     */
    fun bind(owner: LifecycleOwner) {
        // Visibility depends only on whether an active PTT exists, not on its contents.
        PttQuickActionManager.getActivePtt().observe(owner) { active -> visibility = if (active != null) VISIBLE else GONE }
        PttQuickActionManager.getChannelTitle().observe(owner) { title -> titleView.text = title }
        PttQuickActionManager.activeSpeakerName.observe(owner) { speaker -> speakerView.text = speaker }
        // A null value counts as not silenced and shows the speaker icon.
        PttQuickActionManager.isSilenced.observe(owner) { silenced ->
            silenceView.setImageResource(if (silenced == true) R.drawable.ic_ptt_speaker_off else R.drawable.ic_ptt_speaker)
        }
        // Any emission stops the mic button at once, whatever value it carries.
        PttQuickActionManager.floorYieldEvent.observe(owner) { micButton.forceStop() }
    }
}
