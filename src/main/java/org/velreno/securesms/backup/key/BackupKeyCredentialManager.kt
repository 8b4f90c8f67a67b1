/*
 * Stores and recalls backup secrets through AndroidCredentialRepository, and keys each entry by a
 * username built from the mode's prefix plus the normalized account id. requestSecret reads an
 * entry on the activity's lifecycleScope and hands the result to the callback. promptAndSave asks
 * the user first; its positive button calls performSave, which writes the entry and turns each
 * result type into a toast, or sends the user to the credential manager settings. Saving and
 * reading find the same entry only when both go through credentialUsername with the same account
 * id and mode.
 */
package org.velreno.securesms.backup.key

import android.widget.Toast

import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.lifecycleScope

import kotlinx.coroutines.launch

import org.msb.vatan.R
import org.velreno.securesms.util.TextSecurePreferences
import org.velreno.securesms.util.storage.AndroidCredentialRepository
import org.velreno.securesms.util.storage.CredentialManagerError
import org.velreno.securesms.util.storage.CredentialManagerResult

/**
 * Saves and recalls backup secrets through Android Credential Manager.
 *
 * Entries are scoped to the account via the credential username.
 */
object BackupKeyCredentialManager {

  fun interface KeyResultCallback {
    fun onResult(result: String?)
  }

  @JvmStatic
  fun requestSecret(
    activity: FragmentActivity,
    accountId: String,
    mode: BackupKeyMode,
    callback: KeyResultCallback
  ) {
    // The coroutine is bound to the activity's lifecycle, so if the activity is destroyed before
    // the lookup finishes the job is cancelled and the callback never runs.
    activity.lifecycleScope.launch {
      val credential = AndroidCredentialRepository.getCredential(
        activity,
        credentialUsername(accountId, mode)
      )
      // lifecycleScope runs on the main dispatcher, so the callback can touch the UI directly.
      callback.onResult(credential)
    }
  }

  @JvmStatic
  fun promptAndSave(activity: FragmentActivity, secret: BackupSecret) {
    // The dialog text differs for BackupSecret.Password, and Cancel only dismisses the dialog.
    AlertDialog.Builder(activity)
      .setTitle(R.string.BackupKeyView__confirm_save_title)
      .setMessage(
        if (secret is BackupSecret.Password) R.string.BackupKeyView__confirm_save_body_password
        else R.string.BackupKeyView__confirm_save_body
      )
      .setPositiveButton(R.string.BackupKeyView__save_confirm) { _, _ -> performSave(activity, secret) }
      .setNegativeButton(android.R.string.cancel, null)
      .show()
  }

  fun performSave(activity: FragmentActivity, secret: BackupSecret) {
    activity.lifecycleScope.launch {
      // The account id comes from the stored local number, so requestSecret callers must pass that
      // same number to find this entry.
      val username = credentialUsername(TextSecurePreferences.getLocalNumber(activity).orEmpty(), secret.mode)
      // UserCanceled is ignored silently, while Interrupted and Unexpected both show the same
      // generic failure toast.
      when (val result = AndroidCredentialRepository.saveCredential(activity, username, secret.credentialValue())) {
        is CredentialManagerResult.Success -> Toast.makeText(
          activity,
          if (secret is BackupSecret.Password) R.string.BackupKeyView__saved_password_to_password_manager
          else R.string.BackupKeyView__saved_to_password_manager,
          Toast.LENGTH_SHORT
        ).show()

        is CredentialManagerResult.UserCanceled -> Unit
        is CredentialManagerResult.Interrupted -> Toast.makeText(
          activity,
          R.string.BackupKeyView__save_failed,
          Toast.LENGTH_SHORT
        ).show()

        is CredentialManagerError.MissingCredentialManager -> {
          Toast.makeText(activity, R.string.BackupKeyView__no_password_manager, Toast.LENGTH_LONG).show()
          // If no settings intent is available, the user sees only the toast.
          AndroidCredentialRepository.getCredentialManagerSettingsIntent(activity)?.let(activity::startActivity)
        }

        is CredentialManagerError.SavePromptDisabled -> Toast.makeText(
          activity,
          R.string.BackupKeyView__save_prompt_disabled,
          Toast.LENGTH_LONG
        ).show()

        is CredentialManagerError.Unexpected -> Toast.makeText(
          activity,
          R.string.BackupKeyView__save_failed,
          Toast.LENGTH_SHORT
        ).show()
      }
    }
  }

  @JvmStatic
  fun credentialUsername(accountId: String, mode: BackupKeyMode): String {
    // For the same account, PASSWORD mode yields "backup-password " + normalized id and every
    // other mode yields "backup-key " + normalized id, so the two modes never overwrite each
    // other's entry.
    val prefix = if (mode == BackupKeyMode.PASSWORD) PASSWORD_USERNAME_PREFIX else KEY_USERNAME_PREFIX
    return prefix + BackupPasswordKdf.normalizeAccountId(accountId)
  }

  /**
   * The trailing space separates the prefix from the account id in the username.
   */
  private const val KEY_USERNAME_PREFIX = "backup-key "
  private const val PASSWORD_USERNAME_PREFIX = "backup-password "
}
