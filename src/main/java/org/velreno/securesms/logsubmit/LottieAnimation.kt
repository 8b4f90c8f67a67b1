/*
 * Plays a Lottie animation from a raw resource at a fixed size, once or in a loop.
 */
package org.velreno.securesms.logsubmit

import androidx.annotation.RawRes
import androidx.compose.foundation.layout.size
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.airbnb.lottie.compose.LottieCompositionSpec
import com.airbnb.lottie.compose.LottieConstants
import com.airbnb.lottie.compose.rememberLottieComposition
import com.airbnb.lottie.compose.LottieAnimation as LottiePlayer

@Composable
fun LottieAnimation(@RawRes animation: Int, loop: Boolean) {
  val composition = rememberLottieComposition(LottieCompositionSpec.RawRes(animation)).value
  LottiePlayer(
    composition = composition,
    modifier = Modifier.size(160.dp),
    iterations = if (loop) LottieConstants.IterateForever else 1
  )
}
