/*
 * Drives a backup button and its progress and idle views from local backup events posted on
 * EventBus. start registers and renders the current job state, and stop unregisters, so the two
 * must be paired to avoid leaving the instance subscribed. Main-thread events update the summary
 * text while a job runs. Finish events switch back to idle and report the result through the
 * Listener.
 */
package org.velreno.securesms.backup

import android.content.Context
import android.view.View
import android.widget.TextView
import android.widget.Toast
import com.dd.CircularProgressButton
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import org.msb.vatan.R
import org.velreno.securesms.backup.FullBackupBase.BackupEvent
import org.velreno.securesms.backup.FullBackupBase.BackupEvent.Type
import org.velreno.securesms.dependencies.ApplicationDependencies
import org.velreno.securesms.jobmanager.impl.NetworkConstraint
import org.velreno.securesms.jobs.LocalBackupJob

class BackupNowProgress(
  private val button: CircularProgressButton,
  private val progressBlock: View,
  private val idleInfo: View,
  private val listener: Listener
) {

  private val summary: TextView = progressBlock.findViewById(R.id.fragment_backup_create_summary)
  private val progressSummary: TextView = progressBlock.findViewById(R.id.fragment_backup_progress_summary)

  /**
   * Null until the first render, so the first render call always applies. After that it holds the
   * last rendered running state.
   */
  private var shown: Boolean? = null

  fun start() {
    EventBus.getDefault().register(this)
    val running = LocalBackupJob.isRunning()
    if (running) {
      summary.setText(R.string.BackupsPreferenceFragment__in_progress)
      progressSummary.visibility = View.GONE
    }
    render(running)
  }

  fun stop() {
    EventBus.getDefault().unregister(this)
  }

  fun requestBackup(context: Context) {
    if (!NetworkConstraint.isMet(context)) {
      Toast.makeText(context, R.string.LocalBackupJob_error_network, Toast.LENGTH_LONG).show()
      return
    }
    ApplicationDependencies.getJobManager().add(LocalBackupJob())
  }

  @Subscribe(threadMode = ThreadMode.MAIN)
  fun onEvent(event: BackupEvent) {
    val type = event.type
    if (type == Type.FINISHED_SUCCESS || type == Type.FINISHED_FAIL) {
      // Finish events report only while the progress state is showing, so a finish that arrives
      // while idle is ignored and onBackupFinished is not called.
      if (shown == true) {
        render(false)
        listener.onBackupFinished(type == Type.FINISHED_SUCCESS)
      }
      return
    }

    // Progress events seen while the job does not report running change nothing.
    if (LocalBackupJob.isRunning()) {
      when (type) {
        Type.STARTED -> {
          summary.setText(R.string.BackupsPreferenceFragment__preparing_to_create_backup)
          progressSummary.visibility = View.GONE
        }
        Type.CHATS, Type.MESSAGES -> {
          summary.setText(R.string.BackupsPreferenceFragment__in_progress)
          progressSummary.visibility = View.VISIBLE
          progressSummary.text = progressSummary.context.getString(
            R.string.BackupsPreferenceFragment__d_so_far,
            event.count
          )
        }
        else -> {} // no-op
      }
      render(true)
    }
  }

  fun render(running: Boolean) {
    // Repeat calls with the same state return early, so onRunningChanged fires only on real
    // transitions.
    if (shown == running) return
    shown = running
    button.isClickable = !running
    if (running) {
      button.setIndeterminateProgressMode(true)
      button.progress = 50
    } else {
      button.progress = 0
    }
    progressBlock.visibility = if (running) View.VISIBLE else View.GONE
    idleInfo.visibility = if (running) View.GONE else View.VISIBLE
    listener.onRunningChanged(running)
  }

  interface Listener {
    /** Invoked whenever the running state changes. */
    fun onRunningChanged(running: Boolean)

    /** Invoked once a backup run completes (success or failure). */
    fun onBackupFinished(success: Boolean)
  }
}
