/*
 * How an attempt to link a new device ended.
 */
package org.velreno.securesms.linkdevices

enum class LinkResult {
  SUCCESS,
  NO_DEVICE,
  NETWORK_ERROR,
  KEY_ERROR,
  LIMIT_EXCEEDED,
  BAD_CODE
}
