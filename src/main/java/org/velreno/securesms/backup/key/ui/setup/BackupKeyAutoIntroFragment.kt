/*
 * Intro screen for automatic key setup. It either goes on to record an AUTO_KEY secret or switches
 * the flow to password mode. All navigation goes through the hosting BackupKeySetupActivity.
 */
package org.velreno.securesms.backup.key.ui.setup

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.fragment.app.Fragment

import org.msb.vatan.R
import org.velreno.securesms.backup.key.BackupKeyMode

/**
 * Auto-key intro: primary [R.id.backup_key_auto_intro_show] opens [BackupKeyRecordFragment.Companion.newInstance]
 * with [BackupKeyMode.AUTO_KEY]; the secondary [R.id.backup_key_switch_method] switches to password mode.
 * Close routes through [BackupKeySetupActivity.navigateBack].
 */
class BackupKeyAutoIntroFragment : Fragment() {

  override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
    inflater.inflate(R.layout.fragment_backup_key_auto_intro, container, false)

  override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
    // The cast throws if this fragment is attached to any other activity.
    val host = requireActivity() as BackupKeySetupActivity

    view.findViewById<View>(R.id.backup_key_toolbar_close).setOnClickListener { host.navigateBack() }

    view.findViewById<View>(R.id.backup_key_auto_intro_show).setOnClickListener {
      // The mode is fixed to AUTO_KEY, whatever the host's start mode is.
      host.show(BackupKeyRecordFragment.newInstance(BackupKeyMode.AUTO_KEY))
    }

    // Secondary action: switch to password mode.
    view.findViewById<View>(R.id.backup_key_switch_method).setOnClickListener { host.showMethod(BackupKeyMode.PASSWORD) }
  }
}
