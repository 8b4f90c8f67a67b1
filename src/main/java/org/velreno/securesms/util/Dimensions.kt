/*
 * Converts a size given in dp into pixels of the context's display.
 */
package org.velreno.securesms.util

import android.content.Context

fun Int.toDp(context: Context): Int = (this * context.resources.displayMetrics.density + 0.5f).toInt()
