/*
 * Education screen shared by both setup flows; Continue moves the host to the method screen for
 * its start mode.
 */
package org.velreno.securesms.backup.key.ui.setup

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.fragment.app.Fragment

import org.msb.vatan.R

/**
 * Shared education screen: Continue opens the method screen for the start mode; Skip is kept hidden.
 */
class BackupKeyEducationFragment : Fragment() {

  override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
    inflater.inflate(R.layout.fragment_backup_key_education, container, false)

  override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
    val host = requireActivity() as BackupKeySetupActivity

    // Uses host.startMode, so the same screen leads to the auto-key or password method.
    view.findViewById<View>(R.id.backup_key_education_continue).setOnClickListener { host.showMethod(host.startMode) }

    val skip = view.findViewById<View>(R.id.backup_key_education_skip)
    host.forcedMode
    // The skip button is always hidden here, whatever the host's state; its confirmSkip listener
    // stays attached.
    skip.visibility = View.GONE
    skip.setOnClickListener { host.confirmSkip() }
  }
}
