/*
 * Runs a backup-key setup wizard in one fragment container. show, showMethod and navigateBack swap
 * the screens, and the activity holds the generated key and password values that the screens
 * share. The completion sheet hands the key or password to commitInBackground, which commits on a
 * worker thread, turns backups on and posts a SetupResult to process-wide LiveData. The activity
 * observes that LiveData, clears the value, and then either finishes or shows a toast. Skip
 * results follow the same publish, observe and clear path, and skipDeleting restores the progress
 * dialog after recreation.
 */
package org.velreno.securesms.backup.key.ui.setup

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.view.View
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.Fragment
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import com.google.android.material.bottomsheet.BottomSheetDialog
import org.msb.vatan.R
import org.velreno.securesms.PassphraseRequiredActivity
import org.velreno.securesms.backup.BackupInterval
import org.velreno.securesms.backup.key.AccountBackupKey
import org.velreno.securesms.backup.key.Argon2Native
import org.velreno.securesms.backup.key.BackupKeyManager
import org.velreno.securesms.backup.key.BackupKeyMode
import org.velreno.securesms.backup.key.BackupPasswordKdf
import org.velreno.securesms.broadcast.LocalBackupListener
import org.velreno.securesms.dependencies.ApplicationDependencies
import org.velreno.securesms.jobs.LocalBackupJob
import org.velreno.securesms.util.TextSecurePreferences
import org.velreno.securesms.v2.scenes.main.presentation.MainActivity

/**
 * The backup-key setup wizard: [BackupKeyEducationFragment] →
 * [BackupKeyAutoIntroFragment] (or [BackupKeyPasswordFragment]) →
 * [BackupKeyRecordFragment] → [BackupKeyVerifyFragment].
 *
 * On confirmation the generated key (auto) or the password-derived key is handed to
 * [BackupKeyManager.commit] off the main thread, then backups are enabled. Results
 * (setup / skip) arrive through static [MutableLiveData] holders, so a recreated
 * Activity still receives them ([setupResult] / [skipResult] are cleared after delivery).
 */
class BackupKeySetupActivity : PassphraseRequiredActivity() {

  companion object {

    /**
     * Bundle key for the generated key's value; onCreate restores it through fromValueOrNull, so a
     * stored value that no longer parses leaves generatedKey null.
     */
    private const val STATE_KEY_VALUE = "state_key_value"

    /**
     * EXTRA_START_MODE carries a BackupKeyMode name that onCreate parses with fromConfig, and
     * EXTRA_NEXT_INTENT holds the Intent that finishEnabled launches in forced mode.
     */
    private const val EXTRA_FORCED = "extra_forced"
    private const val EXTRA_REGENERATE = "extra_regenerate"
    private const val EXTRA_START_MODE = "extra_start_mode"
    private const val EXTRA_NEXT_INTENT = "next_intent"

    /**
     * `true` while the skip work is in flight. Process-scoped so a recreated Activity
     * re-shows the progress dialog.
     */
    @JvmField
    @Volatile
    var skipDeleting = false

    /**
     * Published when a backup key commit finished. `success` closes the wizard;
     * a failure shows a toast and keeps it open.
     */
    @JvmField
    val setupResult = MutableLiveData<SetupResult?>()

    /** Published when a skip finished. */
    @JvmField
    val skipResult = MutableLiveData<SkipResult?>()

    /** Full intent into the wizard. */
    @JvmStatic
    fun newIntentForSetup(context: Context): Intent =
      Intent(context, BackupKeySetupActivity::class.java)

    /**
     * Intent for regenerating the key: starts directly at the screen for [mode],
     * without the education screen.
     */
    fun newIntentForNewKey(context: Context, mode: BackupKeyMode): Intent =
      Intent(context, BackupKeySetupActivity::class.java)
        .putExtra(EXTRA_REGENERATE, true)
        .putExtra(EXTRA_START_MODE, mode.name)

    /**
     * Runs the commit on a separate thread, enables backups on success and posts the
     * result to [setupResult]. A thrown error counts as a failed commit.
     */
    fun commitInBackground(
      context: Context,
      mode: BackupKeyMode,
      generatedKey: AccountBackupKey?,
      pendingPassword: String?,
      regenerate: Boolean
    ) {
      // The plain thread is not tied to the activity lifecycle, so the commit keeps running if the
      // activity is recreated; the posted result stays in the static LiveData for the next
      // observer.
      Thread({
        val success =
          try {
            // Any Throwable, including one from the key derivation, is mapped to false, so a
            // SetupResult is posted on every path.
            commit(context, mode, generatedKey, pendingPassword)
          } catch (t: Throwable) {
            false
          }
        if (success) {
          // Backups are enabled before the result is posted, so the preferences are already set
          // when the activity finishes.
          enableBackupAndRunFirst(context, regenerate)
        }
        setupResult.postValue(SetupResult(success, mode))
      }, "backup-key-commit").start()
    }

    /**
     * Returns false and commits nothing when the input for the mode is missing: AUTO_KEY with a
     * null generatedKey gives false, and a null password in the other branch gives false.
     */
    fun commit(
      context: Context,
      mode: BackupKeyMode,
      generatedKey: AccountBackupKey?,
      pendingPassword: String?
    ): Boolean {
      // Only AUTO_KEY takes the generated-key path; every other mode goes through password
      // derivation.
      return if (mode == BackupKeyMode.AUTO_KEY) {
        val key = generatedKey
          ?: return false
        BackupKeyManager.commit(context, key, null)
        true
      } else {
        val password = pendingPassword
          ?: return false
        // The stored local number is passed to the derivation together with the password, with a
        // fixed fallback when none is stored.
        val phoneNumber = TextSecurePreferences.getLocalNumber(context)
          ?: ""
        // A null derived key counts as a failed commit.
        val derived = BackupPasswordKdf.deriveKey(password, phoneNumber, Argon2Native)
          ?: return false
        // Password mode passes the password itself to the commit, along with the derived key.
        BackupKeyManager.commit(context, derived, password)
        true
      }
    }

    fun enableBackupAndRunFirst(context: Context, regenerate: Boolean) {
      TextSecurePreferences.setBackupEnabled(context, true)
      TextSecurePreferences.setBackupSkipped(context, false)
      if (!regenerate) {
        // A fresh setup schedules the next backup; regeneration keeps the existing time.
        TextSecurePreferences.setNextBackupTime(context, BackupInterval.DEFAULT.millis)
      }

      // With no schedule in place, the first backup is queued as a job and the listener update is
      // skipped; otherwise update schedules the run.
      if (LocalBackupListener.isNever(context)) {
        // No schedule: run a backup right away instead.
        ApplicationDependencies.getJobManager().add(LocalBackupJob())
        return
      }
      LocalBackupListener.update(context)
    }
  }

  /** Result of a deferred setup commit: whether a key went live, and for which mode. */
  class SetupResult(val success: Boolean, val mode: BackupKeyMode)

  /** Result of the skip: whether it succeeded and whether backups were deleted. */
  class SkipResult {
    /**
     * Both flags start false and are set by the skip; onSkipResult reads them to choose between
     * finishing and a failure toast.
     */
    var success = false
    var deleted = false
  }

  /** Wizard state that survives fragment replacement and configuration changes. */
  class SetupState : ViewModel() {
    /**
     * Kept in the ViewModel, so fragment replacement and rotation keep them; they are not written
     * to the saved-instance bundle.
     */
    var passwordDraft: String? = null
    var pendingPassword: String? = null
  }

  /**
   * The same SetupState instance is returned across configuration changes of this activity.
   */
  val state: SetupState by lazy { ViewModelProvider(this)[SetupState::class.java] }

  private var skipProgress: AlertDialog? = null

  /**
   * Read directly by the fragments; saved in onSaveInstanceState and restored in onCreate.
   */
  var generatedKey: AccountBackupKey? = null
  /**
   * Tracks the open completion sheet, so onSetupResult and onDestroy can dismiss it.
   */
  private var savedSheet: BottomSheetDialog? = null
  /**
   * Chosen once in onCreate, from the intent's mode name or else the configured mode.
   */
  lateinit var startMode: BackupKeyMode
    private set

  /**
   * Setup is mandatory: leaving is refused, and a finished setup continues into the app.
   */
  var forcedMode = false
    private set

  /**
   * Regenerating an existing key: starts at the method screen, with no education
   * screen to go back to.
   */
  private var regenerateMode = false

  /** The password chosen in password mode; committed when setup completes. */
  var pendingPassword: String?
    get() = state.pendingPassword
    set(value) { state.pendingPassword = value }

  /** The user's in-progress phrase, surviving chooser-driven fragment replacement. */
  var passwordDraft: String?
    get() = state.passwordDraft
    set(value) { state.passwordDraft = value }

  override fun isScreenshotAlwaysBlocked(): Boolean = true

  /**
   * The intent flags are read before any screen is shown, because showMethod and navigateBack
   * depend on them.
   */
  public override fun onCreate(savedInstanceState: Bundle?, ready: Boolean) {
    super.onCreate(savedInstanceState, ready)
    setContentView(R.layout.backup_key_setup_activity)

    regenerateMode = intent.getBooleanExtra(EXTRA_REGENERATE, false)
    forcedMode = intent.getBooleanExtra(EXTRA_FORCED, false)
    startMode = intent.getStringExtra(EXTRA_START_MODE)
      ?.let { BackupKeyMode.fromConfig(it) }
      ?: BackupKeyMode.configured()

    if (savedInstanceState != null) {
      savedInstanceState.getString(STATE_KEY_VALUE)?.let { generatedKey = AccountBackupKey.fromValueOrNull(it) }
    }

    // Only a fresh start clears the static results and shows the first screen. After recreation
    // the FragmentManager restores the current screen, and a pending result must stay to be
    // delivered.
    if (savedInstanceState == null) {
      // Drop any stale result from a previous wizard run (static LiveData).
      setupResult.value = null
      skipResult.value = null
      if (regenerateMode) showMethod(startMode)
      else show(BackupKeyEducationFragment())
    }

    // The value is cleared before it is handled, so a later instance or re-subscription does not
    // act on the same result twice.
    setupResult.observe(this) { result ->
      if (result == null) return@observe
      setupResult.value = null
      onSetupResult(result)
    }

    // A skip still running from an earlier instance keeps its progress dialog.
    if (skipDeleting) showSkipProgress()
    // Same clear-then-handle pattern as setupResult.
    skipResult.observe(this) { result ->
      if (result == null) return@observe
      skipResult.value = null
      onSkipResult(result)
    }
  }

  override fun onSaveInstanceState(outState: Bundle) {
    super.onSaveInstanceState(outState)
    generatedKey?.let { outState.putString(STATE_KEY_VALUE, it.value) }
  }

  override fun onDestroy() {
    // Dialogs are dismissed so their windows do not outlive the destroyed activity.
    savedSheet?.dismiss()
    savedSheet = null
    skipProgress?.dismiss()
    skipProgress = null
    super.onDestroy()
  }

  /**
   * replace without a back stack, so back navigation goes through navigateBack rather than
   * fragment pops.
   */
  fun show(fragment: Fragment) {
    supportFragmentManager.beginTransaction()
      .replace(R.id.backup_key_setup_container, fragment)
      .commit()
  }

  /** Opens the first screen of the path for the user's method choice. */
  fun showMethod(mode: BackupKeyMode) {
    // Any mode other than PASSWORD opens the auto-key intro.
    if (mode == BackupKeyMode.PASSWORD) {
      show(BackupKeyPasswordFragment())
    } else {
      show(BackupKeyAutoIntroFragment())
    }
  }

  public override fun onNewIntent(intent: Intent) {
    super.onNewIntent(intent)
    // Keep the latest next intent for when a forced setup finishes.
    if (intent.hasExtra(EXTRA_NEXT_INTENT)) setIntent(intent)
  }

  /**
   * Shows the completion bottom sheet. Continuing commits the key for [mode] in the
   * background; "see again" returns to the record screen.
   */
  fun completeSetup(mode: BackupKeyMode) {
    // Each call builds a new sheet, and savedSheet then points at it.
    val sheet = BottomSheetDialog(this)
    val sheetView = layoutInflater.inflate(R.layout.bottom_sheet_key_saved, null)
    val recordButton = sheetView.findViewById<View>(R.id.bottom_sheet_key_saved_continue)
    val recoveryOptions = sheetView.findViewById<View>(R.id.bottom_sheet_key_saved_see_again)
    val progress = sheetView.findViewById<View>(R.id.bottom_sheet_key_saved_progress)

    recordButton.setOnClickListener {
      // Disabling both buttons and cancelling stops a second commit from the same sheet; the sheet
      // stays open until onSetupResult dismisses it.
      recordButton.isEnabled = false
      recoveryOptions.isEnabled = false
      sheet.setCancelable(false)
      progress.visibility = View.VISIBLE
      // The application context and current values are captured first, so the worker thread holds
      // no reference to the activity.
      val appContext = applicationContext
      val key = generatedKey
      val password = pendingPassword
      // The commit runs off the main thread; its result arrives through [setupResult].
      commitInBackground(appContext, mode, key, password, regenerateMode)
    }

    recoveryOptions.setOnClickListener {
      sheet.dismiss()
      show(BackupKeyRecordFragment.newInstance(mode))
    }

    // The identity check keeps the dismissal of an older sheet from clearing a newer one.
    sheet.setOnDismissListener { if (savedSheet === sheet) savedSheet = null }
    sheet.setContentView(sheetView)
    (sheetView.parent as? View)?.setBackgroundColor(Color.TRANSPARENT)
    savedSheet = sheet
    sheet.show()
  }

  fun onSetupResult(result: SetupResult) {
    // The sheet closes on both outcomes; after a failure the user must reach completeSetup again
    // to retry.
    savedSheet?.dismiss()
    if (result.success) {
      finishEnabled()
      return
    }

    // A PASSWORD-mode failure shows the password message; every other mode shows the generation
    // message.
    val message = if (result.mode == BackupKeyMode.PASSWORD) {
      R.string.BackupKeySetup__password_failed
    } else {
      R.string.BackupKeySetup__generation_failed
    }
    Toast.makeText(this, message, Toast.LENGTH_LONG).show()
  }

  /** Closes the wizard after a successful setup/re-setup: into the app when forced. */
  fun finishEnabled() {
    if (forcedMode) {
      // Carry on to the pending next intent, or to the main screen.
      val next = intent.getParcelableExtra<Intent>(EXTRA_NEXT_INTENT)
      // When the intent has no next intent, the wizard opens MainActivity instead.
      startActivity(next ?: Intent(this, MainActivity::class.java))
    } else {
      // Outside forced mode the caller gets RESULT_OK.
      setResult(Activity.RESULT_OK)
    }
    finish()
  }

  fun showSkipProgress() {
    skipProgress =
      AlertDialog.Builder(this)
        .setMessage(R.string.BackupKeySetup__skip_progress)
        .setCancelable(false)
        .show()
  }

  /** Closes the wizard after a successful skip, or stays open for a retry on failure. */
  fun onSkipResult(result: SkipResult) {
    // The progress dialog goes away on both outcomes; a failed skip leaves the wizard open.
    skipProgress?.dismiss()
    skipProgress = null
    if (result.success) {
      if (result.deleted) {
        Toast.makeText(this, R.string.BackupKeySetup__skip_deleted, Toast.LENGTH_LONG).show()
      }
      finishEnabled()
    } else {
      Toast.makeText(this, R.string.BackupKeySetup__skip_failed, Toast.LENGTH_LONG).show()
    }
  }

  fun confirmExit() {
    AlertDialog.Builder(this)
      .setTitle(R.string.BackupKeySetup__exit_title)
      .setMessage(R.string.BackupKeySetup__exit_message)
      .setPositiveButton(R.string.BackupKeySetup__exit_confirm) { _, _ -> finish() }
      .setNegativeButton(android.R.string.cancel, null)
      .show()
  }

  /** Steps back one screen; from the first screen, asks to exit (or refuses when forced). */
  fun navigateBack() {
    // In a regeneration, Verify goes to Record(AUTO_KEY), and Record in PASSWORD mode goes to the
    // password screen. The method screens fall through to the forced toast or the exit dialog, and
    // so does the education screen.
    val current = supportFragmentManager.findFragmentById(R.id.backup_key_setup_container)
    when {
      // Verify: back to the record screen for the same key.
      current is BackupKeyVerifyFragment -> show(BackupKeyRecordFragment.newInstance(BackupKeyMode.AUTO_KEY))
      // Record: back to the method's entry screen.
      current is BackupKeyRecordFragment ->
        if (current.mode == BackupKeyMode.PASSWORD) show(BackupKeyPasswordFragment())
        else show(BackupKeyAutoIntroFragment())
      // First-time setup: the method screens go back to the education screen.
      !regenerateMode && (current is BackupKeyAutoIntroFragment || current is BackupKeyPasswordFragment) ->
        show(BackupKeyEducationFragment())
      forcedMode ->
        Toast.makeText(this, R.string.BackupKeySetup__mandatory_message, Toast.LENGTH_SHORT).show()
      else -> confirmExit()
    }
  }

  override fun onBackPressed() {
    navigateBack()
  }

  /** Intentionally does nothing. */
  fun confirmSkip() {}
}
