/*
 * Keeps a username and password in the system's password manager (AndroidX Credential Manager)
 * and reads them back, for the backup key.
 */
package org.velreno.securesms.util.storage

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.provider.Settings
import androidx.credentials.CreatePasswordRequest
import androidx.credentials.CredentialManager
import androidx.credentials.GetCredentialRequest
import androidx.credentials.GetPasswordOption
import androidx.credentials.PasswordCredential
import androidx.credentials.exceptions.CreateCredentialCancellationException
import androidx.credentials.exceptions.CreateCredentialInterruptedException
import androidx.credentials.exceptions.CreateCredentialNoCreateOptionException
import androidx.credentials.exceptions.CreateCredentialProviderConfigurationException
import androidx.credentials.exceptions.CreateCredentialUnsupportedException
import androidx.credentials.exceptions.GetCredentialException
import org.velreno.securesms.logging.Log

/**
 * Holds no state: each call creates a new CredentialManager from the activity it is given.
 */
object AndroidCredentialRepository {

  private const val TAG = "AndroidCredentialRepository"

  /** The password kept for [username]; null when none is kept or the user declines. */
  suspend fun getCredential(activity: Activity, username: String): String? {
    return try {
      // GetPasswordOption limits the request to password credentials for the one username; the
      // next line still keeps the password only when the returned credential is a
      // PasswordCredential with that same id, else null.
      val response = CredentialManager.create(activity).getCredential(activity, GetCredentialRequest(listOf(GetPasswordOption(setOf(username)))))
      (response.credential as? PasswordCredential)?.takeIf { it.id == username }?.password
    } catch (e: GetCredentialException) {
      // Every GetCredentialException, such as the user closing the sheet or nothing being saved,
      // is logged by its type only, never with the username, and becomes null.
      Log.w(TAG, "No credential: ${e.type}")
      null
    }
  }

  /**
   * Turns each outcome of saving into a CredentialManagerResult rather than throwing; the specific
   * create exceptions are caught before the final Exception, which would otherwise take them all.
   */
  suspend fun saveCredential(activity: Activity, username: String, password: String): CredentialManagerResult {
    return try {
      CredentialManager.create(activity).createCredential(activity, CreatePasswordRequest(username, password))
      CredentialManagerResult.Success
    } catch (e: CreateCredentialCancellationException) {
      CredentialManagerResult.UserCanceled
    } catch (e: CreateCredentialInterruptedException) {
      CredentialManagerResult.Interrupted
    } catch (e: CreateCredentialNoCreateOptionException) {
      // No create option: the system offered nowhere to save the password.
      CredentialManagerError.SavePromptDisabled
    } catch (e: CreateCredentialProviderConfigurationException) {
      CredentialManagerError.MissingCredentialManager
    } catch (e: CreateCredentialUnsupportedException) {
      // Unsupported, like a provider configuration failure, counts as having no usable password
      // manager.
      CredentialManagerError.MissingCredentialManager
    } catch (e: Exception) {
      CredentialManagerError.Unexpected(e)
    }
  }

  /** The system screen that picks the password manager; null where the system has none. */
  fun getCredentialManagerSettingsIntent(context: Context): Intent? {
    // ACTION_CREDENTIAL_PROVIDER is only available from API 34.
    if (Build.VERSION.SDK_INT < 34) return null
    val intent = Intent(Settings.ACTION_CREDENTIAL_PROVIDER).setData(Uri.parse("package:" + context.packageName))
    // Null as well when no activity on the device handles the intent.
    return intent.takeIf { it.resolveActivity(context.packageManager) != null }
  }
}
