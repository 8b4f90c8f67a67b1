package org.velreno.securesms.linkdevices

import android.net.Uri

/** Route builders for the linked-devices screens. */
object LinkedDevicesRoutes {
  /** `link/<encoded qr data>`; the payload is not URI-safe. */
  fun link(data: String): String = "link/" + Uri.encode(data)
}
