/*
 * Soft keyboard helpers for the app's text fields.
 */
package org.velreno.securesms.v2.extensions

import android.widget.EditText
import org.velreno.securesms.util.ServiceUtil

/** Hides the soft keyboard this field opened. */
fun EditText.closeKeyboard() {
    ServiceUtil.getInputMethodManager(context).hideSoftInputFromWindow(windowToken, 0)
}

/** Opens the soft keyboard while the field has focus and closes it when the focus leaves. */
fun EditText.openCloseKeyboard() {
    setOnFocusChangeListener { view, hasFocus ->
        val inputMethodManager = ServiceUtil.getInputMethodManager(view.context)
        if (hasFocus) inputMethodManager.showSoftInput(view, 0)
        else inputMethodManager.hideSoftInputFromWindow(view.windowToken, 0)
    }
}
