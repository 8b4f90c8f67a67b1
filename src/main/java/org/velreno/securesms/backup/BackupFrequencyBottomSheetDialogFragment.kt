/*
 * Shows a bottom sheet of radio choices for the automatic backup interval, preselecting the stored
 * value and saving the chosen one on confirm. The view is inflated, wired and preselected in
 * onCreateView. Confirm maps the checked radio to millis through BackupInterval and asks the user
 * first only when switching to never. It then stores the value, reschedules backups if the value
 * changed, posts a fragment result under REQUEST_KEY and dismisses.
 */
package org.velreno.securesms.backup

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.RadioGroup
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.FragmentManager
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.google.android.material.floatingactionbutton.FloatingActionButton
import org.msb.vatan.R
import org.velreno.securesms.broadcast.LocalBackupListener
import org.velreno.securesms.util.BottomSheetUtil
import org.velreno.securesms.util.TextSecurePreferences

/**
 * Bottom sheet to configure the automatic backup frequency.
 */
class BackupFrequencyBottomSheetDialogFragment : BottomSheetDialogFragment() {

    /**
     * Assigned in initializeViews, so touching these before onCreateView throws.
     */
    private lateinit var nextTimeRadioGroup: RadioGroup
    private lateinit var confirmButton: FloatingActionButton

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        val rootView = inflater.inflate(R.layout.backup_frequency_bottom_sheet, container, false)
        initializeViews(rootView)
        return rootView
    }

    /**
     * Sets the sheet container's background to color 0 once the sheet starts, and the safe casts
     * skip this when the view or its parent is missing.
     */
    override fun onStart() {
        super.onStart()
        (view?.parent as? View)?.setBackgroundColor(0)
    }

    private fun initializeViews(rootView: View) {
        val titleText = rootView.findViewById<TextView>(R.id.title)
        confirmButton = rootView.findViewById(R.id.next_fab)
        nextTimeRadioGroup = rootView.findViewById(R.id.auto_backup_radio)

        confirmButton.setOnClickListener { onConfirmClicked() }

        titleText.setText(R.string.AutoBackupCreatorBottomSheetDialogFragment_set_auto_backup_time)
        rootView.findViewById<View>(R.id.auto_backup_never).visibility = View.VISIBLE

        selectCurrentNextTime()
    }

    fun selectCurrentNextTime() {
        // Falls back to BackupInterval.DEFAULT when the stored millis match no interval.
        val interval = BackupInterval.fromMillis(TextSecurePreferences.getNextBackupTime(requireContext()))
            ?: BackupInterval.DEFAULT
        nextTimeRadioGroup.check(interval.radioId)
    }

    fun onConfirmClicked() {
        val newTime = BackupInterval.fromRadioId(nextTimeRadioGroup.checkedRadioButtonId).millis
        val changed = TextSecurePreferences.getNextBackupTime(requireContext()) != newTime

        // An unchanged choice, or a change to any value other than never, applies at once, and
        // only a change to never goes through the dialog. For example, stored never with never
        // checked applies with changed false.
        if (!changed || newTime != BackupInterval.NEVER.millis) {
            applyInterval(newTime, changed)
            return
        }

        AlertDialog.Builder(requireContext())
            .setTitle(R.string.BackupsPreferenceFragment__never_title)
            .setMessage(R.string.BackupsPreferenceFragment__never_message)
            .setPositiveButton(R.string.BackupsPreferenceFragment__never_confirm) { _, _ ->
                applyInterval(newTime, true)
            }
            .setNegativeButton(android.R.string.cancel, null)
            .show()
    }

    fun applyInterval(newTime: Long, changed: Boolean) {
        TextSecurePreferences.setNextBackupTime(requireContext(), newTime)
        if (changed) {
            // Cancel then update reschedules the backup listener for the new interval, and both
            // are skipped when the value is the same.
            LocalBackupListener.cancel(requireContext())
            LocalBackupListener.update(requireContext())
        }
        // The bundle is empty, so listeners learn only that a choice was confirmed, not which
        // value.
        parentFragmentManager.setFragmentResult(REQUEST_KEY, Bundle())
        dismiss()
    }

    companion object {
        /** Fragment-result key fired when the user confirms an interval. */
        const val REQUEST_KEY = "backup_frequency_confirmed"

        @JvmStatic
        fun create(): BottomSheetDialogFragment = BackupFrequencyBottomSheetDialogFragment()
    }

    override fun show(manager: FragmentManager, tag: String?) {
        BottomSheetUtil.show(manager, tag, this)
    }
}
