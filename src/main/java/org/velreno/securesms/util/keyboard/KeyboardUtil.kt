/*
 * Watches an activity's window for the soft keyboard: it counts as shown while the visible part
 * of the window is more than 15% shorter than the window's root view.
 */
package org.velreno.securesms.util.keyboard

import android.app.Activity
import android.graphics.Rect
import android.view.View
import android.view.ViewTreeObserver

object KeyboardUtil {

    private val listeners = mutableMapOf<SoftKeyboardToggleListener, Pair<View, ViewTreeObserver.OnGlobalLayoutListener>>()

    @JvmStatic
    fun addKeyboardToggleListener(activity: Activity, listener: SoftKeyboardToggleListener) {
        removeKeyboardToggleListener(listener)
        val rootView = activity.window.decorView.findViewById<View>(android.R.id.content)
        var wasVisible: Boolean? = null
        val layoutListener = ViewTreeObserver.OnGlobalLayoutListener {
            val visibleFrame = Rect()
            rootView.getWindowVisibleDisplayFrame(visibleFrame)
            val height = rootView.rootView.height
            val isVisible = height > 0 && height - visibleFrame.bottom > height * 0.15
            // Only changes are reported, not every layout pass.
            if (isVisible != wasVisible) {
                wasVisible = isVisible
                listener.onToggleSoftKeyboard(isVisible)
            }
        }
        rootView.viewTreeObserver.addOnGlobalLayoutListener(layoutListener)
        listeners[listener] = Pair(rootView, layoutListener)
    }

    @JvmStatic
    fun removeKeyboardToggleListener(listener: SoftKeyboardToggleListener?) {
        val registered = listeners.remove(listener ?: return) ?: return
        registered.first.viewTreeObserver.removeOnGlobalLayoutListener(registered.second)
    }
}
