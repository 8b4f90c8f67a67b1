/*
 * The tick beside an outgoing message: none, pending (a clock), sent (one tick), delivered
 * (a circled tick) or read (the read receipt).
 */
package org.velreno.securesms.components

import android.content.Context
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatImageView
import org.msb.vatan.R

class DeliveryStatusView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : AppCompatImageView(context, attrs) {

    fun setNone() {
        setImageDrawable(null)
        visibility = GONE
    }

    fun setPending() = show(R.drawable.ic_delivery_pending)

    fun setSent() = show(R.drawable.ic_check_24)

    fun setDelivered() = show(R.drawable.ic_check_circle_24)

    fun setRead() = show(R.drawable.read_receipt_vector)

    private fun show(drawable: Int) {
        setImageResource(drawable)
        visibility = VISIBLE
    }
}
