/*
 * Runs the password step of backup key setup: each edit updates the rule checklist at once and
 * queues a background strength estimate, and the continue button only opens the record screen once
 * both pass. The draft is kept on the host activity so it survives view recreation, and the
 * continue click stores the normalized password there for the record screen. A single-thread
 * executor runs the estimates, and results come back to the UI thread through the input's post
 * queue. A strength result counts only while its stored text still equals the field. onDestroyView
 * removes the layout listener and shuts the executor down.
 */
package org.velreno.securesms.backup.key.ui.setup

import android.graphics.Rect
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.widget.EditText
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import org.msb.vatan.R
import org.velreno.securesms.backup.key.BackupKeyMode
import org.velreno.securesms.backup.key.BackupPasswordKdf
import org.velreno.securesms.backup.key.BackupPasswordStrength
import org.velreno.securesms.logging.Log
import org.velreno.securesms.util.ServiceUtil
import org.velreno.securesms.util.TextSecurePreferences
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors

/**
 * Define password
 */
class BackupKeyPasswordFragment : Fragment() {

  /**
   * Kept so onDestroyView can remove the exact listener instance it added.
   */
  private var keyboardListener: ViewTreeObserver.OnGlobalLayoutListener? = null
  /**
   * Created anew in each onViewCreated and shut down in onDestroyView.
   */
  private var strengthExecutor: ExecutorService? = null
  /**
   * Written on the main thread and read by executor jobs, so a job can skip itself when newer text
   * has arrived.
   */
  @Volatile private var strengthPending: String? = null
  /**
   * The text that strengthOk was computed for; a result counts only while this equals the field's
   * current text.
   */
  private var strengthText: String? = null
  private var strengthOk = false

  override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
    return inflater.inflate(R.layout.fragment_backup_key_password, container, false)
  }

  override fun onDestroyView() {
    keyboardListener?.let {
      view?.viewTreeObserver?.removeOnGlobalLayoutListener(it)
    }
    keyboardListener = null
    strengthExecutor?.shutdownNow()
    strengthExecutor = null
    super.onDestroyView()
  }

  override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
    val activity = requireActivity() as BackupKeySetupActivity
    val passwordInput: EditText = view.findViewById(R.id.backup_key_password_input)
    val cont: View = view.findViewById(R.id.backup_key_password_confirm)

    val ruleViews = mapOf(
      BackupPasswordKdf.Rule.LOWERCASE to view.findViewById<TextView>(R.id.backup_key_password_rule_lowercase),
      BackupPasswordKdf.Rule.UPPERCASE to view.findViewById<TextView>(R.id.backup_key_password_rule_uppercase),
      BackupPasswordKdf.Rule.DIGIT to view.findViewById<TextView>(R.id.backup_key_password_rule_digit),
      BackupPasswordKdf.Rule.SPECIAL to view.findViewById<TextView>(R.id.backup_key_password_rule_special),
      BackupPasswordKdf.Rule.LENGTH to view.findViewById<TextView>(R.id.backup_key_password_rule_length),
      BackupPasswordKdf.Rule.NO_WHITE_SPACE to view.findViewById<TextView>(R.id.backup_key_password_rule_no_space)
    )
    // Fills the length rule's text from the minimum and maximum lengths, so the label follows the
    // MIN_LENGTH constant.
    ruleViews.getValue(BackupPasswordKdf.Rule.LENGTH).text = getString(
      R.string.BackupKeySetup__password_rule_length,
      BackupPasswordKdf.MIN_LENGTH,
      128
    )
    val hardToGuessView: TextView = view.findViewById(R.id.backup_key_password_rule_hard_to_guess)

    // Passed to the strength estimate so that passwords built from the user's own number or
    // profile name score lower.
    val userInputs = listOf(
      TextSecurePreferences.getLocalNumber(requireContext()),
      TextSecurePreferences.getProfileName(requireContext())
    )
    val strengthExec = Executors.newSingleThreadExecutor().also { strengthExecutor = it }
    val switchMethod: View = view.findViewById(R.id.backup_key_switch_method)

    view.findViewById<View>(R.id.backup_key_toolbar_close).setOnClickListener { activity.navigateBack() }
    switchMethod.setOnClickListener { activity.showMethod(BackupKeyMode.AUTO_KEY) }

    val passwordIcon: View = view.findViewById(R.id.backup_key_password_icon)
    // Guesses whether the soft keyboard is open from the height of the window it covers, and hides
    // the method switch and icon to make room. Example: root height 2000 and visible bottom 1200
    // give 800, which is over 300 (15%), so both views are hidden.
    keyboardListener = ViewTreeObserver.OnGlobalLayoutListener {
      val rect = Rect().also { view.getWindowVisibleDisplayFrame(it) }
      val screenHeight = view.rootView.height
      val keypadHeight = screenHeight - rect.bottom
      val keypadVisible = keypadHeight > screenHeight * 0.15
      val targetVisibility = if (keypadVisible) View.GONE else View.VISIBLE
      // Sets visibility only when it changes, because this listener runs on every layout pass.
      if (switchMethod.visibility != targetVisibility) switchMethod.visibility = targetVisibility
      if (passwordIcon.visibility != targetVisibility) passwordIcon.visibility = targetVisibility
    }
    view.viewTreeObserver.addOnGlobalLayoutListener(keyboardListener)

    val iconSizePx = (ICON_SIZE_DP * resources.displayMetrics.density).toInt()

    passwordInput.addTextChangedListener(object : TextWatcher {
      override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
      override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}

      override fun afterTextChanged(s: Editable?) {
        // Stores the draft on the activity so it can be restored if the view is recreated.
        activity.passwordDraft = s?.toString()
        refresh(passwordInput, ruleViews, hardToGuessView, cont, iconSizePx)
        checkStrength(passwordInput, strengthExec, userInputs, ruleViews, hardToGuessView, cont, iconSizePx)
      }
    })

    // The watcher is already attached, so setText also runs it; the explicit calls below cover the
    // case with no saved draft.
    activity.passwordDraft?.let { passwordInput.setText(it) }
    refresh(passwordInput, ruleViews, hardToGuessView, cont, iconSizePx)
    checkStrength(passwordInput, strengthExec, userInputs, ruleViews, hardToGuessView, cont, iconSizePx)

    cont.setOnClickListener {
      val password = passwordInput.text.toString()
      // Checks everything again at click time, not only the button's enabled state, and the
      // strength result must belong to this exact text.
      if (BackupPasswordKdf.meetsRules(password) && strengthText == password && strengthOk) {
        activity.pendingPassword = BackupPasswordKdf.normalizePassword(password)
        // Hides the keyboard before leaving so it does not stay open over the record screen.
        ServiceUtil.getInputMethodManager(requireContext()).hideSoftInputFromWindow(passwordInput.windowToken, 0)
        activity.show(BackupKeyRecordFragment.newInstance(BackupKeyMode.PASSWORD))
      }
    }
  }

  private fun refresh(
    passwordInput: EditText,
    ruleViews: Map<BackupPasswordKdf.Rule, TextView>,
    hardToGuessView: TextView,
    cont: View,
    iconSizePx: Int
  ) {
    val password = passwordInput.text.toString()
    val satisfied = BackupPasswordKdf.satisfiedRules(password)
    // Each rule row gets the selected state and a check icon when the rule passes, and a pending
    // icon otherwise.
    for ((rule, view) in ruleViews) {
      val ok = rule in satisfied
      view.isSelected = ok
      view.setCompoundDrawablesRelative(ruleIcon(iconSizePx, ok), null, null, null)
    }
    val strengthOk = strengthText == password && this.strengthOk
    hardToGuessView.isSelected = strengthOk
    hardToGuessView.setCompoundDrawablesRelative(ruleIcon(iconSizePx, strengthOk), null, null, null)
    // Enabled only when every Rule entry is satisfied and a strength result exists for this exact
    // text.
    cont.isEnabled = satisfied.size == BackupPasswordKdf.Rule.entries.size && strengthOk
  }

  private fun checkStrength(
    passwordInput: EditText,
    strengthExec: ExecutorService,
    userInputs: List<String>,
    ruleViews: Map<BackupPasswordKdf.Rule, TextView>,
    hardToGuessView: TextView,
    cont: View,
    iconSizePx: Int
  ) {
    val password = passwordInput.text.toString()
    // Recorded before any early return so that jobs already queued for older text drop out.
    strengthPending = password
    // Does nothing if this text already has a result or the executor is shut down. Too-long text
    // is never estimated, so strengthText never matches it and continue stays disabled.
    if (strengthText == password || strengthExec.isShutdown || BackupPasswordKdf.isTooLong(password)) return
    strengthExec.execute {
      // Example: typing "ab" then "abc" quickly queues two jobs; the "ab" job sees "abc" pending
      // and returns without estimating.
      if (strengthPending != password) return@execute
      val ok = try {
        BackupPasswordStrength.isHardToGuess(password, userInputs)
      } catch (t: Throwable) {
        Log.w(TAG, "Backup password strength estimate failed", t)
        true
      }
      passwordInput.post {
        // Drops the result if the view is gone or the user kept typing while the estimate ran.
        if (view != null && passwordInput.text.toString() == password) {
          strengthText = password
          strengthOk = ok
          refresh(passwordInput, ruleViews, hardToGuessView, cont, iconSizePx)
        }
      }
    }
  }

  /**
   * Chooses the check or pending icon and sizes its bounds, which setCompoundDrawablesRelative
   * needs to draw it.
   */
  private fun ruleIcon(iconSizePx: Int, ok: Boolean): Drawable? {
    val drawable = ContextCompat.getDrawable(
      requireContext(),
      if (ok) R.drawable.ic_check_circle_green_20 else R.drawable.ic_backup_rule_pending_20
    )
    drawable?.setBounds(0, 0, iconSizePx, iconSizePx)
    return drawable
  }

  companion object {
    private const val TAG = "BackupKeyPasswordFragment"
    private const val ICON_SIZE_DP = 20
  }
}
