/*
 * Drives a recovery screen through a few states. It starts in a repairing state, resolves the
 * pending database list on a worker thread, then shows a restore prompt, a salvage prompt or a
 * failure view. Every render step sets the visibility and text of the same fixed set of views, and
 * bindButtons must run after each render because it only wires the primary button when that button
 * is visible. The salvageMode flag picks which flow the primary button starts, and the wiping flag
 * stops late worker results from touching the screen after logout. A successful restore or
 * salvage, or an empty resolved list, restarts the app.
 */
package org.velreno.securesms.recovery

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import org.ApplicationContext
import org.msb.vatan.R
import org.velreno.securesms.BaseActivity
import org.velreno.securesms.backup.LocalSnapshotRecovery
import org.velreno.securesms.logging.Log
import org.velreno.securesms.logsubmit.SubmitDebugLogActivity
import org.velreno.securesms.util.AppWipe
import org.velreno.securesms.util.ExpirationUtil

/**
 * Shown when local databases are pending recovery. Offers restoring a local snapshot, salvaging
 * signal.db, sharing a debug log, or logging out (wiping the app).
 */
class RecoveryActivity : BaseActivity() {

    /**
     * Assigned in onCreate before any other use, then replaced by the results of resolvePending or
     * detectPending; the render steps and runRestore read it.
     */
    private lateinit var pending: List<LocalSnapshotRecovery.PendingDb>
    /** True while the primary button runs salvage instead of a restore. */
    private var salvageMode = false
    /**
     * Set once by startWipe and never cleared. Every worker callback checks it, so a restore that
     * finishes late cannot restart or redraw the app during a wipe.
     */
    private var wiping = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        supportActionBar?.hide()
        setContentView(R.layout.activity_recovery)

        // Show the in-progress state until the pending set has been resolved.
        pending = ApplicationContext.getRecoveryPending()
        // renderRepairing hides the primary button, so the bindButtons call that follows wires
        // only the share-log and logout actions until resolution finishes.
        renderRepairing()
        bindButtons()

        // Resolve the pending databases off the main thread; fall back to the cached list on failure.
        Thread {
            // Catching Throwable means any error leaves the user with options built from the
            // original cached pending list, never a blank screen.
            val resolved = try {
                LocalSnapshotRecovery.resolvePending(applicationContext, pending)
            } catch (t: Throwable) {
                Log.w("RecoveryActivity", "resolvePending failed; showing recovery options.", t)
                pending
            }
            runOnUiThread {
                if (isFinishing || isDestroyed || wiping) return@runOnUiThread
                // An empty result means nothing is left to recover, so the app restarts instead of
                // showing options.
                if (resolved.isEmpty()) {
                    LocalSnapshotRecovery.restartApp(this)
                } else {
                    pending = resolved
                    renderState()
                    // Buttons are rebound after rendering because the primary button may only now
                    // be visible.
                    bindButtons()
                }
            }
        }.start()
    }

    // --- State rendering ---------------------------------------------------------------------

    private fun renderState() {
        findViewById<View>(R.id.recovery_progress).visibility = View.GONE
        findViewById<View>(R.id.recovery_body).visibility = View.VISIBLE
        findViewById<View>(R.id.recovery_secondary).visibility = View.VISIBLE
        findViewById<View>(R.id.recovery_tertiary).visibility = View.VISIBLE

        // Order matters here: any available snapshot wins over salvage. For example, if signal.db
        // has no snapshot but another database does, the restore prompt is shown.
        when {
            pending.any { it.snapshotAvailable } -> renderConfirm()
            // No snapshot, but signal.db can still be salvaged.
            signalDbPending() -> renderSalvage()
            else -> renderFailure(retryable = false)
        }
    }

    private fun signalDbPending(): Boolean = pending.any { it.dbName == "signal.db" }

    /** Shared in-flight presentation for initial pending resolution and salvage. */
    private fun renderRepairing() {
        findViewById<ImageView>(R.id.recovery_icon).setImageResource(R.drawable.ic_recovery_restore)
        findViewById<TextView>(R.id.recovery_title).setText(R.string.recovery__repairing_title)
        findViewById<TextView>(R.id.recovery_body).apply {
            visibility = View.VISIBLE
            setText(R.string.recovery__repairing_body)
        }
        findViewById<View>(R.id.recovery_body2).visibility = View.GONE
        findViewById<View>(R.id.recovery_date).visibility = View.GONE
        findViewById<View>(R.id.recovery_relative).visibility = View.GONE
        findViewById<View>(R.id.recovery_note).visibility = View.GONE
        findViewById<View>(R.id.recovery_primary).visibility = View.GONE
        // The spinner stays visible until a later render step hides it.
        findViewById<View>(R.id.recovery_progress).visibility = View.VISIBLE
        findViewById<TextView>(R.id.recovery_secondary).apply {
            visibility = View.VISIBLE
            setText(R.string.recovery__share_log)
        }
        findViewById<TextView>(R.id.recovery_tertiary).apply {
            visibility = View.VISIBLE
            setText(R.string.recovery__logout)
        }
    }

    // --- Buttons & flows ---------------------------------------------------------------------

    private fun bindButtons() {
        findViewById<View>(R.id.recovery_secondary).setOnClickListener {
            startActivity(Intent(this, SubmitDebugLogActivity::class.java))
        }
        findViewById<View>(R.id.recovery_tertiary).setOnClickListener {
            // setCancelable(false) means the dialog closes only through its buttons. The cancel
            // button has a null listener, so it just dismisses, and only the confirm button starts
            // the wipe.
            AlertDialog.Builder(this)
                .setTitle(R.string.recovery__logout_confirm_title)
                .setMessage(R.string.recovery__logout_confirm_message)
                .setNegativeButton(R.string.recovery__logout_confirm_cancel, null)
                .setPositiveButton(R.string.recovery__logout_confirm_ok) { _, _ -> startWipe() }
                .setCancelable(false)
                .show()
        }

        val primary = findViewById<Button>(R.id.recovery_primary)
        // In the repairing and failure states the primary button is GONE, so it keeps any earlier
        // listener but cannot be tapped.
        if (primary.visibility == View.VISIBLE) {
            primary.isEnabled = true
            primary.setOnClickListener {
                // The button is disabled before the flow starts so a double tap cannot launch two
                // worker runs. The next bindButtons call enables it again.
                primary.isEnabled = false
                if (salvageMode) runSalvage() else runRestore()
            }
        }
    }

    private fun startWipe() {
        // Guards against a second confirmation starting a second wipe.
        if (wiping) return
        wiping = true
        listOf(R.id.recovery_primary, R.id.recovery_secondary, R.id.recovery_tertiary).forEach { id ->
            findViewById<View>(id).isEnabled = false
        }
        findViewById<View>(R.id.recovery_progress).visibility = View.VISIBLE
        // Wipe off the main thread.
        Thread { AppWipe.wipeAndExit(applicationContext) }.start()
    }

    private fun runRestore() {
        Thread {
            val outcome = LocalSnapshotRecovery.restorePending(this, pending)
            // On failure, re-detect what is still pending.
            val remainingPending = if (outcome == LocalSnapshotRecovery.RestoreOutcome.SUCCESS) {
                emptyList()
            } else {
                LocalSnapshotRecovery.detectPending(applicationContext)
            }
            runOnUiThread {
                if (isFinishing || isDestroyed || wiping) return@runOnUiThread
                when (outcome) {
                    LocalSnapshotRecovery.RestoreOutcome.SUCCESS -> LocalSnapshotRecovery.restartApp(this)
                    else -> {
                        pending = remainingPending
                        // If signal.db is still pending after a failed restore, salvage is offered
                        // instead of the failure view. A retry note appears only for
                        // TRANSIENT_ERROR.
                        if (signalDbPending()) renderSalvage()
                        else renderFailure(retryable = outcome == LocalSnapshotRecovery.RestoreOutcome.TRANSIENT_ERROR)
                        bindButtons()
                    }
                }
            }
        }.start()
    }

    private fun runSalvage() {
        // Switches to the repairing view first. The bindButtons call then finds the primary button
        // GONE and leaves it alone while salvage runs.
        renderRepairing()
        bindButtons()
        Thread {
            val ok = LocalSnapshotRecovery.salvageSignalDb(applicationContext)
            runOnUiThread {
                if (isFinishing || isDestroyed || wiping) return@runOnUiThread
                if (ok) {
                    LocalSnapshotRecovery.restartApp(this)
                } else {
                    // A failed salvage is final: no retry note and no primary action, only the log
                    // and logout.
                    renderFailure(retryable = false)
                    bindButtons()
                }
            }
        }.start()
    }

    // --- Render steps ------------------------------------------------------------------------

    /** No snapshot available; offer salvaging signal.db. */
    private fun renderSalvage() {
        // Makes the primary button's click listener call runSalvage instead of runRestore.
        salvageMode = true
        findViewById<View>(R.id.recovery_progress).visibility = View.GONE
        findViewById<View>(R.id.recovery_secondary).visibility = View.VISIBLE
        findViewById<View>(R.id.recovery_tertiary).visibility = View.VISIBLE

        findViewById<ImageView>(R.id.recovery_icon).setImageResource(R.drawable.ic_recovery_restore)
        findViewById<TextView>(R.id.recovery_title).setText(R.string.recovery__salvage_title)
        findViewById<TextView>(R.id.recovery_body).apply {
            visibility = View.VISIBLE
            setText(R.string.recovery__salvage_body)
        }
        findViewById<View>(R.id.recovery_body2).visibility = View.GONE
        findViewById<View>(R.id.recovery_date).visibility = View.GONE
        findViewById<View>(R.id.recovery_relative).visibility = View.GONE
        findViewById<TextView>(R.id.recovery_note).apply {
            visibility = View.VISIBLE
            setText(R.string.recovery__salvage_warning)
        }
        findViewById<Button>(R.id.recovery_primary).apply {
            visibility = View.VISIBLE
            setText(R.string.recovery__start)
        }
        findViewById<TextView>(R.id.recovery_secondary).setText(R.string.recovery__share_log)
        findViewById<TextView>(R.id.recovery_tertiary).setText(R.string.recovery__logout)
    }

    /** A snapshot is available; offer restoring it, showing the oldest available snapshot time. */
    private fun renderConfirm() {
        salvageMode = false
        findViewById<ImageView>(R.id.recovery_icon).setImageResource(R.drawable.ic_recovery_restore)
        findViewById<TextView>(R.id.recovery_title).setText(R.string.recovery__confirm_title)
        findViewById<TextView>(R.id.recovery_body).setText(R.string.recovery__confirm_body)
        findViewById<View>(R.id.recovery_body2).visibility = View.GONE

        // Uses the oldest time among databases that have a snapshot. The 0L fallback applies only
        // when none has one, which renderState already rules out before calling here.
        val backupTime = pending.filter { it.snapshotAvailable }.minOfOrNull { it.snapshotTimeMillis } ?: 0L
        // Formats as two-digit day, month, four-digit year and 24-hour time, in the device's
        // default locale.
        val dateText = SimpleDateFormat("dd.MM.yyyy HH:mm", Locale.getDefault()).format(Date(backupTime))
        findViewById<TextView>(R.id.recovery_date).apply {
            visibility = View.VISIBLE
            text = getString(R.string.recovery__backup_date, dateText)
        }
        findViewById<TextView>(R.id.recovery_relative).apply {
            visibility = View.VISIBLE
            text = getString(R.string.recovery__confirm_relative, relativeSpan(backupTime))
        }
        findViewById<TextView>(R.id.recovery_note).apply {
            visibility = View.VISIBLE
            setText(R.string.recovery__confirm_warning)
        }
        findViewById<Button>(R.id.recovery_primary).apply {
            visibility = View.VISIBLE
            setText(R.string.recovery__start)
        }
        findViewById<TextView>(R.id.recovery_secondary).setText(R.string.recovery__share_log)
        findViewById<TextView>(R.id.recovery_tertiary).setText(R.string.recovery__logout)
    }

    /** Nothing recoverable; offer only sharing the log and logging out. */
    private fun renderFailure(retryable: Boolean) {
        // Clears salvage mode so a later rebind cannot start salvage from the failure state.
        salvageMode = false
        findViewById<View>(R.id.recovery_progress).visibility = View.GONE
        findViewById<ImageView>(R.id.recovery_icon).setImageResource(R.drawable.ic_recovery_error)
        findViewById<TextView>(R.id.recovery_title).setText(R.string.recovery__fail_title)
        findViewById<TextView>(R.id.recovery_body).setText(R.string.recovery__fail_body)
        findViewById<TextView>(R.id.recovery_body2).apply {
            visibility = View.VISIBLE
            setText(R.string.recovery__fail_body2)
        }
        findViewById<View>(R.id.recovery_date).visibility = View.GONE
        findViewById<View>(R.id.recovery_relative).visibility = View.GONE
        findViewById<TextView>(R.id.recovery_note).apply {
            // The retry note is shown only when the caller passes retryable; otherwise it is
            // hidden.
            if (retryable) {
                visibility = View.VISIBLE
                setText(R.string.recovery__fail_retry_note)
            } else {
                visibility = View.GONE
            }
        }
        // With the primary button hidden, only sharing the log and logging out remain.
        findViewById<Button>(R.id.recovery_primary).visibility = View.GONE
        findViewById<TextView>(R.id.recovery_secondary).setText(R.string.recovery__share_log)
        findViewById<TextView>(R.id.recovery_tertiary).setText(R.string.recovery__logout)
    }

    private fun relativeSpan(backupTime: Long): String {
        // Converts the age to whole seconds, at least 1. For example, a snapshot taken 90,500 ms
        // ago gives 90, and a timestamp in the future gives 1. The value is then narrowed to Int
        // for ExpirationUtil.
        val seconds = ((System.currentTimeMillis() - backupTime) / 1000L).coerceAtLeast(1L)
        return ExpirationUtil.getExpirationDisplayValue(this, seconds.toInt())
    }

    /** Back is ignored; the user must pick one of the offered actions. */
    @Deprecated("Deprecated in Java")
    @Suppress("DEPRECATION")
    override fun onBackPressed() {
    }

    companion object {
        /**
         * NEW_TASK with CLEAR_TASK starts the activity in a fresh task and clears that task's
         * existing activities. This lets callers without an activity launch it and leaves nothing
         * underneath it.
         */
        @JvmStatic
        fun intent(context: Context): Intent =
            Intent(context, RecoveryActivity::class.java)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK)
    }
}
