/*
 * Sets the animations of the next activity change.
 */
package org.velreno.securesms.util

import android.app.Activity

object TransitionAnimationsManager {

    /** The enter and exit animations of the activity change just started or finished; 0 for none. */
    @JvmStatic
    @Suppress("DEPRECATION")
    fun changeEnterTransition(activity: Activity, enterAnim: Int, exitAnim: Int) {
        activity.overridePendingTransition(enterAnim, exitAnim)
    }
}
