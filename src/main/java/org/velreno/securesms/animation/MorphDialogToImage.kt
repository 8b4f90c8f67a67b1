package org.velreno.securesms.animation

import android.content.Context
import android.graphics.Bitmap

/**
 * The avatar dialog's return transition: the container shrinks back to the avatar's bounds while
 * the avatar picture fades in over it.
 */
class MorphDialogToImage(startBitmap: Bitmap?, context: Context) : MorphImageToDialog(startBitmap, context) {
    override val fadeOut: Boolean = false
}
