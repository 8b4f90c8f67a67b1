package org.velreno.securesms.util.keyboard

/**
 * Told when the soft keyboard appears or disappears.
 */
interface SoftKeyboardToggleListener {
    fun onToggleSoftKeyboard(isVisible: Boolean)
}
