/*
 * The list rows' failed-message alert.
 */
package org.velreno.securesms.v2.extensions

import org.velreno.securesms.components.AlertView

fun isShowingFailedAlert(view: AlertView, isFailed: Boolean) {
    if (isFailed) view.setFailed() else view.setNone()
}
