/*
 * Shows a wallpaper in Compose by decoding its drawable off the main thread and drawing it once
 * ready. WallpaperImage measures its box, holds a bitmap state tied to the wallpaper and that
 * size, and a launched effect fills the state by calling loadWallpaper on the IO dispatcher.
 * loadWallpaper returns null on any failure, and then nothing is drawn.
 */
package org.velreno.securesms.wallpaper

import android.content.Context
import android.graphics.Bitmap
import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.ImageBitmap
import androidx.compose.ui.graphics.asImageBitmap
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.testTag
import com.bumptech.glide.load.resource.bitmap.DownsampleStrategy
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.velreno.securesms.logging.Log
import org.velreno.securesms.mms.GlideApp

/**
 * Decodes the wallpaper's drawable through Glide at the measured size of the box (or the screen size
 * when a dimension is unbounded) and draws it cropped to fill the box.
 */
@Composable
fun WallpaperImage(wallpaper: Wallpaper, modifier: Modifier = Modifier) {
  val context = LocalContext.current
  BoxWithConstraints(modifier = modifier) {
    val screenWidth = context.resources.displayMetrics.widthPixels
    val screenHeight = context.resources.displayMetrics.heightPixels
    val width = if (constraints.hasBoundedWidth) constraints.maxWidth else screenWidth
    val height = if (constraints.hasBoundedHeight) constraints.maxHeight else screenHeight

    // Keying on wallpaper and size gives a new state object when either changes, which also
    // restarts the LaunchedEffect keyed on it; the value stays null until decoding finishes.
    val bitmap = remember(wallpaper, width, height) { mutableStateOf<ImageBitmap?>(null) }
    LaunchedEffect(bitmap) {
      bitmap.value = withContext(Dispatchers.IO) { loadWallpaper(context, wallpaper, width, height) }
    }

    // Nothing is drawn while loading or after a failed decode.
    bitmap.value?.let {
      Image(
        bitmap = it,
        contentDescription = null,
        modifier = Modifier
          .fillMaxSize()
          .testTag(WallpaperTestTags.image(wallpaper.name)),
        contentScale = ContentScale.Crop
      )
    }
  }
}

fun loadWallpaper(
  context: Context,
  wallpaper: Wallpaper,
  width: Int,
  height: Int
): ImageBitmap? {
  return try {
    // get() blocks until Glide finishes, so callers must be off the main thread. CENTER_OUTSIDE
    // keeps the decoded image at least as large as the target, matching the Crop scaling.
    // coerceAtLeast turns a 0-pixel box into a 1-pixel target.
    GlideApp.with(context.applicationContext)
      .asBitmap()
      .load(wallpaper.resId)
      .downsample(DownsampleStrategy.CENTER_OUTSIDE)
      .submit(width.coerceAtLeast(1), height.coerceAtLeast(1))
      .get()
      .asImageBitmap()
  } catch (e: Exception) {
    // Any exception is logged and turned into null instead of being thrown into the effect.
    Log.w(TAG, "Wallpaper could not be decoded: ${wallpaper.name}", e)
    null
  }
}

private const val TAG = "WallpaperImage"
