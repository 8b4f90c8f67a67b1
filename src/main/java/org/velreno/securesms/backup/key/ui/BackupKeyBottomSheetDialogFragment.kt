/*
 * The sheet the account screen shows before logging out: the account's backup key, for the user to
 * write down, and when the last backup was made. "Continue" tells the host the key is saved
 * ("backup_key_sheet_continue"); "Back up now" asks it to open the backup screen first
 * ("backup_key_sheet_backup_now"). Results go to the fragment manager the sheet was shown in.
 */
package org.velreno.securesms.backup.key.ui

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.os.bundleOf
import androidx.fragment.app.FragmentManager
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import org.msb.vatan.R
import org.velreno.securesms.backup.key.BackupKeyManager
import org.velreno.securesms.util.DateUtils
import java.util.Locale

class BackupKeyBottomSheetDialogFragment : BottomSheetDialogFragment() {

  override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
    val context = requireContext()
    val lastBackup = requireArguments().getLong(ARG_LAST_BACKUP)
    val padding = (24 * resources.displayMetrics.density).toInt()

    return LinearLayout(context).apply {
      orientation = LinearLayout.VERTICAL
      setPadding(padding, padding, padding, padding)
      addView(TextView(context).apply { setText(R.string.BackupKeySheet__title) })
      addView(TextView(context).apply {
        id = R.id.backup_key_sheet_key
        text = BackupKeyManager.getCurrentOrNull(context)?.chunkedForDisplay() ?: ""
        setTextIsSelectable(true)
        setPadding(0, padding / 2, 0, padding / 2)
      })
      addView(TextView(context).apply {
        id = R.id.backup_key_sheet_last_backup
        text = if (lastBackup > 0) getString(R.string.BackupKeySheet__last_backup_s, DateUtils.formatDayMonthYearWithHour(Locale.getDefault(), lastBackup)) else ""
      })
      addView(Button(context).apply {
        id = R.id.backup_key_sheet_continue
        setText(R.string.BackupKeySheet__continue)
        setOnClickListener { finishWith("backup_key_sheet_continue") }
      })
      addView(Button(context).apply {
        id = R.id.backup_key_sheet_backup_now
        setText(R.string.BackupKeySheet__backup_now)
        setOnClickListener { finishWith("backup_key_sheet_backup_now") }
      })
    }
  }

  private fun finishWith(key: String) {
    parentFragmentManager.setFragmentResult(key, bundleOf())
    dismissAllowingStateLoss()
  }

  companion object {
    private const val ARG_LAST_BACKUP = "last_backup_timestamp"
    private const val TAG = "BackupKeyBottomSheet"

    @JvmStatic
    fun show(fragmentManager: FragmentManager, lastBackupTimestamp: Long) {
      BackupKeyBottomSheetDialogFragment().apply {
        arguments = bundleOf(ARG_LAST_BACKUP to lastBackupTimestamp)
      }.show(fragmentManager, TAG)
    }
  }
}
