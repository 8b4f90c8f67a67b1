/*
 * Builds test tag strings by plain concatenation; for example, message("x") gives "x_message" and
 * button("x", "_ok") gives "x_ok".
 */
package org.velreno.securesms.emergency

/** Test tags for the emergency help dialogs: each dialog carries a message tag
 * (`<dialog>_message`) and button tags (`<dialog><suffix>`), so a test asserts
 * exactly which dialog is open without depending on incidental text. */
object EmergencyHelpTestTags {
  fun message(dialog: String): String = "${dialog}_message"

  fun button(dialog: String, suffix: String): String = "$dialog$suffix"
}
