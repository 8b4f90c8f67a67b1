/*
 * Holds one immutable SettingRowUi per device setting plus a Boolean alert flag, so each new state
 * comes from copy() with the changed rows.
 */
package org.velreno.securesms.components.reminder

/**
 * With all defaults, only the parent notification row is visible, and it starts marked ERROR.
 */
data class DeviceSettingsUiState(
  val parentNotification: SettingRowUi = SettingRowUi(visible = true, status = RowStatus.ERROR),
  val messageChannel: SettingRowUi = SettingRowUi(),
  val callChannel: SettingRowUi = SettingRowUi(),
  val fullScreenIntent: SettingRowUi = SettingRowUi(),
  val batterySaver: SettingRowUi = SettingRowUi(),
  val dataSaver: SettingRowUi = SettingRowUi(),
  val pip: SettingRowUi = SettingRowUi(),
  val displayOver: SettingRowUi = SettingRowUi(),
  val xiaomiAlertVisible: Boolean = false,
  val autoStart: SettingRowUi = SettingRowUi(status = RowStatus.INFO)
)
