/*
 * Small resource lookups: the resource ids an array resource lists and the colour a theme
 * attribute gives.
 */
package org.velreno.securesms.util

import android.content.Context
import android.util.TypedValue
import androidx.annotation.ArrayRes
import androidx.annotation.AttrRes
import androidx.annotation.ColorInt
import androidx.core.content.ContextCompat

object ResUtil {

  /** The resource id of each entry of the array, 0 for an entry that is no resource. */
  @JvmStatic
  fun getResourceIds(context: Context, @ArrayRes arrayRes: Int): IntArray {
    val typedArray = context.resources.obtainTypedArray(arrayRes)
    try {
      return IntArray(typedArray.length()) { typedArray.getResourceId(it, 0) }
    } finally {
      typedArray.recycle()
    }
  }

  /** The colour the context's theme gives the attribute, whether a colour or a colour resource. */
  @JvmStatic
  @ColorInt
  fun getColor(context: Context, @AttrRes attr: Int): Int {
    val typedValue = TypedValue()
    context.theme.resolveAttribute(attr, typedValue, true)
    return if (typedValue.resourceId != 0) ContextCompat.getColor(context, typedValue.resourceId) else typedValue.data
  }
}
