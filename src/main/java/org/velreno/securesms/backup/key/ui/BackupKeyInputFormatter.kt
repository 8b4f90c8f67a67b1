/*
 * Keeps a typed backup key readable: as the user types, the text is regrouped into blocks of four
 * characters separated by spaces, upper case, the way the key is shown (AccountBackupKey).
 */
package org.velreno.securesms.backup.key.ui

import android.text.Editable
import android.text.TextWatcher
import android.widget.EditText

class BackupKeyInputFormatter(private val input: EditText) : TextWatcher {

  private var formatting = false

  override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) = Unit

  override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) = Unit

  override fun afterTextChanged(s: Editable) {
    if (formatting) return
    val formatted = s.filterNot { it.isWhitespace() }.toString().uppercase().chunked(4).joinToString(" ")
    if (formatted == s.toString()) return
    val charsBeforeCursor = s.subSequence(0, input.selectionEnd.coerceIn(0, s.length)).count { !it.isWhitespace() }
    formatting = true
    s.replace(0, s.length, formatted)
    input.setSelection((charsBeforeCursor + (charsBeforeCursor - 1).coerceAtLeast(0) / 4).coerceAtMost(s.length))
    formatting = false
  }
}
