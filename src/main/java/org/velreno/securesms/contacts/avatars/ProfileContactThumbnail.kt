/*
 * Supplies a contact's profile avatar as a ContactPhoto, with ThumbnailHelper providing both the
 * stream and the file by address. avatarObject plays no part in loading; it only feeds the disk
 * cache key and equality, so a new avatarObject for the same address gives a new cache entry.
 */
package org.velreno.securesms.contacts.avatars

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.net.Uri
import java.io.BufferedInputStream
import java.io.IOException
import java.io.InputStream
import java.security.MessageDigest
import org.velreno.securesms.database.Address
import org.velreno.securesms.logging.Log
import org.velreno.securesms.profiles.ThumbnailHelper

class ProfileContactThumbnail(val address: Address, val avatarObject: String) : ContactPhoto {
  val TAG = "ProfileContactThumbnail"

  @Throws(IOException::class)
  override fun openInputStream(context: Context): InputStream? {
    return ThumbnailHelper().getInputStreamFor(context, address)
  }

  override fun getUri(context: Context): Uri? {
    return Uri.fromFile(ThumbnailHelper().getThumbnailFile(context, address))
  }

  override fun getBitmap(context: Context): Bitmap? {
    return try {
      // An IOException while opening or decoding is logged and yields null instead of propagating.
      BufferedInputStream(openInputStream(context)).use { BitmapFactory.decodeStream(it) }
    } catch (e: IOException) {
      Log.w(this.TAG, e)
      null
    }
  }

  /**
   * The serialized address is hashed before avatarObject, so changing either value or this order
   * changes every cache key.
   */
  override fun updateDiskCacheKey(messageDigest: MessageDigest) {
    messageDigest.update(address.serialize().toByteArray())
    messageDigest.update(avatarObject.toByteArray())
  }

  override fun equals(other: Any?): Boolean {
    if (other !is ProfileContactThumbnail) return false
    return address == other.address && avatarObject == other.avatarObject
  }

  override fun hashCode(): Int {
    var result = address.hashCode()
    // Combines the same two fields that equals compares, so equal thumbnails share a hash.
    result = result xor avatarObject.hashCode()
    return result
  }
}
