/*
 * What the version update dialog tells the user before an update is started.
 */
package org.velreno.securesms.preferences.presentation.advanced

enum class VersionUpdatePrompt {
  NEW_VERSION,
  UNCOMPLETED_UPDATE,
  NEW_UNSTABLE_VERSION
}
