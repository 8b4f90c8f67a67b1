/*
 * Shows the current backup secret, either as its key block or as its QR code, and lets the user
 * replace it with a new one. onCreate loads the secret and closes the screen if there is none;
 * otherwise it binds the key block and the QR image once. After that, toggling only flips
 * showingQr, and applyKeyOrQrState works out every visibility and label from that flag. Creating a
 * new secret first asks for confirmation in a bottom sheet, then opens the setup activity in the
 * same mode and closes this viewer.
 */
package org.velreno.securesms.backup.key.ui

import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast

import com.google.android.material.bottomsheet.BottomSheetDialog

import org.msb.vatan.R
import org.velreno.securesms.PassphraseRequiredActivity
import org.velreno.securesms.backup.key.BackupKeyBlock
import org.velreno.securesms.backup.key.BackupKeyManager
import org.velreno.securesms.backup.key.BackupKeyMode
import org.velreno.securesms.backup.key.BackupSecret
import org.velreno.securesms.backup.key.ui.setup.BackupKeySetupActivity
import org.velreno.securesms.qr.QrCode

/**
 * Read-only viewer for the current backup secret. Shows either the key block (with copy / save
 * actions) or its QR code, and offers replacing the secret with a newly created one.
 */
class BackupKeyViewActivity : PassphraseRequiredActivity() {

  /**
   * Stays null until onCreate assigns it; isPassword and confirmCreateNew both read it.
   */
  var secret: BackupSecret? = null

  /** When true, the QR code is shown instead of the key block. */
  var showingQr = false

  override fun onCreate(savedInstanceState: Bundle?, ready: Boolean) {
    super.onCreate(savedInstanceState, ready)
    setContentView(R.layout.activity_backup_key_view)

    // When no secret exists, a toast explains this and the activity finishes; the return skips all
    // view binding.
    val current = BackupKeyManager.getCurrentSecretOrNull(this)
    if (current == null) {
      Toast.makeText(this, R.string.BackupsPreferenceFragment__legacy_passphrase_no_key, Toast.LENGTH_LONG).show()
      finish()
      return
    }
    // Must be assigned before the create-new label is set, because isPassword reads this field.
    secret = current

    findViewById<View>(R.id.backup_key_view_close).setOnClickListener { finish() }

    findViewById<View>(R.id.backup_key_view_toggle_qr).setOnClickListener { toggleKeyOrQr() }

    findViewById<TextView>(R.id.backup_key_view_create_new).apply {
      setText(if (isPassword) R.string.BackupKeyView__create_new_password else R.string.BackupKeyView__create_new_key)
      setOnClickListener { confirmCreateNew() }
    }

    // Binds into the whole content view, so BackupKeyBlock finds its views anywhere in this
    // layout.
    BackupKeyBlock.bind(findViewById<View>(android.R.id.content), this, current)
    // The QR bitmap is made only here; toggling changes only its visibility.
    findViewById<ImageView>(R.id.backup_key_view_qr).setImageBitmap(QrCode.create(current.qrPayload()))

    // showingQr starts false, so the key block is shown first.
    applyKeyOrQrState()
  }

  /**
   * False both when secret is null and when the mode is anything other than PASSWORD.
   */
  val isPassword: Boolean get() = secret?.mode == BackupKeyMode.PASSWORD

  fun showTitleRes(): Int =
    if (isPassword) R.string.BackupsPreferenceFragment__show_backup_password else R.string.BackupsPreferenceFragment__show_backup_key

  /** Swaps between the key block and the QR code. */
  fun toggleKeyOrQr() {
    showingQr = !showingQr
    applyKeyOrQrState()
  }

  /**
   * Everything here follows from showingQr alone, so repeated calls give the same result. Example:
   * with showingQr true, the container, copy and save views are hidden, the QR is shown, and the
   * toggle is labelled with the show-key/password title so it leads back.
   */
  fun applyKeyOrQrState() {
    findViewById<View>(R.id.backup_key_container).visibility = if (!showingQr) View.VISIBLE else View.GONE
    findViewById<View>(R.id.backup_key_copy).visibility = if (!showingQr) View.VISIBLE else View.GONE
    findViewById<View>(R.id.backup_key_save_pm).visibility = if (!showingQr) View.VISIBLE else View.GONE
    findViewById<View>(R.id.backup_key_view_qr).visibility = if (showingQr) View.VISIBLE else View.GONE

    findViewById<TextView>(R.id.backup_key_view_title).setText(if (showingQr) R.string.BackupKeyView__qr_sheet_title else showTitleRes())
    findViewById<TextView>(R.id.backup_key_view_desc).setText(if (showingQr) R.string.BackupKeyView__qr_caption else R.string.BackupKeySetup__education_body)
    findViewById<TextView>(R.id.backup_key_view_toggle_qr).setText(if (showingQr) showTitleRes() else R.string.BackupKeyView__show_qr)
  }

  fun confirmCreateNew() {
    // Without a secret or a mode, nothing is shown.
    val current = secret ?: return
    val mode = current.mode ?: return
    val dialog = BottomSheetDialog(this)
    val sheet = layoutInflater.inflate(R.layout.bottom_sheet_create_new_key, null)
    sheet.findViewById<View>(R.id.bottom_sheet_create_confirm).setOnClickListener {
      dialog.dismiss()
      // Setup starts in the current mode, and the viewer finishes so that Back does not return to
      // the key being replaced.
      startActivity(BackupKeySetupActivity.newIntentForNewKey(this, mode))
      finish()
    }
    sheet.findViewById<View>(R.id.bottom_sheet_create_cancel).setOnClickListener { dialog.dismiss() }
    dialog.setContentView(sheet)
    (sheet.parent as? View)?.setBackgroundColor(Color.TRANSPARENT)
    dialog.show()
  }

  override fun isScreenshotAlwaysBlocked(): Boolean = true

  companion object {
    /**
     * Lets Java callers use BackupKeyViewActivity.newIntent without going through Companion.
     */
    @JvmStatic
    fun newIntent(context: Context): Intent = Intent(context, BackupKeyViewActivity::class.java)
  }
}
