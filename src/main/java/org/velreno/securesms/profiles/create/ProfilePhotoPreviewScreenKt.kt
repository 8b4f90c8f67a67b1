/*
 * Shows a profile photo full screen on a black backdrop as a shared element keyed "avatar". During
 * the enter/exit transition its corners animate between rounded and square. Both scopes come from
 * the caller: SharedTransitionScope supplies the shared-element modifiers, and
 * AnimatedVisibilityScope drives the corner animation and the shared movement.
 */
@file:JvmName("ProfilePhotoPreviewScreenKt")
@file:OptIn(ExperimentalSharedTransitionApi::class)

package org.velreno.securesms.profiles.create

import android.graphics.Bitmap
import androidx.compose.animation.AnimatedVisibilityScope
import androidx.compose.animation.EnterExitState
import androidx.compose.animation.ExperimentalSharedTransitionApi
import androidx.compose.animation.SharedTransitionScope
import androidx.compose.animation.core.animateInt
import androidx.compose.animation.core.tween
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.asImageBitmap
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.res.colorResource
import org.msb.vatan.R

/**
 * معاينة صورة الملف الشخصي بملء الشاشة، عنصرًا مشتركًا بالمفتاح "avatar".
 * تتحرك الزاوية من 50% إلى 0% عند الظهور وتعود عند الاختفاء.
 */
@Composable
fun ProfilePhotoPreviewScreen(
    photo: Bitmap,
    sharedTransitionScope: SharedTransitionScope,
    animatedVisibilityScope: AnimatedVisibilityScope
) {
    // Keyed on photo, so the ImageBitmap wrapper is rebuilt only when a different Bitmap is passed
    // in.
    val bitmap = remember(photo) { photo.asImageBitmap() }
    // The target is 0 only in the Visible state and 50 otherwise, so entering goes from 50 to 0
    // and exiting from 0 to 50, each over 300 ms.
    val cornerPercent by animatedVisibilityScope.transition.animateInt(
        transitionSpec = { tween(300) },
        label = "previewCorner"
    ) { state -> if (state == EnterExitState.Visible) 0 else 50 }

    Box(
        modifier = Modifier
            .fillMaxSize()
            .background(colorResource(R.color.black)),
        contentAlignment = Alignment.Center
    ) {
        // sharedElement and rememberSharedContentState are members of SharedTransitionScope, so
        // they are reachable only inside this block.
        with(sharedTransitionScope) {
            // The aspect ratio follows the bitmap, so 1200×800 gives 1.5. At 50 percent a
            // non-square image clips to a pill shape, because the percent is taken against its
            // shorter side.
            Image(
                bitmap = bitmap,
                contentDescription = null,
                modifier = Modifier
                    .testTag("photo_preview_profile")
                    .aspectRatio(bitmap.width.toFloat() / bitmap.height)
                    .sharedElement(
                        sharedContentState = rememberSharedContentState(key = "avatar"),
                        animatedVisibilityScope = animatedVisibilityScope
                    )
                    .clip(RoundedCornerShape(percent = cornerPercent)),
                contentScale = ContentScale.Crop
            )
        }
    }
}
