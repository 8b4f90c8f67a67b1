/*
 * The trailing content of a toggle row on the advanced screen: its switch, which shows the row's
 * checked value and leaves the tap to the row.
 */
package org.velreno.securesms.preferences.presentation.advanced

import androidx.compose.runtime.Composable
import org.velreno.securesms.components.compose.SettingsCardToggle

internal fun toggleRowContent(row: AdvancedPreferenceRow.Toggle): @Composable () -> Unit = {
  SettingsCardToggle(checked = row.checked)
}
