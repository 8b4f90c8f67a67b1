/*
 * Shows one Reminder: its title and text, a tap on which runs its ok action, and a close button
 * for a dismissable one. Closing hides the view and tells the dismiss listener.
 */
package org.velreno.securesms.components.reminder

import android.content.Context
import android.util.AttributeSet
import android.view.Gravity
import android.widget.ImageButton
import android.widget.LinearLayout
import android.widget.TextView

class ReminderView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : LinearLayout(context, attrs) {

    fun interface OnDismissListener {
        fun onDismiss()
    }

    private val titleView = TextView(context)
    private val textView = TextView(context)
    private val closeButton = ImageButton(context)
    private var dismissListener: OnDismissListener? = null

    init {
        orientation = HORIZONTAL
        gravity = Gravity.CENTER_VERTICAL
        val padding = (12 * resources.displayMetrics.density).toInt()
        setPadding(padding, padding, padding, padding)
        val texts = LinearLayout(context).apply { orientation = VERTICAL }
        titleView.setTypeface(titleView.typeface, android.graphics.Typeface.BOLD)
        texts.addView(titleView)
        texts.addView(textView)
        addView(texts, LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f))
        closeButton.setImageResource(android.R.drawable.ic_menu_close_clear_cancel)
        closeButton.setBackgroundColor(0)
        addView(closeButton)
        visibility = GONE
    }

    fun showReminder(reminder: Reminder) {
        titleView.text = reminder.title
        titleView.visibility = if (reminder.title.isNullOrEmpty()) GONE else VISIBLE
        textView.text = reminder.text
        setOnClickListener(reminder.okListener)
        closeButton.visibility = if (reminder.isDismissable) VISIBLE else GONE
        closeButton.setOnClickListener { v ->
            hide()
            reminder.dismissListener?.onClick(v)
            dismissListener?.onDismiss()
        }
        visibility = VISIBLE
    }

    fun setOnDismissListener(listener: OnDismissListener?) {
        dismissListener = listener
    }

    fun hide() {
        visibility = GONE
    }
}
