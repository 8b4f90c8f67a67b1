/*
 * Shows or hides a view of the storage details screen (GONE when hidden).
 */
package org.velreno.securesms.storagemanagement

import android.view.View

fun visible(view: View, isVisible: Boolean) {
    view.visibility = if (isVisible) View.VISIBLE else View.GONE
}
