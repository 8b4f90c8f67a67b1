/*
 * Loads an exam by id from the local database on the first resume, parses its JSON content and
 * saved answers, and shows one question at a time as option rows plus a horizontal strip for
 * jumping between questions. Each option tap updates the in-memory answers map, writes it back to
 * the database as JSON, and redraws the question and the strip. Submitting goes through a
 * confirmation dialog and then a background call that closes the screen on success. In read-only
 * mode the answers are scored with ExamScoring and the per-question results replace the selection
 * styling. A self-reposting main-thread runnable counts down to the due date while the screen is
 * resumed, and database observers close the screen when the exam is ended or deleted.
 */
package org.velreno.securesms.exam

import android.content.Context
import android.content.Intent
import android.content.res.ColorStateList
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.LayoutInflater
import android.view.MenuItem
import android.view.View
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import androidx.core.content.ContextCompat
import androidx.core.graphics.ColorUtils
import androidx.recyclerview.widget.LinearLayoutManager
import java.util.Locale
import java.util.concurrent.TimeUnit
import org.msb.vatan.R
import org.velreno.securesms.PassphraseRequiredActivity
import org.velreno.securesms.database.Address
import org.velreno.securesms.database.DatabaseFactory
import org.velreno.securesms.databinding.ActivityExamSolveBinding
import org.velreno.securesms.databinding.RowExamSolveOptionBinding
import org.velreno.securesms.dependencies.ApplicationDependencies
import org.velreno.securesms.logging.Log
import org.velreno.securesms.recipients.Recipient
import org.velreno.securesms.util.DateUtils
import org.velreno.securesms.util.DynamicLanguage
import org.velreno.securesms.util.DynamicNoActionBarTheme
import org.velreno.securesms.util.JsonUtils
import org.velreno.securesms.util.ThemeUtil
import org.velreno.securesms.util.concurrent.SimpleTask

/**
 * Screen for answering an exam, one question at a time with a numbered navigation strip.
 *
 * In solve mode, answers are saved locally as they change and are only sent when the user
 * submits; a countdown shows the remaining time and closes the screen once the due date passes.
 * In read-only mode the graded result is shown instead: the correct option gets a green border
 * and check icon, a wrongly selected option a red border and cancel icon, plus a score header
 * (hidden in preview mode).
 */
class ExamSolveActivity : PassphraseRequiredActivity() {

  lateinit var binding: ActivityExamSolveBinding

  val dynamicTheme = DynamicNoActionBarTheme()
  val dynamicLanguage = DynamicLanguage()
  /**
   * Main-looper handler that runs the countdown, so each tick can touch views directly.
   */
  val handler = Handler(Looper.getMainLooper())

  var examUuid: String? = null
  var readOnly = false
  var preview = false
  /**
   * Set only after onExamLoaded has built the adapter and bound the first question; onResume
   * checks it before restarting the countdown.
   */
  var loaded = false

  var dueDate: Long? = null
  /**
   * Once true, selection, submit and confirmSubmit all become no-ops, and the closing branch in
   * tickCountdown does not run again.
   */
  var timeUp = false
  var alreadySubmitted = false
  
  var examAddress: String? = null

  var content: ExamContent = ExamContent()

  /**
   * Maps a zero-based question index to the selected option indices. The insertion order is kept,
   * and it is the order in which entries are written to JSON for saving, scoring and submitting.
   */
  val answers: LinkedHashMap<Int, MutableList<Int>> = LinkedHashMap()
  var answersJsonOverride: String? = null

  /**
   * Filled only in read-only mode, from the scoring of the loaded answers, and keyed the same way
   * as answers.
   */
  val questionResults: LinkedHashMap<Int, QuestionResult> = LinkedHashMap()

  var personName: String? = null
  var personDate: String? = null

  var currentIndex = 0

  var stripAdapter: ExamSolveStripAdapter? = null

  override fun onPreCreate() {
    dynamicTheme.onCreate(this)
    dynamicLanguage.onCreate(this)
  }

  override fun onCreate(savedInstanceState: Bundle?, ready: Boolean) {
    binding = ActivityExamSolveBinding.inflate(layoutInflater)
    setContentView(binding.root)

    setSupportActionBar(binding.examSolveToolbar)
    supportActionBar?.setDisplayHomeAsUpEnabled(true)
    supportActionBar?.setTitle(R.string.ExamSolveActivity__title)

    examUuid = intent.getStringExtra(EXTRA_EXAM_UUID)
    readOnly = intent.getBooleanExtra(EXTRA_READ_ONLY, false)
    preview = intent.getBooleanExtra(EXTRA_PREVIEW, false)
    // Answers passed in as JSON here take priority over the stored local answers; see
    // onExamLoaded.
    answersJsonOverride = intent.getStringExtra(EXTRA_ANSWERS_JSON)
    
    // Person info
    personName = intent.getStringExtra(EXTRA_PERSON_NAME)
    personDate = intent.getStringExtra(EXTRA_PERSON_DATE)

    // Without an id nothing can be loaded, so the screen closes before any listeners or observers
    // are set up.
    if (examUuid.isNullOrEmpty()) {
      finish()
      return
    }

    binding.examSolveStrip.layoutManager = LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false)

    binding.examSolvePrevious.setOnClickListener { goToQuestion(currentIndex - 1) }
    binding.examSolveNext.setOnClickListener { goToQuestion(currentIndex + 1) }
    binding.examSolveSubmit.setOnClickListener { confirmSubmit() }

    // The exam was ended: tell the user and close the screen.
    if (!readOnly) {
      // Observed with this activity as lifecycle owner, so the callback stops with the screen. It
      // is only registered in solve mode, because a graded view stays useful after the exam ends.
      ApplicationDependencies.getDatabaseObserver().examEnded.observe(this) { uuid: String ->
        if (uuid == examUuid && !isFinishing) {
          Toast.makeText(this, R.string.ExamSolveActivity__exam_ended, Toast.LENGTH_LONG).show()
          finish()
        }
      }
    }

    // The exam was deleted: this screen has nothing left to show.
    ApplicationDependencies.getDatabaseObserver().examDeleted.observe(this) { uuid: String ->
      if (uuid == examUuid && !isFinishing) {
        finish()
      }
    }
  }

  /**
   * Populates the screen once the exam and its local answers have been loaded from the database.
   */
  fun onExamLoaded(model: ExamModel) {
    content = parseContent(model.content)
    dueDate = model.dueDate
    alreadySubmitted = model.submitted
    examAddress = model.address

    // A set preload takes precedence over the persisted local answers.
    val answersJson = when {
      // With no override, a read-only view of an exam that was never submitted starts from an
      // empty string. No answers are parsed, so every question is graded blank instead of showing
      // unsent drafts.
      answersJsonOverride.isNullOrEmpty() -> if (readOnly && !model.submitted) "" else model.localAnswers
      else -> answersJsonOverride!!
    }
    answers.clear()
    parseAnswers(answersJson).forEach { answer ->
      answers[answer.questionIndex] = answer.selectedOptionIndices.toMutableList()
    }

    questionResults.clear()
    if (readOnly) {
      // Scores the answers as they stand in the map. For example, 10 questions with 6 correct and
      // 4 unanswered gives six correct results and four blank ones.
      val answerContent = ExamAnswerContent(answers.entries.map { ExamAnswer(it.key, it.value) })
      val score = ExamScoring.score(content, answerContent)
      score.perQuestion.forEach { questionResults[it.questionIndex] = it }
      if (preview) {
        binding.examSolveScoreHeader.visibility = View.GONE
      } else {
        showScoreHeader(score)
      }
    } else {
      binding.examSolveScoreHeader.visibility = View.GONE
    }

    // The adapter only gets the question count and a click callback; which items look answered,
    // graded or current is pushed later through refreshStrip.
    stripAdapter = ExamSolveStripAdapter(content.questions.size) { goToQuestion(it) }
    binding.examSolveStrip.adapter = stripAdapter

    loaded = true
    currentIndex = 0
    bindQuestion()
    refreshStrip()

    if (readOnly || dueDate == null) {
      binding.examSolveCountdown.visibility = View.GONE
    } else {
      binding.examSolveCountdown.visibility = View.VISIBLE
      // Removing before posting keeps a single tick chain if onResume already started one.
      handler.removeCallbacks(countdownRunnable)
      handler.post(countdownRunnable)
    }
  }

  override fun onResume() {
    super.onResume()
    dynamicTheme.onResume(this)
    // Set the first time only, so pausing and resuming does not reload the exam and overwrite
    // answers picked in the meantime.
    if (!loadStarted) {
      loadStarted = true
      examUuid?.let { loadExam(it) }
    }
    // Restarts the ticks that onPause removed, but only for a loaded, timed, solvable exam whose
    // time has not yet run out.
    if (loaded && !readOnly && dueDate != null && !timeUp) {
      handler.removeCallbacks(countdownRunnable)
      handler.post(countdownRunnable)
    }
  }
  
  /**
   * Starts false for each activity instance, so a recreated activity loads the exam again.
   */
  var loadStarted = false

  override fun onPause() {
    super.onPause()
    // Stops the countdown while the screen is not visible; onResume posts it again.
    handler.removeCallbacks(countdownRunnable)
  }

  override fun onOptionsItemSelected(item: MenuItem): Boolean {
    return when (item.itemId) {
      android.R.id.home -> {
        onBackPressedDispatcher.onBackPressed()
        true
      }
      else -> false
    }
  }

  fun loadExam(uuid: String) {
    // The database read runs off the main thread; the callback is tied to the lifecycle and runs
    // onExamLoaded with the result.
    SimpleTask.run(lifecycle, {
      DatabaseFactory.getExamDatabase(this).getExam(uuid)
    }) { model ->
      if (model == null) {
        Log.w("ExamSolveActivity", "[EXAM] loadExam: exam not found locally, finishing uuid=$uuid")
        finish()
        return@run
      }
      Log.i("ExamSolveActivity", "[EXAM] loadExam: loaded uuid=$uuid readOnly=$readOnly preview=$preview submitted=${model.submitted}")
      onExamLoaded(model)
    }
  }

  // region persistence

  /**
   * Saves the in-progress answers locally. Nothing leaves the device from here.
   */
  fun persistLocalAnswers() {
    val uuid = examUuid ?: return
    // Serializes the whole map each time, so the stored JSON is always a full snapshot and never a
    // delta.
    val localJson = JsonUtils.toJson(ExamAnswerContent(answers.entries.map { ExamAnswer(it.key, it.value) }))

    SimpleTask.run(lifecycle, {
      DatabaseFactory.getExamDatabase(this).updateLocalAnswers(uuid, localJson)
    }) {
      // The conversation refresh runs only after the database write has finished.
      notifyConversationRefresh()
    }
  }

  /**
   * Submits the final answers. Closes the screen on success; otherwise re-enables the submit
   * button and shows an error.
   */
  fun submit() {
    val uuid = examUuid ?: return
    // A second guard, because the dialog's positive button can still be pressed after the time has
    // run out.
    if (readOnly || timeUp) return

    val answerContent = ExamAnswerContent(answers.entries.map { ExamAnswer(it.key, it.value) })

    // Disabled for the whole request so the answers cannot be sent twice. It is enabled again only
    // on failure, since success closes the screen.
    binding.examSolveSubmit.isEnabled = false
    // Counts only entries with a non-empty option list, so an empty list loaded from JSON counts
    // as unanswered.
    val answeredCount = if (answers.isEmpty()) 0 else answers.count { it.value.isNotEmpty() }
    Log.i("ExamSolveActivity", "[EXAM] submit: submitting answers uuid=$uuid answeredCount=$answeredCount/${content.questions.size}")
    SimpleTask.run(lifecycle, {
      ExamMessageManager.submitExam(this, uuid, answerContent)
    }) { result ->
      if (result is ExamOperationResult.Success) {
        Log.i("ExamSolveActivity", "[EXAM] submit: success uuid=$uuid")
        notifyConversationRefresh()
        finish()
      } else {
        Log.w("ExamSolveActivity", "[EXAM] submit: failed result=${result.javaClass.simpleName} uuid=$uuid")
        binding.examSolveSubmit.isEnabled = true
        Toast.makeText(this, ExamErrorMessages.messageFor(result), Toast.LENGTH_SHORT).show()
      }
    }
  }

  fun parseAnswers(json: String): List<ExamAnswer> {
    // Empty or malformed JSON yields no answers rather than an error, so the exam opens with
    // nothing selected.
    if (json.isEmpty()) return emptyList()
    return try {
      JsonUtils.fromJson(json, ExamAnswerContent::class.java).answers
    } catch (e: Exception) {
      emptyList()
    }
  }

  // endregion

  // region questions

  fun goToQuestion(index: Int) {
    // Out-of-range indices are ignored. This makes Previous on the first question and Next on the
    // last harmless.
    if (index < 0 || index >= content.questions.size) return
    currentIndex = index
    bindQuestion()
    refreshStrip()
    // Scrolls the strip so the chosen number stays visible.
    binding.examSolveStrip.smoothScrollToPosition(index)
  }

  fun bindQuestion() {
    val questions = content.questions
    // Content that is empty or failed to parse shows a blank question and hides all navigation and
    // the submit button.
    if (questions.isEmpty()) {
      binding.examSolveQuestion.text = ""
      binding.examSolveOptions.removeAllViews()
      binding.examSolveSubmit.visibility = View.GONE
      binding.examSolveNext.visibility = View.GONE
      binding.examSolvePrevious.visibility = View.GONE
      return
    }

    val question = questions[currentIndex]
    binding.examSolveQuestionLabel.text = getString(R.string.ExamSolveActivity__question_of, currentIndex + 1, questions.size)
    binding.examSolveQuestion.text = question.text

    // Only the first selected index is shown, matching the single-choice lists that
    // onOptionSelected stores.
    val selected = answers[currentIndex]?.firstOrNull()
    val interactive = !readOnly && !timeUp
    val result = if (readOnly) questionResults[currentIndex] else null

    // Status pill for the currently displayed question (read-only).
    if (result == null || preview) {
      binding.examSolveStatusPill.visibility = View.GONE
    } else {
      binding.examSolveStatusPill.visibility = View.VISIBLE
      when {
        result.isBlank -> stylePill(binding.examSolveStatusPill, getString(R.string.ExamSolveActivity__blank), blankColor())
        result.isCorrect -> stylePill(binding.examSolveStatusPill, getString(R.string.ExamSolveActivity__correct), correctColor())
        else -> stylePill(binding.examSolveStatusPill, getString(R.string.ExamSolveActivity__wrong), wrongColor())
      }
    }

    binding.examSolveOptions.removeAllViews()
    val inflater = LayoutInflater.from(this)
    question.options.forEach { option ->
      val rowBinding = RowExamSolveOptionBinding.inflate(inflater, binding.examSolveOptions, false)
      // Option indices map to letters from A, for example index 2 gives C.
      rowBinding.examSolveOptionLetter.text = ('A' + option.index).toString()
      rowBinding.examSolveOptionText.text = option.text

      if (interactive) {
        // The listener reads currentIndex when tapped, which is the shown question, because the
        // rows are rebuilt on every navigation.
        rowBinding.root.setOnClickListener { onOptionSelected(currentIndex, option.index) }
      } else {
        rowBinding.root.isClickable = false
      }

      if (result != null) {
        applyOptionResult(rowBinding, result, option.index)
      } else {
        applyOptionSelection(rowBinding, selected == option.index)
      }

      binding.examSolveOptions.addView(rowBinding.root)
    }

    val isLast = currentIndex == questions.size - 1
    binding.examSolvePrevious.visibility = if (currentIndex > 0) View.VISIBLE else View.GONE
    binding.examSolveNext.visibility = if (isLast) View.GONE else View.VISIBLE
    // Submit appears only on the last question, and never in read-only mode or for an exam that
    // has already been submitted.
    binding.examSolveSubmit.visibility = if (isLast && !readOnly && !alreadySubmitted) View.VISIBLE else View.GONE
  }

  // endregion

  // region read-only results

  fun showScoreHeader(score: ExamScore) {
    binding.examSolveScoreHeader.visibility = View.VISIBLE
    
    // Show person info if available
    if (!personName.isNullOrEmpty()) {
      binding.examSolveScoreName.visibility = View.VISIBLE
      binding.examSolveScoreName.text = personName
    } else {
      binding.examSolveScoreName.visibility = View.GONE
    }
    
    // Show score
    binding.examSolveScore.text = getString(R.string.ExamSolveActivity__score, score.correctCount, score.totalCount)
    
    // Show date
    if (!personDate.isNullOrEmpty()) {
      binding.examSolveScoreDate.visibility = View.VISIBLE
      binding.examSolveScoreDate.text = personDate
    } else {
      binding.examSolveScoreDate.visibility = View.GONE
    }

    val correct = score.correctCount
    val blank = score.perQuestion.count { it.isBlank }
    // Wrong is what is left after correct and blank. For example, 10 questions with 6 correct and
    // 3 blank gives 1 wrong; the result is clamped at zero if the counts don't add up.
    val wrong = (score.totalCount - correct - blank).coerceAtLeast(0)

    stylePill(binding.examSolveStatCorrect, "$correct ${getString(R.string.ExamSolveActivity__correct)}", correctColor())
    stylePill(binding.examSolveStatWrong, "$wrong ${getString(R.string.ExamSolveActivity__wrong)}", wrongColor())
    stylePill(binding.examSolveStatBlank, "$blank ${getString(R.string.ExamSolveActivity__blank)}", blankColor())
  }

  fun correctColor() = ContextCompat.getColor(this, R.color.green)

  fun wrongColor() = ContextCompat.getColor(this, R.color.red)

  fun blankColor() = 0xFF9E9E9E.toInt()

  fun stylePill(view: TextView, text: String, color: Int) {
    view.setText(text)
    view.setTextColor(color)
    // The background gets the same color with its alpha set to 0x26, so the pill is a translucent
    // tint of its text color.
    view.backgroundTintList = ColorStateList.valueOf(ColorUtils.setAlphaComponent(color, 0x26))
  }

  fun applyOptionSelection(row: RowExamSolveOptionBinding, selected: Boolean) {
    val card = row.examSolveOptionCard
    val letter = row.examSolveOptionLetter
    val status = row.examSolveOptionStatus

    // Stroke widths are scaled from dp to pixels. At density 3 this gives 4 px unselected and 6 px
    // selected.
    val strokeDefault = (1.5f * resources.displayMetrics.density).toInt()
    val strokeSelected = (2f * resources.displayMetrics.density).toInt()

    if (selected) {
      card.strokeColor = ContextCompat.getColor(this, R.color.signal_primary)
      card.strokeWidth = strokeSelected
      letter.setBackgroundResource(R.drawable.exam_solve_option_letter_bg_selected)
      letter.setTextColor(ContextCompat.getColor(this, R.color.white))
      status.visibility = View.VISIBLE
      status.setImageResource(R.drawable.ic_check_circle_24)
      status.setColorFilter(ContextCompat.getColor(this, R.color.signal_primary))
    } else {
      card.strokeColor = ThemeUtil.getThemedColor(this, R.attr.colorControlNormal)
      card.strokeWidth = strokeDefault
      letter.setBackgroundResource(R.drawable.exam_solve_option_letter_bg)
      status.visibility = View.GONE
    }
  }

  fun applyOptionResult(row: RowExamSolveOptionBinding, result: QuestionResult?, optionIndex: Int) {
    val card = row.examSolveOptionCard
    val status = row.examSolveOptionStatus

    if (result == null) {
      card.strokeColor = ThemeUtil.getThemedColor(this, R.attr.colorControlNormal)
      status.visibility = View.GONE
      return
    }

    val green = ContextCompat.getColor(this, R.color.green)
    val red = ContextCompat.getColor(this, R.color.red)
    val isCorrectOption = result.correctOptionIndices.contains(optionIndex)
    val isSelected = result.selectedOptionIndices.contains(optionIndex)

    // The correct option is checked first, so a correct option the user picked shows the green
    // check, not the red cross.
    if (isCorrectOption) {
      card.strokeColor = green
      status.visibility = View.VISIBLE
      status.setImageResource(R.drawable.ic_check_24)
      status.setColorFilter(green)
    } else if (isSelected) {
      card.strokeColor = red
      status.visibility = View.VISIBLE
      status.setImageResource(R.drawable.ic_baseline_cancel_24)
      status.setColorFilter(red)
    } else {
      card.strokeColor = ThemeUtil.getThemedColor(this, R.attr.colorControlNormal)
      status.visibility = View.GONE
    }
  }

  // endregion

  // region selection

  fun onOptionSelected(questionIndex: Int, optionIndex: Int) {
    if (readOnly || timeUp) return

    val current = answers[questionIndex]
    // Tapping the selected option again clears the answer; tapping another option replaces it with
    // a one-element list. The map therefore never holds more than one choice per question from
    // taps.
    if (current?.firstOrNull() == optionIndex) {
      answers.remove(questionIndex)
    } else {
      answers[questionIndex] = mutableListOf(optionIndex)
    }

    // Saves first and then redraws; the save runs in the background while the UI updates at once.
    persistLocalAnswers()
    bindQuestion()
    refreshStrip()
  }

  fun notifyConversationRefresh() {
    examAddress?.let { addr ->
      try {
        // Resolves the exam's conversation by address and notifies its listeners. Any failure
        // during the lookup is logged and ignored, so a refresh can never break saving, submitting
        // or closing.
        val recipient = Recipient.from(this, Address.fromExternal(this, addr), false)
        val threadDatabase = DatabaseFactory.getThreadDatabase(this)
        val threadId = threadDatabase.getThreadIdFor(recipient)
        // When the thread lookup returns -1, nothing is notified.
        if (threadId != -1L) {
          threadDatabase.notifyConversationListeners(threadId)
        }
      } catch (e: Exception) {
        Log.w("ExamSolveActivity", "[EXAM] notifyConversationRefresh: failed to refresh conversation listeners", e)
      }
    }
  }

  fun refreshStrip() {
    if (readOnly) {
      // Read-only passes the graded results; solve mode passes only the set of answered question
      // indices and the current position.
      stripAdapter?.updateResults(questionResults, currentIndex)
    } else {
      stripAdapter?.update(answers.keys.toSet(), currentIndex)
    }
  }

  // endregion

  // region countdown

  val countdownRunnable = object : Runnable {
    override fun run() {
      tickCountdown()
      // Reposts itself every second until tickCountdown or onPause removes it. A post of this same
      // object after a removal starts the chain again.
      handler.postDelayed(this, 1_000)
    }
  }

  fun tickCountdown() {
    val due = dueDate ?: return
    // Counts down against the server timestamp rather than the device clock, so the deadline
    // follows the same time base as the due date.
    val remaining = due - DateUtils.getServerTimestamp(this)

    when {
      remaining <= 0 -> {
        binding.examSolveCountdown.setText(R.string.ExamSolveActivity__time_up)
        // Stops the chain here. Because run() reposts after this returns, the guard below is what
        // keeps the closing steps to a single run.
        handler.removeCallbacks(countdownRunnable)

        // Time is up: close the exam once and leave the screen.
        if (!timeUp) {
          timeUp = true
          Log.i("ExamSolveActivity", "[EXAM] tickCountdown: due date passed, closing exam uuid=$examUuid")
          Toast.makeText(this, R.string.ExamSolveActivity__time_up_exam_closed, Toast.LENGTH_LONG).show()
          notifyConversationRefresh()
          if (!isFinishing) {
            finish()
          }
        }
      }
      else -> binding.examSolveCountdown.text = formatRemaining(remaining)
    }
  }

  fun formatRemaining(millis: Long): String {
    val locale = Locale.getDefault()
    return when {
      // With more than a day left, the due date itself is shown instead of a duration.
      millis > 86_400_000L && dueDate != null -> DateUtils.formatDayMonthYearWithHour(locale, dueDate!!)
      // For example, 5,400,000 ms left gives 1 hour and 30 minutes, and 125,000 ms left falls
      // through to 2 minutes and 5 seconds.
      millis > 3_600_000L -> getString(
        R.string.ExamSolveActivity__time_hours_minutes,
        TimeUnit.MILLISECONDS.toHours(millis),
        TimeUnit.MILLISECONDS.toMinutes(millis) % 60
      )
      else -> getString(
        R.string.ExamSolveActivity__time_minutes_seconds,
        TimeUnit.MILLISECONDS.toMinutes(millis),
        TimeUnit.MILLISECONDS.toSeconds(millis) % 60
      )
    }
  }

  // endregion

  fun confirmSubmit() {
    if (readOnly || timeUp) return

    val answeredCount = if (answers.isEmpty()) 0 else answers.count { it.value.isNotEmpty() }
    // For example, 10 questions with 7 answered gives 3 missing, which switches the dialog to the
    // message that warns about blank questions.
    val missing = content.questions.size - answeredCount

    val message = when {
      missing > 0 -> getString(R.string.ExamSolveActivity__submit_confirm_blank, missing)
      else -> getString(R.string.ExamSolveActivity__submit_confirm)
    }

    AlertDialog.Builder(this)
      .setTitle(R.string.ExamSolveActivity__submit_confirm_title)
      .setMessage(message)
      .setNegativeButton(android.R.string.cancel, null)
      .setPositiveButton(R.string.ExamSolveActivity__submit_confirm_positive) { _, _ -> submit() }
      .show()
  }

  private fun parseContent(json: String): ExamContent {
    return try {
      JsonUtils.fromJson(json, ExamContent::class.java)
    } catch (e: Exception) {
      ExamContent()
    }
  }

  companion object {
    private const val EXTRA_EXAM_UUID = "exam_uuid"
    private const val EXTRA_READ_ONLY = "read_only"
    private const val EXTRA_PREVIEW = "preview"
    private const val EXTRA_ANSWERS_JSON = "answers_json"
    private const val EXTRA_PERSON_NAME = "person_name"
    private const val EXTRA_PERSON_DATE = "person_date"

    /**
     * @param readOnly when true, the stored answers are shown graded and cannot be changed.
     * @param preview when true, the screen is read-only and hides the score header and the
     *   per-question status.
     */
    fun createIntent(context: Context, uuid: String, readOnly: Boolean = false, preview: Boolean = false): Intent {
      // Preview forces the read-only flag on, so a preview can never be answered or submitted.
      return Intent(context, ExamSolveActivity::class.java)
        .putExtra(EXTRA_EXAM_UUID, uuid)
        .putExtra(EXTRA_READ_ONLY, readOnly || preview)
        .putExtra(EXTRA_PREVIEW, preview)
    }
  }
}
