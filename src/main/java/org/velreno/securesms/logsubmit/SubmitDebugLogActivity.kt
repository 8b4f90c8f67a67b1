/*
 * Collects the app's log and offers it for sending. The log is read from the system log buffer of
 * this process into a file in the cache; while that runs the screen shows the loading animation,
 * then the ready text with a button that hands the log to another app, or an error when the log
 * could not be read.
 */
package org.velreno.securesms.logsubmit

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.os.Process
import androidx.activity.compose.setContent
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Button
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.lifecycle.lifecycleScope
import java.io.File
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.msb.vatan.R
import org.velreno.securesms.BaseActivity
import org.velreno.securesms.components.compose.theme.AppComposeTheme
import org.velreno.securesms.logging.Log

class SubmitDebugLogActivity : BaseActivity() {

  /**
   * Backed by Compose state, so the assignment at the end of the coroutine recomposes the screen.
   * The value stays Loading until collectLog returns.
   */
  private var state: SubmitDebugLogUiState by mutableStateOf(SubmitDebugLogUiState.Loading)

  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)
    setContent {
      AppComposeTheme {
        Surface(color = MaterialTheme.colorScheme.background) {
          Column(
            modifier = Modifier.fillMaxSize().padding(24.dp),
            verticalArrangement = Arrangement.Center,
            horizontalAlignment = Alignment.CenterHorizontally
          ) {
            // Reading state once into current lets the Ready branch smart-cast, so the button's
            // lambda keeps that Ready's logUri.
            when (val current = state) {
              SubmitDebugLogUiState.Loading -> SubmitDebugLogScreenContent.loadingContent()
              is SubmitDebugLogUiState.Ready -> {
                SubmitDebugLogScreenContent.readyContent()
                Button(onClick = { send(current.logUri) }, modifier = Modifier.padding(top = 24.dp).testTag("debug_log_submit")) {
                  Text(stringResource(R.string.log_submit_activity__submit))
                }
              }
              SubmitDebugLogUiState.Failed -> Text(
                text = stringResource(R.string.log_submit_activity__log_could_not_be_read),
                modifier = Modifier.testTag("debug_log_failed"),
                color = MaterialTheme.colorScheme.error
              )
            }
          }
        }
      }
    }
    // Tied to lifecycleScope, so the job is cancelled when the activity is destroyed. collectLog
    // runs on the IO dispatcher, and its result is assigned back on the main thread. The state is
    // not saved, so each onCreate reads the log again.
    lifecycleScope.launch {
      state = withContext(Dispatchers.IO) { collectLog() }
    }
  }

  /**
   * The try is an expression, so any Exception becomes Failed after a warning is logged. This
   * covers logcat failing to start, a write error and a non-zero exit.
   */
  private fun collectLog(): SubmitDebugLogUiState = try {
    val file = File(cacheDir, "debug_log.txt")
    // -d dumps the current buffer and exits instead of following it. threadtime adds time, pid and
    // tid to each line, and --pid keeps only this process. Because redirectErrorStream merges
    // stderr, logcat's own error text also lands in the file.
    val logcat = ProcessBuilder("logcat", "-d", "-v", "threadtime", "--pid=${Process.myPid()}").redirectErrorStream(true).start()
    // The output is drained to the end before waitFor, so logcat never waits on a full pipe. Each
    // run overwrites debug_log.txt.
    logcat.inputStream.use { input -> file.outputStream().use { input.copyTo(it) } }
    // A non-zero exit counts as a failure even though the file was written.
    if (logcat.waitFor() != 0) throw IllegalStateException("logcat exited with ${logcat.exitValue()}")
    SubmitDebugLogUiState.Ready(Uri.fromFile(file))
  } catch (e: Exception) {
    Log.w(TAG, "The log could not be read.", e)
    SubmitDebugLogUiState.Failed
  }

  /** Hands the log's last part to an app the user picks, as text. */
  private fun send(logUri: Uri) {
    // collectLog builds logUri with Uri.fromFile, so its path is set. takeLast keeps only the
    // final MAX_SENT_CHARS characters. A 250,000-character log loses its first 50,000, and a
    // shorter log is sent whole.
    val text = File(logUri.path!!).readText().takeLast(MAX_SENT_CHARS)
    val intent = Intent(Intent.ACTION_SEND)
      .setType("text/plain")
      .putExtra(Intent.EXTRA_SUBJECT, getString(R.string.preferences__submit_debug_log))
      .putExtra(Intent.EXTRA_TEXT, text)
    // The chooser asks the user which app gets the text each time.
    startActivity(Intent.createChooser(intent, getString(R.string.preferences__submit_debug_log)))
  }

  companion object {
    private const val TAG = "SubmitDebugLogActivity"
    /**
     * The limit counts characters, not bytes.
     */
    private const val MAX_SENT_CHARS = 200_000
  }
}
