/*
 * Puts a backup secret on the clipboard, marked sensitive so the system does not preview it.
 */
package org.velreno.securesms.backup.key

import android.content.ClipData
import android.content.ClipDescription
import android.content.ClipboardManager
import android.content.Context
import android.os.PersistableBundle

object BackupKeyClipboard {

  @JvmStatic
  fun copy(context: Context, text: String) {
    val clip = ClipData.newPlainText("backup key", text)
    clip.description.extras = PersistableBundle().apply { putBoolean(ClipDescription.EXTRA_IS_SENSITIVE, true) }
    (context.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager).setPrimaryClip(clip)
  }
}
