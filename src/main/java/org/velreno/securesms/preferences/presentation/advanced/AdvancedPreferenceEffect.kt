/*
 * Lists the actions the advanced preferences screen asks its host to perform, kept apart from the
 * displayed state. The list is closed, so a `when` over it must cover each effect.
 */
package org.velreno.securesms.preferences.presentation.advanced

sealed interface AdvancedPreferenceEffect {
  data object RestartApp : AdvancedPreferenceEffect

  data object OpenDeviceSettings : AdvancedPreferenceEffect

  data object OpenExportChats : AdvancedPreferenceEffect

  /**
   * Both this effect and OpenVersionUpdate carry the chosen VersionChannel.
   */
  data class RequestStoragePermission(val channel: VersionChannel) : AdvancedPreferenceEffect

  data class OpenVersionUpdate(val channel: VersionChannel) : AdvancedPreferenceEffect

  data class ShowToast(val toast: AdvancedPreferenceToast) : AdvancedPreferenceEffect
}
