/*
 * Wires a backup secret block's views to a BackupSecret. It fills in the value and the optional
 * preview text. When a reveal overlay exists, it keeps the value hidden behind the overlay and
 * switches between them on taps. The copy button opens a confirmation bottom sheet that writes
 * secret.copyText() to the clipboard only after the user confirms. The save button hands the
 * secret to BackupKeyCredentialManager.promptAndSave.
 */
package org.velreno.securesms.backup.key

import android.graphics.Color
import android.util.TypedValue
import android.view.View
import android.widget.TextView
import android.widget.Toast
import androidx.fragment.app.FragmentActivity
import com.google.android.material.bottomsheet.BottomSheetDialog
import org.msb.vatan.R

/**
 * Shared rendering + interaction logic for backup secret blocks.
 *
 * The block view must contain an `@id/backup_key_value` TextView; the
 * `@id/backup_key_preview` TextView and the `@id/backup_key_reveal_overlay`
 * container are optional.
 */
object BackupKeyBlock {

    /**
     * Bind secret rendering and standard button/overlay logic.
     *
     * @param root The secret-block root view.
     * @param activity Host activity (for dialogs and clipboard).
     * @param secret Secret being rendered.
     */
    @JvmStatic
    fun bind(
        root: View,
        activity: FragmentActivity,
        secret: BackupSecret,
    ) {
        // Besides the documented views, backup_key_copy and backup_key_save_pm must also exist,
        // because their lookups below are used without a null check.
        val valueView = root.findViewById<TextView>(R.id.backup_key_value)
        valueView.text = secret.displayText()

        root.findViewById<TextView?>(R.id.backup_key_preview)?.let {
            it.text = secret.previewText()
        }

        val revealOverlay = root.findViewById<View?>(R.id.backup_key_reveal_overlay)
        if (revealOverlay != null) {
            // Passwords: no vertical padding, single line spacing, 16sp text.
            if (secret is BackupSecret.Password) {
                // Reuses the left padding for both sides, so only the vertical padding is removed.
                val pad = valueView.paddingLeft
                valueView.setPadding(pad, 0, pad, 0)
                valueView.setLineSpacing(0f, 1f)
                valueView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16f)
            }
            // Starts hidden, so the value shows only after the user taps the overlay.
            valueView.visibility = View.GONE
            revealOverlay.visibility = View.VISIBLE

            revealOverlay.setOnClickListener {
                if (secret is BackupSecret.Password) {
                    // Read before the overlay is hidden, while it still has a laid-out height, so
                    // the revealed password takes up at least the space the overlay held.
                    valueView.minimumHeight = revealOverlay.height
                }
                revealOverlay.visibility = View.GONE
                valueView.visibility = View.VISIBLE
            }

            valueView.setOnClickListener {
                valueView.visibility = View.GONE
                revealOverlay.visibility = View.VISIBLE
            }
        }

        root.findViewById<View>(R.id.backup_key_copy).setOnClickListener {
            showCopyWarningSheet(activity, secret)
        }

        root.findViewById<View>(R.id.backup_key_save_pm).setOnClickListener {
            BackupKeyCredentialManager.promptAndSave(activity, secret)
        }
    }

    private fun showCopyWarningSheet(activity: FragmentActivity, secret: BackupSecret) {
        val sheet = BottomSheetDialog(activity)
        val sheetView = activity.layoutInflater.inflate(R.layout.bottom_sheet_copy_backup_key, null)

        // Other secret kinds keep the message set in the layout.
        if (secret is BackupSecret.Password) {
            sheetView.findViewById<TextView>(R.id.bottom_sheet_copy_key_message)
                .setText(R.string.BackupKeySetup__copy_sheet_message_password)
        }

        sheetView.findViewById<View>(R.id.bottom_sheet_copy_key_confirm).setOnClickListener {
            BackupKeyClipboard.copy(activity, secret.copyText())
            Toast.makeText(activity, R.string.BackupKeySetup__copied, Toast.LENGTH_SHORT).show()
            sheet.dismiss()
        }
        sheetView.findViewById<View>(R.id.bottom_sheet_copy_key_cancel).setOnClickListener {
            sheet.dismiss()
        }

        // The parent lookup on the next line finds a container only after this call places the
        // view in the sheet. Clearing that container's background leaves only the inflated
        // layout's own background visible.
        sheet.setContentView(sheetView)
        (sheetView.parent as? View)?.setBackgroundColor(Color.TRANSPARENT)
        sheet.show()
    }
}
