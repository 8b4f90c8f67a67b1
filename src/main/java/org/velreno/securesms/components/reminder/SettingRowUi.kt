/*
 * Display flags for one setting row: hidden, INFO, clickable and showing fix-it unless set
 * otherwise.
 */
package org.velreno.securesms.components.reminder

data class SettingRowUi(
  val visible: Boolean = false,
  val status: RowStatus = RowStatus.INFO,
  val clickable: Boolean = true,
  val showFixIt: Boolean = true
)
