package org.velreno.securesms.linkdevices

import androidx.compose.runtime.DisposableEffectResult

/**
 * Reports help as unavailable when disposed.
 * @param onHelpAvailableChange Called when help becomes available or unavailable.
 */
class HelpAvailableDisposable(private val onHelpAvailableChange: (Boolean) -> Unit) : DisposableEffectResult {
    /** Reports help as unavailable. */
    override fun dispose() = onHelpAvailableChange(false)
}
