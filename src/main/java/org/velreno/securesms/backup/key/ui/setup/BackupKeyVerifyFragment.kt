/*
 * Checks that the user can retype the generated auto key before setup completes. On every edit the
 * text is parsed and compared with the activity's generatedKey, and confirm is enabled only on a
 * match. Confirm repeats the check and then calls completeSetup(AUTO_KEY), while close and
 * see-again route back through the activity.
 */
package org.velreno.securesms.backup.key.ui.setup

import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.Toast
import androidx.fragment.app.Fragment
import com.google.android.material.textfield.TextInputLayout
import org.msb.vatan.R
import org.velreno.securesms.backup.key.AccountBackupKey
import org.velreno.securesms.backup.key.BackupKeyMode
import org.velreno.securesms.backup.key.ui.BackupKeyInputFormatter

class BackupKeyVerifyFragment : Fragment() {

  override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
    return inflater.inflate(R.layout.fragment_backup_key_verify, container, false)
  }

  override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
    val activity = requireActivity() as BackupKeySetupActivity

    view.findViewById<View>(R.id.backup_key_toolbar_close).setOnClickListener {
      activity.navigateBack()
    }

    val input = view.findViewById<EditText>(R.id.backup_key_verify_input)
    // The formatter is registered before the evaluate watcher, so it is notified first on each
    // edit.
    input.addTextChangedListener(BackupKeyInputFormatter(input))

    val generatedKey = activity.generatedKey
    // Without a key there is nothing to compare against, so the wizard closes before any further
    // wiring.
    if (generatedKey == null) {
      // No key to verify against: report the failure and close the wizard.
      Toast.makeText(requireContext(), R.string.BackupKeySetup__generation_failed, Toast.LENGTH_LONG).show()
      activity.finish()
      return
    }

    val confirm = view.findViewById<View>(R.id.backup_key_verify_confirm)
    val layout = view.findViewById<TextInputLayout>(R.id.backup_key_verify_layout)
    confirm.isEnabled = false

    // Shows the key again on the record screen.
    view.findViewById<View>(R.id.backup_key_verify_see_again).setOnClickListener {
      activity.show(BackupKeyRecordFragment.newInstance(BackupKeyMode.AUTO_KEY))
    }

    // A text that does not parse gives a null, which never matches, so confirm stays disabled.
    fun evaluate() {
      val parsed = AccountBackupKey.parseOrNull(input.text.toString())
      val matches = parsed?.value == generatedKey.value
      confirm.isEnabled = matches

      // Only surface a mismatch once a full-length attempt has been made —
      // never nag while the user is still typing.
      val groups = input.text.toString().count { !it.isWhitespace() }
      val attemptLength = 64
      val showMismatch = !matches && groups >= attemptLength
      layout.error = if (showMismatch) getString(R.string.BackupKeySetup__verify_mismatch) else null
    }

    input.addTextChangedListener(object : TextWatcher {
      override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) = Unit
      override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) = Unit
      override fun afterTextChanged(s: Editable?) = evaluate()
    })

    // Checks the current text again rather than trusting the button's enabled state.
    confirm.setOnClickListener {
      // Re-check the match before completing.
      val parsed = AccountBackupKey.parseOrNull(input.text.toString())
      if (parsed?.value == generatedKey.value) {
        activity.completeSetup(BackupKeyMode.AUTO_KEY)
      }
    }
  }
}
