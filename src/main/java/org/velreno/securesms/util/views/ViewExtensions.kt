/*
 * Small View helpers: show or hide a view, and fade it in or out.
 */
package org.velreno.securesms.util.views

import android.view.View

fun View.show() {
  visibility = View.VISIBLE
}

fun View.gone() {
  visibility = View.GONE
}

/** The same helpers called with the view as the argument. */
@JvmName("showView")
fun show(view: View) = view.show()

@JvmName("goneView")
fun gone(view: View) = view.gone()

/**
 * Fades the view to [visibility] over [duration] ms; it ends fully shown or with that visibility.
 */
fun View.fadeVisibility(visibility: Int, duration: Long) {
  animate().cancel()
  if (visibility == View.VISIBLE) {
    if (this.visibility != View.VISIBLE) alpha = 0f
    this.visibility = View.VISIBLE
    animate().alpha(1f).setDuration(duration).start()
  } else {
    animate().alpha(0f).setDuration(duration).withEndAction {
      this.visibility = visibility
      alpha = 1f
    }.start()
  }
}
