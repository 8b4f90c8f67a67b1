/*
 * Makes the profile thumbnail, the small JPEG of the avatar that the service hands to the
 * directory, and its Base64 form for the service.
 */
package org.velreno.securesms.util

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import java.io.ByteArrayOutputStream
import java.io.IOException
import java.io.InputStream

object ThumbnailManager {

    private const val THUMBNAIL_SIZE = 96
    private const val THUMBNAIL_QUALITY = 70

    /** The image of the stream scaled to fit THUMBNAIL_SIZE pixels, as JPEG bytes. */
    @JvmStatic
    @Throws(IOException::class)
    fun createProfileThumbnailTypeOfByteArray(inputStream: InputStream): ByteArray {
        val bitmap = BitmapFactory.decodeStream(inputStream) ?: throw IOException("Not an image")
        val scale = minOf(1f, THUMBNAIL_SIZE.toFloat() / maxOf(bitmap.width, bitmap.height))
        val thumbnail = Bitmap.createScaledBitmap(bitmap, maxOf(1, (bitmap.width * scale).toInt()), maxOf(1, (bitmap.height * scale).toInt()), true)
        val output = ByteArrayOutputStream()
        thumbnail.compress(Bitmap.CompressFormat.JPEG, THUMBNAIL_QUALITY, output)
        return output.toByteArray()
    }

    /** The thumbnail bytes as the Base64 text the service keeps; null for none. */
    @JvmStatic
    fun decodeThumbnailBase64(thumbnail: ByteArray?): String? =
        thumbnail?.let { Base64.encodeBytes(it) }
}
