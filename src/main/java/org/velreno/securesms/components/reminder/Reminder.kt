/*
 * A banner above the conversation list: a title, a text, what a tap on it does and whether it can
 * be dismissed.
 */
package org.velreno.securesms.components.reminder

import android.view.View

abstract class Reminder(val title: CharSequence?, val text: CharSequence) {

    var okListener: View.OnClickListener? = null
    var dismissListener: View.OnClickListener? = null

    open val isDismissable: Boolean get() = true
}
