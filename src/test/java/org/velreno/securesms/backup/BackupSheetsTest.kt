/*
 * Drives the backup bottom sheets and the backup-now progress helper inside bare AppCompatActivity
 * hosts. The passphrase sheet shows its next button only once the confirmation is checked and the
 * passphrase is accepted; it then stores the passphrase and turns backups on. The frequency sheet
 * starts on one week, reports the choice as a fragment result, and stores the interval and
 * schedules an alarm. A rotation test checks the sheet keeps its content and callback through
 * recreation. The last test runs a real backup to the test server and records the running states
 * the helper reports.
 */
package org.velreno.securesms.backup

import android.app.AlarmManager
import android.os.Bundle
import android.os.Looper
import android.text.method.PasswordTransformationMethod
import android.view.View
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.RadioGroup
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import com.dd.CircularProgressButton
import java.util.concurrent.TimeUnit
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.msb.vatan.R
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.velreno.securesms.backup.key.AccountBackupKey
import org.velreno.securesms.backup.key.BackupKeyManager
import org.velreno.securesms.testing.TestAccounts
import org.velreno.securesms.util.TextSecurePreferences

@RunWith(RobolectricTestRunner::class)
class BackupSheetsTest {

  private val context = RuntimeEnvironment.getApplication()
  /**
   * A getter, so each use takes the shadow of the AlarmManager service at that moment.
   */
  private val alarms get() = shadowOf(context.getSystemService(AlarmManager::class.java))

  private fun idle() = shadowOf(Looper.getMainLooper()).idle()

  /** The sheets' hosts (the backup settings) are not in this build: a plain themed activity holds them. */
  private fun host(): AppCompatActivity {
    val controller = Robolectric.buildActivity(AppCompatActivity::class.java)
    // The theme is set before setup runs onCreate, since AppCompat needs an AppCompat theme in
    // place before anything is created.
    controller.get().setTheme(R.style.AppTheme)
    return controller.setup().get()
  }

  @Test
  fun theAutoBackupSheetsStoreAPassphraseAndAnIntervalAndSetTheBackupAlarm() {
    val host = host()
    var enabled = 0
    // The two booleans choose the sheet's starting content; with these values it shows the
    // passphrase field that is found below.
    AutoBackupCreatorBottomSheetDialogFragment.create({ enabled++ }, true, false).show(host.supportFragmentManager, "auto")
    idle()
    val auto = host.supportFragmentManager.findFragmentByTag("auto") as AutoBackupCreatorBottomSheetDialogFragment
    val pass = auto.requireView().findViewById<EditText>(R.id.pass)
    auto.showButton.performClick()
    assertFalse(pass.transformationMethod is PasswordTransformationMethod)
    auto.hideButton.performClick()
    assertTrue(pass.transformationMethod is PasswordTransformationMethod)
    pass.setText("abcdefghi1")
    auto.confirmationCheck.isChecked = true
    // "abcdefghi1" differs from the accepted passphrase only by lacking a capital letter and a
    // symbol, so even with the confirmation checked the next button stays hidden.
    assertEquals(View.GONE, auto.nextFab.visibility)
    pass.setText("Abcdefghi1!")
    assertEquals(View.VISIBLE, auto.nextFab.visibility)
    auto.nextFab.performClick()
    // The callback passed to create runs exactly once when next is pressed.
    assertEquals(1, enabled)
    assertEquals("Abcdefghi1!", BackupPassphrase.get(context))
    assertTrue(TextSecurePreferences.isBackupEnabled(context))

    var confirmed = false
    // The listener is registered before the sheet is shown, so the result the sheet sets on
    // confirm reaches it.
    host.supportFragmentManager.setFragmentResultListener(BackupFrequencyBottomSheetDialogFragment.REQUEST_KEY, host) { _, _ -> confirmed = true }
    BackupFrequencyBottomSheetDialogFragment.create().show(host.supportFragmentManager, "frequency")
    idle()
    val sheet = host.supportFragmentManager.findFragmentByTag("frequency")!!.requireView()
    val radio = sheet.findViewById<RadioGroup>(R.id.auto_backup_radio)
    assertEquals(R.id.auto_backup_one_week, radio.checkedRadioButtonId)
    radio.check(R.id.auto_backup_three_week)
    sheet.findViewById<View>(R.id.next_fab).performClick()
    idle()
    assertTrue(confirmed)
    // The stored value equals the chosen interval, three weeks as 21 days in milliseconds.
    assertEquals(TimeUnit.DAYS.toMillis(21), TextSecurePreferences.getNextBackupTime(context))
    val alarm = alarms.nextScheduledAlarm
    assertNotNull(alarm)
    // The bound is 20 days rather than 21, which leaves room for the time elapsed since the alarm
    // was scheduled.
    assertTrue(alarm!!.triggerAtTime > System.currentTimeMillis() + TimeUnit.DAYS.toMillis(20))
  }

  /** A host that takes the app's theme again when a rotation recreates it. */
  class ThemedHost : AppCompatActivity() {
    /**
     * setTheme must come before super.onCreate so the recreated activity also builds its views
     * with AppTheme.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
      setTheme(R.style.AppTheme)
      super.onCreate(savedInstanceState)
    }
  }

  @Test
  fun theAutoBackupSheetKeepsItsStepAndListenerAcrossARotation() {
    val controller = Robolectric.buildActivity(ThemedHost::class.java).setup()
    var enabled = 0
    AutoBackupCreatorBottomSheetDialogFragment.create({ enabled++ }, false, true).show(controller.get().supportFragmentManager, "auto")
    idle()

    // recreate destroys and rebuilds the host; the sheet is then found again by its tag and must
    // still reach the counter captured here.
    controller.recreate()
    idle()
    val auto = controller.get().supportFragmentManager.findFragmentByTag("auto") as AutoBackupCreatorBottomSheetDialogFragment
    assertEquals(View.VISIBLE, auto.requireView().findViewById<View>(R.id.backup_next_time_container).visibility)
    auto.nextFab.performClick()
    assertEquals(1, enabled)
  }

  @Test
  fun backupNowShowsProgressWhileTheBackupIsMadeAndUploadedToTheServer() {
    val number = TestAccounts.registerApp(context)
    // A backup key is committed before the request, so the backup has a key to be made and
    // uploaded with.
    BackupKeyManager.commit(context, AccountBackupKey.generate(), null)
    val host = host()
    val button = CircularProgressButton(host)
    // The helper is handed these two summary ids inside the block, so the test builds a minimal
    // layout containing only them.
    val block = LinearLayout(host).apply {
      addView(TextView(host).apply { id = R.id.fragment_backup_create_summary })
      addView(TextView(host).apply { id = R.id.fragment_backup_progress_summary })
    }
    val idleInfo = View(host)
    val runningStates = ArrayList<Boolean>()
    var finished: Boolean? = null
    val progress = BackupNowProgress(button, block, idleInfo, object : BackupNowProgress.Listener {
      override fun onRunningChanged(running: Boolean) { runningStates += running }
      override fun onBackupFinished(success: Boolean) { finished = success }
    })
    progress.start()
    assertEquals(View.VISIBLE, idleInfo.visibility)

    progress.requestBackup(host)
    val end = System.currentTimeMillis() + 20_000
    // The wait allows 20 seconds because a full backup and an upload both run before the finish
    // callback.
    while (finished == null && System.currentTimeMillis() < end) { Thread.sleep(20); idle() }
    progress.stop()

    assertEquals(true, finished)
    // One false is reported before the request, true while the backup runs, and false again when
    // it ends.
    assertEquals(listOf(false, true, false), runningStates)
    assertEquals(View.VISIBLE, idleInfo.visibility)
    val server = TestAccounts.server(context)
    // Exactly one backup reached the server for this account.
    assertEquals(1, server.services.backupsOf(server.account(number)!!).size)
  }
}
