/*
 * Immutable description of one tappable action: icon, title, tint defaulting to
 * material_on_surface_stroke, and the Runnable to run.
 */
package org.velreno.securesms.components

import androidx.annotation.ColorRes
import androidx.annotation.DrawableRes
import org.msb.vatan.R

data class ActionItem(
  @DrawableRes val iconRes: Int,
  val title: CharSequence,
  @ColorRes val tintRes: Int = R.color.material_on_surface_stroke,
  val action: Runnable
) {
}
