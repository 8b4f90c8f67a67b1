/*
 * Sets the animations of the next activity change.
 */
package org.velreno.securesms.util

import android.app.Activity
import org.msb.vatan.R

object TransitionAnimationsManager {

    /** The enter and exit animations of the activity change just started or finished; 0 for none. */
    @JvmStatic
    @Suppress("DEPRECATION")
    fun changeEnterTransition(activity: Activity, enterAnim: Int, exitAnim: Int) {
        activity.overridePendingTransition(enterAnim, exitAnim)
    }

    /** The app's usual forward animations: the new screen slides in from the right. */
    @JvmStatic
    fun setTransitionAnimationsToDefaultAnimations(activity: Activity) {
        changeEnterTransition(activity, R.anim.slide_from_right, R.anim.slide_to_left)
    }
}
