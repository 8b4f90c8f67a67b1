/*
 * Supplies the call UI with a watermark. Whether it is enabled and the local number are read from
 * TextSecurePreferences on each access. Views come from one WatermarkViewProvider configured with
 * 18sp text, a fixed colour, 0.3 alpha and -30° rotation.
 */
package org.velreno.securesms.call

import android.content.Context
import android.view.View
import androidx.core.content.ContextCompat
import org.msb.vatan.R
import org.prisanex.call.watermark.WatermarkProvider
import org.velreno.securesms.util.TextSecurePreferences
import org.velreno.securesms.watermark.provider.WatermarkViewProvider

class WatermarkProviderImpl(val context: Context): WatermarkProvider {

    val viewProvider = WatermarkViewProvider(
        context = context,
        textSizeSp = 18f,
        textColor = ContextCompat.getColor(context, R.color.watermark_color),
        alpha = 0.3f,
        rotation = -30f // Custom rotation
    )
    /**
     * This is a getter rather than a stored value, so a change to the preference takes effect
     * without recreating this object.
     */
    override val isWatermarkEnabled: Boolean
        get() = TextSecurePreferences.isWatermarkActive(context)
    override val localNumber: String
        get() = TextSecurePreferences.getLocalNumber(context)

    override fun createWatermarkView(number: String, width: Int, height: Int): View {
        return viewProvider.createWatermarkView(number, width,height)
    }
}
