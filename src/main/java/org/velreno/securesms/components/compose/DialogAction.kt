/*
 * One button of an AppAlertDialog: its label, its test tag and what a tap does.
 */
package org.velreno.securesms.components.compose

data class DialogAction(
  val text: String,
  val testTag: String,
  val onClick: () -> Unit
)
