/*
 * The dialogs the About screen can open: a web page, the version changes list, or the debug
 * password prompt.
 */
package org.velreno.securesms.preferences.presentation.about

sealed interface AboutDialog {
  data class Html(val url: String) : AboutDialog
  data class VersionChanges(val changes: List<String>) : AboutDialog
  data object DebugPassword : AboutDialog
}
