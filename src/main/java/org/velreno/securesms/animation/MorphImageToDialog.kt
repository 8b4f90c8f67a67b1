package org.velreno.securesms.animation

import android.animation.Animator
import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.content.Context
import android.graphics.Bitmap
import android.graphics.drawable.BitmapDrawable
import android.transition.ChangeBounds
import android.transition.TransitionValues
import android.view.ViewGroup

/**
 * The avatar dialog's enter transition: the container grows from the tapped avatar's bounds to the
 * dialog's, showing the avatar picture over it at first and fading it out as it grows.
 */
open class MorphImageToDialog(private val startBitmap: Bitmap?, private val context: Context) : ChangeBounds() {

    /** True when the picture fades out (image to dialog), false when it fades in (dialog to image). */
    protected open val fadeOut: Boolean = true

    override fun createAnimator(sceneRoot: ViewGroup, startValues: TransitionValues?, endValues: TransitionValues?): Animator? {
        val bounds = super.createAnimator(sceneRoot, startValues, endValues) ?: return null
        val view = endValues?.view ?: return bounds
        if (startBitmap == null) return bounds

        val picture = BitmapDrawable(context.resources, startBitmap)
        view.foreground = picture
        val from = if (fadeOut) 255 else 0
        val to = if (fadeOut) 0 else 255
        val fade = ObjectAnimator.ofInt(picture, "alpha", from, to)
        fade.addListener(object : AnimationCompleteListener() {
            override fun onAnimationEnd(animation: Animator) {
                if (fadeOut) view.foreground = null
            }
        })
        return AnimatorSet().apply { playTogether(bounds, fade) }
    }
}
