/*
 * Told the link a new device sent after the user typed this account's manual code on it.
 */
package org.velreno.securesms.qr

fun interface LinkDevicesCodeListener {
  fun onLinkReceived(sgntLink: String?)
}
