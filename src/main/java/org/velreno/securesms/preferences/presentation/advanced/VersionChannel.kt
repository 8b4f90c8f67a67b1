/*
 * Which server version a manual update looks at: the stable (minimum valid) one or the test one.
 */
package org.velreno.securesms.preferences.presentation.advanced

enum class VersionChannel {
  STABLE,
  TEST
}
