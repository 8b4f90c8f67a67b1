/*
 * The new device's link data, read from its QR code or link: its provisioning id ("uuid") and its
 * Base64 public key ("pub_key"), both query parameters of the link.
 */
package org.velreno.securesms.linkdevices

import android.net.Uri

data class LinkPayload(
  val ephemeralId: String,
  val publicKeyEncoded: String
)

/** The payload of [data], or null when the link lacks its id or its key. */
fun parseLinkPayload(data: String): LinkPayload? {
  val uri = Uri.parse(data)
  if (uri.isOpaque) return null
  val ephemeralId = uri.getQueryParameter("uuid")
  val publicKey = uri.getQueryParameter("pub_key")
  if (ephemeralId.isNullOrEmpty() || publicKey.isNullOrEmpty()) return null
  return LinkPayload(ephemeralId, publicKey)
}
