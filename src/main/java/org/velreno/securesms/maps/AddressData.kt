/*
 * Kinds of address a shared place carries; DEFAULT_TYPE is a plain location.
 */
package org.velreno.securesms.maps

object AddressData {
  const val DEFAULT_TYPE = 0
}
