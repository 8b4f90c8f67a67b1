/*
 * Progress dialog with no title that cannot be cancelled, whose text blinks and can grow by an
 * ellipsis. onCreate binds the text view and starts the animation, so addThreeDotsToMessage and
 * addTextBlinkAnimation work only after the dialog has been created, since the lateinit field is
 * unset before then. show and dismiss are posted to the main thread.
 */
package org.velreno.securesms.components

import android.annotation.SuppressLint
import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.text.TextUtils
import android.view.Window
import android.view.animation.AlphaAnimation
import android.view.animation.Animation
import android.widget.TextView
import org.msb.vatan.R
import org.velreno.securesms.util.Util

class AppProgressDialog(context: Context, private val message: String? = null) : Dialog(context) {

    private lateinit var appProgressDialogTextView: TextView

    init {
        // This must come before setContentView, because Android rejects window features requested
        // after content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        setContentView(R.layout.app_progress_dialog_layout)
        setCancelable(false)
    }

    public override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        val appProgressDialogTextView: TextView = findViewById(R.id.app_progress_dialog_text_view)
        // A null or blank message leaves the layout's own text in place.
        if (message != null && !TextUtils.isEmpty(message.trim())) {
            appProgressDialogTextView.text = message
        }
        this.appProgressDialogTextView = appProgressDialogTextView
        addTextBlinkAnimation()

    }

    override fun show() {
        Util.runOnMain {
            super.show()
        }
    }

    override fun dismiss() {
        Util.runOnMain {
            super.dismiss()
        }
    }

    @SuppressLint("SetTextI18n")
    fun addThreeDotsToMessage() {
        // Each call appends one more ellipsis character, so two calls add "……" after the text.
        appProgressDialogTextView.text = this.appProgressDialogTextView.text.toString() + "…"
    }

    fun addTextBlinkAnimation() {
        val animation: Animation = AlphaAnimation(1F, 0F)
        // Alpha fades from fully visible to invisible over 750 ms after a 100 ms delay, then
        // reverses forever, giving a 1.5 s blink cycle.
        animation.duration = 750L
        animation.startOffset = 100L
        animation.repeatMode = Animation.REVERSE
        animation.repeatCount = Animation.INFINITE
        appProgressDialogTextView.startAnimation(animation)
    }
}
