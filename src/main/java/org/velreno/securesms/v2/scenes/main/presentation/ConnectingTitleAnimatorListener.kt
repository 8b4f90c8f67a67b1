package org.velreno.securesms.v2.scenes.main.presentation

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.view.View
import org.velreno.securesms.databinding.V2ActivityMainBinding

/**
 * Ends the toolbar's swap to the "connecting" title: once the app icon has slid away it is hidden
 * and put back in place, and the connecting title shows.
 */
class ConnectingTitleAnimatorListener(
    private val binding: V2ActivityMainBinding,
    private val activity: MainActivity
) : AnimatorListenerAdapter() {

    override fun onAnimationEnd(animation: Animator) {
        if (activity.isFinishing) return
        binding.activityMainToolbarMainIcon.visibility = View.GONE
        binding.activityMainToolbarMainIcon.translationY = 0f
        binding.activityMainToolbarMainIconConnectingLayout.translationY = 0f
        binding.activityMainToolbarMainIconConnectingLayout.alpha = 1f
        binding.activityMainToolbarMainIconConnectingLayout.visibility = View.VISIBLE
    }
}
