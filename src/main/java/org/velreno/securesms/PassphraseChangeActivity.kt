/*
 * Changes the passphrase that guards the app's data: the old one, the new one and its repeat.
 * The new one is stored only when the old one matches and the two new entries agree.
 */
package org.velreno.securesms

import android.os.Bundle
import android.text.InputType
import android.widget.Button
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.Toast
import org.msb.vatan.R
import org.velreno.securesms.crypto.MasterSecretUtil

class PassphraseChangeActivity : BaseActivity() {

  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)
    supportActionBar?.setTitle(R.string.preferences__change_passphrase)
    // The fields are built in code with fixed ids, which lets the framework keep their typed text
    // when the activity is recreated, for example on rotation.
    val old = passwordField(R.id.old_passphrase, R.string.PassphraseChangeActivity_old_passphrase)
    val new = passwordField(R.id.new_passphrase, R.string.PassphraseChangeActivity_new_passphrase)
    val repeat = passwordField(R.id.repeat_passphrase, R.string.PassphraseChangeActivity_repeat_new_passphrase)
    val ok = Button(this).apply {
      id = R.id.ok_button
      setText(android.R.string.ok)
      setOnClickListener {
        val newText = new.text.toString()
        // The cheap checks come first and touch no stored data. An empty new passphrase, or a
        // repeat that differs (such as "abc" against "abd"), only shows the mismatch toast.
        when {
          newText.isEmpty() || newText != repeat.text.toString() ->
            Toast.makeText(this@PassphraseChangeActivity, R.string.PassphraseChangeActivity_passphrases_dont_match_exclamation, Toast.LENGTH_SHORT).show()
          // Reached only when the two new entries agree. A false result from the change is
          // reported as a wrong old passphrase, and the screen stays open for another try; success
          // closes it.
          !MasterSecretUtil.changeMasterSecretPassphrase(this@PassphraseChangeActivity, old.text.toString(), newText) ->
            Toast.makeText(this@PassphraseChangeActivity, R.string.PassphraseChangeActivity_incorrect_old_passphrase_exclamation, Toast.LENGTH_SHORT).show()
          else -> finish()
        }
      }
    }
    setContentView(LinearLayout(this).apply {
      orientation = LinearLayout.VERTICAL
      // Views appear top to bottom in this order: old, new, repeat, then the OK button.
      listOf(old, new, repeat, ok).forEach { addView(it) }
    })
  }

  private fun passwordField(viewId: Int, hintRes: Int): EditText = EditText(this).apply {
    id = viewId
    setHint(hintRes)
    // TYPE_TEXT_VARIATION_PASSWORD needs TYPE_CLASS_TEXT alongside it for the input to be masked.
    inputType = InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_PASSWORD
  }
}
