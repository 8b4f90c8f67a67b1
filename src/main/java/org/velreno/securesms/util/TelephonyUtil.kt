/*
 * Phone-line state: whether a cellular (PSTN) call is going on, which an app call must not cut
 * into. Without the phone-state permission the line counts as free.
 */
package org.velreno.securesms.util

import android.app.Activity
import android.content.Context
import android.telephony.TelephonyManager
import org.velreno.securesms.logging.Log
import org.velreno.securesms.recipients.Recipient

object TelephonyUtil {

  private const val TAG = "TelephonyUtil"

  /** True while a cellular call rings or is held or active, whoever [recipient] is. */
  @JvmStatic
  @Suppress("DEPRECATION", "UNUSED_PARAMETER")
  fun isAnyPstnLineBusy(context: Context, recipient: Recipient, activity: Activity?): Boolean {
    val telephony = context.getSystemService(Context.TELEPHONY_SERVICE) as? TelephonyManager ?: return false
    return try {
      telephony.callState != TelephonyManager.CALL_STATE_IDLE
    } catch (e: SecurityException) {
      Log.w(TAG, "No phone-state permission", e)
      false
    }
  }
}
