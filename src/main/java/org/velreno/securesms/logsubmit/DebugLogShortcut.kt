/*
 * Adds a launcher shortcut that opens SubmitDebugLogActivity directly. publish builds the intent,
 * label and icon, then passes one dynamic shortcut to ShortcutManagerCompat. Any exception is
 * logged and not rethrown, so callers never see a failure.
 */
package org.velreno.securesms.logsubmit

import android.content.Context
import android.content.Intent
import androidx.core.content.pm.ShortcutInfoCompat
import androidx.core.content.pm.ShortcutManagerCompat
import androidx.core.graphics.drawable.IconCompat
import org.msb.vatan.R
import org.velreno.securesms.logging.Log

object DebugLogShortcut {
  @JvmField
  val TAG = Log.tag(DebugLogShortcut::class.java)

  @JvmStatic
  fun publish(context: Context) {
    try {
      // FLAG_ACTIVITY_NEW_TASK lets the activity start even when context is not an Activity.
      val intent = Intent(context, SubmitDebugLogActivity::class.java)
        .setAction(Intent.ACTION_VIEW)
        .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
      val label = context.getString(R.string.preferences__submit_debug_log)

      // The fixed id means repeated calls update the same shortcut instead of adding another.
      val shortcut = ShortcutInfoCompat.Builder(context, "submit_debug_log")
        .setShortLabel(label)
        .setLongLabel(label)
        .setIcon(IconCompat.createWithResource(context, R.drawable.ic_shortcut_submit_debug_log))
        .setIntent(intent)
        .build()

      ShortcutManagerCompat.addDynamicShortcuts(context, listOf(shortcut))
    } catch (e: Exception) {
      Log.w(TAG, "Hata ayıklama kaydı kısayolu yayınlanamadı.", e)
    }
  }
}
