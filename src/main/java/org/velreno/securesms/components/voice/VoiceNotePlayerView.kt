/*
 * Lays out, left to right, the play or pause button, the name filling the spare width and the
 * close button. The bar starts hidden and appears only when show is called. setState sets the text
 * and icon, and the stored state decides which listener callback the first button fires, so a null
 * or paused state calls onPlay.
 */
package org.velreno.securesms.components.voice

import android.content.Context
import android.util.AttributeSet
import android.view.Gravity
import android.widget.ImageButton
import android.widget.LinearLayout
import android.widget.TextView

/**
 * The bar above a screen's content while a voice note plays: who sent it, a play or pause button
 * and a close button.
 */
class VoiceNotePlayerView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : LinearLayout(context, attrs) {

    /** What the player shows: the note's sender and whether it is playing. */
    data class State(val name: String, val isPlaying: Boolean)

    interface Listener {
        fun onPlay()
        fun onPause()
        fun onClose()
    }

    private val playPauseButton = ImageButton(context)
    private val nameView = TextView(context)
    private val closeButton = ImageButton(context)
    private var listener: Listener? = null
    private var state: State? = null

    init {
        orientation = HORIZONTAL
        gravity = Gravity.CENTER_VERTICAL
        closeButton.setImageResource(android.R.drawable.ic_menu_close_clear_cancel)
        addView(playPauseButton)
        // A zero width with weight 1 lets the name take whatever width the two buttons leave.
        addView(nameView, LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f))
        addView(closeButton)
        playPauseButton.setOnClickListener {
            // With no listener set, the click does nothing.
            if (state?.isPlaying == true) listener?.onPause() else listener?.onPlay()
        }
        closeButton.setOnClickListener { listener?.onClose() }
        visibility = GONE
    }

    fun setListener(listener: Listener) {
        this.listener = listener
    }

    fun setState(state: State?) {
        this.state = state
        nameView.text = state?.name
        // A null state clears the name and shows the play icon.
        playPauseButton.setImageResource(if (state?.isPlaying == true) android.R.drawable.ic_media_pause else android.R.drawable.ic_media_play)
    }

    fun show() {
        visibility = VISIBLE
    }

    fun hide() {
        visibility = GONE
    }
}
