/*
 * Builds the blocking screen's title and body from the recorded license state and wires its only
 * control. onViewCreated reads three recorded causes from LicenseStore and picks a title and a
 * description from the first cause that holds, falling back to the expired texts. It then appends
 * a hint and an optional support code taken from LicenseEvaluator's current token. The Exit button
 * clears AppUsageBlockingActivity's lock-showing state before finishing the activity stack.
 */
package org.velreno.securesms.appUsageBlocking

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import com.dd.CircularProgressButton

import org.msb.vatan.R
import org.velreno.securesms.LoggingFragment
import org.velreno.securesms.license.LicenseEvaluator
import org.velreno.securesms.license.LicenseStore

/**
 * Full-screen notice shown when the app's access has been blocked by the license state.
 *
 * The only control is an Exit button that closes the app.
 */
class LicenseLockedBlockingFragment : LoggingFragment() {

  override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
    inflater.inflate(R.layout.license_locked_blocking_fragment, container, false)

  override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
    super.onViewCreated(view, savedInstanceState)
    val ctx = requireContext()
    // Causes are checked in precedence order: invalid token, then admin lock, then no license.
    val invalid = LicenseStore.hasInvalidTokenRecorded(ctx)
    // The && short-circuits, so when an invalid token is recorded the admin-lock state is never
    // read and locked stays false; noValid likewise needs both earlier flags false, so at most one
    // flag is true.
    val locked = !invalid && LicenseStore.isAdminLocked(ctx)
    val noValid = !invalid && !locked && LicenseStore.hasAnyNoValidLicenseRecorded(ctx)

    // With all three flags false, both when blocks fall through to the expired title and
    // description, so expired is the default cause.
    val titleRes = when {
      invalid -> R.string.LicenseLockedBlockingFragment__title_invalid_token
      locked -> R.string.LicenseLockedBlockingFragment__title_locked
      noValid -> R.string.LicenseLockedBlockingFragment__title_no_license
      else -> R.string.LicenseLockedBlockingFragment__title_expired
    }
    val descRes = when {
      invalid -> R.string.LicenseLockedBlockingFragment__description_invalid_token
      locked -> R.string.LicenseLockedBlockingFragment__description_locked
      noValid -> R.string.LicenseLockedBlockingFragment__description_no_license
      else -> R.string.LicenseLockedBlockingFragment__description_expired
    }

    // The support code is appended when a token is present; the admin-locked case gets no hint.
    val token = LicenseEvaluator.currentValidToken(ctx)
    // With no current token, or a token whose seq is null, seqLine is empty and the description
    // ends without a support code; otherwise a blank line separates the code.
    val seqLine = token?.seq?.let { "\n\n" + getString(R.string.LicenseLockedBlockingFragment__support_code, it) } ?: ""
    val description = if (locked) {
      getString(descRes) + seqLine
    } else {
      getString(descRes) + "\n\n" + getString(R.string.LicenseLockedBlockingFragment__hint) + seqLine
    }

    view.findViewById<TextView>(R.id.pin_title).text = getString(titleRes)
    view.findViewById<TextView>(R.id.pin_description).text = description

    view.findViewById<CircularProgressButton>(R.id.license_locked_exit_button).setOnClickListener {
      // The lock-showing state is reset before finishAffinity closes this activity and those below
      // it in the same task that share its affinity.
      AppUsageBlockingActivity.clearLicenseLockShowing()
      requireActivity().finishAffinity()
    }
  }
}
