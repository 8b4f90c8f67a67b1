/*
 * Resource helpers for contexts.
 */
package org.velreno.securesms.util

import android.content.ContentResolver
import android.content.Context
import android.net.Uri
import androidx.annotation.AnyRes

/** An android.resource:// address of the resource [id] of this app, for players and views that take a Uri. */
fun Context.getResourceUri(@AnyRes id: Int): Uri =
  Uri.Builder()
    .scheme(ContentResolver.SCHEME_ANDROID_RESOURCE)
    .authority(packageName)
    .appendPath(id.toString())
    .build()
