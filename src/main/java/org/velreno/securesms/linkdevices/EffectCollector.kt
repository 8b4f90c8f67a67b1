/*
 * Turns each device list effect from a flow into a UI action. Three effects go to callbacks
 * supplied by the caller, and an unlink failure shows a long toast through the held context. The
 * collector keeps no state, so each emission is handled on its own, in arrival order.
 */
package org.velreno.securesms.linkdevices

import android.content.Context
import android.widget.Toast
import kotlinx.coroutines.flow.FlowCollector
import org.msb.vatan.R

/**
 * Collects the [DeviceListEffect]s emitted into a flow.
 * @param onOpenScan The callback to invoke when the QR scanner is to be opened.
 * @param onOpenManualCode The callback to invoke when the manual-code entry screen is to be opened.
 * @param context The [Context] used to display toasts.
 * @param onClose The callback to invoke when the device list is to be closed.
 */
class EffectCollector<T>(private val onOpenScan: () -> Unit, private val onOpenManualCode: () -> Unit, private val context: Context, private val onClose: () -> Unit) : FlowCollector<DeviceListEffect> {
    /**
     * Collects the [DeviceListEffect]s emitted into a flow.
     * @param value The emitted value.
     */
    override suspend fun emit(value: DeviceListEffect) {
        // The when covers every DeviceListEffect subtype, so adding an effect to the sealed
        // interface fails to compile here until it gets a branch.
        when (value) {
            DeviceListEffect.OpenScan -> onOpenScan()
            DeviceListEffect.OpenManualCode -> onOpenManualCode()
            // This is the only branch that needs the context.
            DeviceListEffect.UnlinkFailed -> Toast.makeText(context, R.string.DeviceListActivity_network_failed, Toast.LENGTH_LONG).show()
            DeviceListEffect.Close -> onClose()
        }
    }
}
