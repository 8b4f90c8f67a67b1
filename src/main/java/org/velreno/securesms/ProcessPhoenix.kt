/*
 * Restarts the app's process: triggerRebirth starts this activity in its own process (":phoenix"
 * in the manifest) with the intents to open, and kills the app's process; the activity then opens
 * the intents in a fresh app process and ends its own.
 */
package org.velreno.securesms

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.os.Process
import kotlin.system.exitProcess

class ProcessPhoenix : Activity() {

  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)
    Process.killProcess(intent.getIntExtra(KEY_MAIN_PROCESS_PID, -1))
    val intents = intent.getParcelableArrayListExtra<Intent>(KEY_RESTART_INTENTS).orEmpty()
    startActivities(intents.toTypedArray())
    finish()
    Runtime.getRuntime().exit(0)
  }

  companion object {
    private const val KEY_RESTART_INTENTS = "phoenix_restart_intents"
    private const val KEY_MAIN_PROCESS_PID = "phoenix_main_process_pid"

    /** Opens [intents] (new tasks) in a new process of the app. */
    @JvmStatic
    fun triggerRebirth(context: Context, vararg intents: Intent) {
      intents.first().addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK)
      val phoenix = Intent(context, ProcessPhoenix::class.java)
        .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        .putParcelableArrayListExtra(KEY_RESTART_INTENTS, ArrayList(intents.toList()))
        .putExtra(KEY_MAIN_PROCESS_PID, Process.myPid())
      context.startActivity(phoenix)
      exitProcess(0)
    }
  }
}
