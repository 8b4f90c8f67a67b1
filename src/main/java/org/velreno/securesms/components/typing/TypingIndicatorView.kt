/*
 * Three dots that pulse while someone is typing; still and hidden when stopped.
 */
package org.velreno.securesms.components.typing

import android.content.Context
import android.util.AttributeSet
import android.view.animation.AlphaAnimation
import android.view.animation.Animation
import androidx.appcompat.widget.AppCompatTextView

class TypingIndicatorView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : AppCompatTextView(context, attrs) {

    var isAnimating = false
        private set

    init {
        text = "\u2022\u2022\u2022"
    }

    fun startAnimation() {
        if (isAnimating) return
        isAnimating = true
        visibility = VISIBLE
        startAnimation(AlphaAnimation(1f, 0.2f).apply {
            duration = 600
            repeatMode = Animation.REVERSE
            repeatCount = Animation.INFINITE
        })
    }

    fun stopAnimation() {
        isAnimating = false
        clearAnimation()
        visibility = GONE
    }
}
