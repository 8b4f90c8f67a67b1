/*
 * Shows the backup secret to record, with the mode read from the fragment's arguments. In password
 * mode it reads the activity's pending password, or returns to the password method if there is
 * none, and continue completes setup. In auto mode it generates a key once, keeps it on the
 * activity, and continue opens the verify step.
 */
package org.velreno.securesms.backup.key.ui.setup

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.Fragment
import org.msb.vatan.R
import org.velreno.securesms.backup.key.AccountBackupKey
import org.velreno.securesms.backup.key.BackupKeyBlock
import org.velreno.securesms.backup.key.BackupKeyMode
import org.velreno.securesms.backup.key.BackupSecret

/**
 * Shows the backup secret for the user to write down or save. Shared by the
 * auto-key and password methods; for auto-key it leads to a verification step,
 * for a password it completes setup.
 */
class BackupKeyRecordFragment : Fragment() {

  /**
   * Read from the arguments each time, so it stays correct after the fragment is recreated.
   */
  val mode: BackupKeyMode
    get() = BackupKeyMode.fromConfig(arguments?.getString(ARG_MODE))

  override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
    return inflater.inflate(R.layout.fragment_backup_key_record, container, false)
  }

  override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
    val activity = requireActivity() as BackupKeySetupActivity

    view.findViewById<View>(R.id.backup_key_toolbar_close).setOnClickListener { activity.navigateBack() }

    val continueButton: View = view.findViewById(R.id.backup_key_record_continue)

    if (mode == BackupKeyMode.PASSWORD) {
      // Without a pending password there is nothing to show, so it goes back to the password
      // method and binds no views.
      val password = activity.pendingPassword ?: run {
        activity.showMethod(BackupKeyMode.PASSWORD)
        return
      }
      view.findViewById<TextView>(R.id.backup_key_record_title).setText(R.string.BackupKeySetup__record_password_title)
      BackupKeyBlock.bind(view, requireActivity(), BackupSecret.Password(password))
      continueButton.setOnClickListener { activity.completeSetup(BackupKeyMode.PASSWORD) }
    } else {
      // Reuses the key already on the activity, so returning to this screen shows the same key
      // instead of a new one.
      val key = activity.generatedKey ?: AccountBackupKey.generate()
      activity.generatedKey = key
      BackupKeyBlock.bind(view, requireActivity(), BackupSecret.Auto(key))
      continueButton.setOnClickListener { activity.show(BackupKeyVerifyFragment()) }
    }
  }

  companion object {
    private const val ARG_MODE = "arg_mode"

    /**
     * Stores the mode by enum name in the arguments, where the mode getter reads it.
     */
    fun newInstance(mode: BackupKeyMode): BackupKeyRecordFragment {
      return BackupKeyRecordFragment().apply {
        arguments = Bundle().apply { putString(ARG_MODE, mode.name) }
      }
    }
  }

}
