/*
 * The red alert shown on a message or a conversation whose last message failed to send.
 */
package org.velreno.securesms.components

import android.content.Context
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatImageView
import org.msb.vatan.R

class AlertView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : AppCompatImageView(context, attrs) {

    fun setNone() {
        visibility = GONE
    }

    fun setFailed() {
        setImageResource(R.drawable.ic_error_red_24)
        visibility = VISIBLE
    }
}
