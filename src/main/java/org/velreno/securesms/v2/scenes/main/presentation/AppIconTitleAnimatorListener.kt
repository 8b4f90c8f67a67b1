package org.velreno.securesms.v2.scenes.main.presentation

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.view.View
import org.velreno.securesms.databinding.V2ActivityMainBinding

/**
 * Ends the toolbar's swap to the app icon: once the "connecting" title has slid away it is hidden
 * and put back in place, and the app icon shows.
 */
class AppIconTitleAnimatorListener(
    private val binding: V2ActivityMainBinding,
    private val activity: MainActivity
) : AnimatorListenerAdapter() {

    override fun onAnimationEnd(animation: Animator) {
        if (activity.isFinishing) return
        binding.activityMainToolbarMainIconConnectingLayout.visibility = View.GONE
        binding.activityMainToolbarMainIconConnectingLayout.translationY = 0f
        binding.activityMainToolbarMainIcon.translationY = 0f
        binding.activityMainToolbarMainIcon.alpha = 1f
        binding.activityMainToolbarMainIcon.visibility = View.VISIBLE
    }
}
