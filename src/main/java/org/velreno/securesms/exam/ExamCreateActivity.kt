/*
 * Lets the user compose an exam: a title, a pager of question drafts with a tappable position
 * strip, an optional due date, and a send action. On send, validateAndCreate checks the drafts and
 * turns them into ExamQuestion objects, then passes them to the view model's createExam. The
 * observer on returnMessageToView either finishes with RESULT_OK or re-enables sending and shows
 * an error. The isSending flag is shared by the send click guard, setSending and the keyboard
 * layout listener, so the progress state is not overwritten while a request is pending.
 */
package org.velreno.securesms.exam

import android.app.Activity
import android.os.Bundle
import android.view.MenuItem
import android.view.View
import android.widget.FrameLayout
import androidx.activity.OnBackPressedCallback
import androidx.activity.viewModels
import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import java.util.Calendar
import org.msb.vatan.R
import org.velreno.securesms.PassphraseRequiredActivity
import org.velreno.securesms.database.Address
import org.velreno.securesms.databinding.ActivityExamCreateBinding
import org.velreno.securesms.util.DateUtils
import org.velreno.securesms.util.DynamicLanguage
import org.velreno.securesms.util.DynamicNoActionBarTheme

class ExamCreateActivity : PassphraseRequiredActivity() {

  private val dynamicTheme: DynamicNoActionBarTheme = DynamicNoActionBarTheme()
  private val dynamicLanguage: DynamicLanguage = DynamicLanguage()
  private lateinit var binding: ActivityExamCreateBinding

  private val viewModel: ExamCreateActivityViewModel by viewModels()

  private val questionAdapter = ExamQuestionCreateAdapter()
  /**
   * Tapping a strip item jumps the pager to that position. The lambda reads binding only when it
   * is invoked, so it works only after onCreate has assigned binding.
   */
  private val stripAdapter =
    ExamCreateStripAdapter { position ->
      binding.examCreateQuestionsPager.currentItem = position
    }
  /**
   * 0 means no due date is set; validateAndCreate sends it as null.
   */
  private var dueDate: Long = 0L
  /**
   * True while a create request is pending. It blocks repeated sends and stops the keyboard
   * listener from changing the send button's visibility.
   */
  private var isSending = false

  /**
   * The tallest root height seen so far, used as the height with the keyboard hidden. It starts at
   * 0, so the first layout pass sets it.
   */
  private var maxContentHeight = 0

  /**
   * Every back press asks for confirmation, and only the positive button finishes. The toolbar up
   * arrow also comes here through onOptionsItemSelected.
   */
  private fun setupBackConfirmation() {
    onBackPressedDispatcher.addCallback(
      this,
      object : OnBackPressedCallback(true) {
        override fun handleOnBackPressed() {
          AlertDialog.Builder(this@ExamCreateActivity)
            .setTitle(R.string.ExamCreateActivity__discard_title)
            .setMessage(R.string.ExamCreateActivity__discard_message)
            .setPositiveButton(R.string.ExamCreateActivity__discard_confirm) { _, _ ->
              finish()
            }
            .setNegativeButton(R.string.ExamCreateActivity__discard_cancel, null)
            .show()
        }
      },
    )
  }

  override fun onPreCreate() {
    dynamicTheme.onCreate(this)
    dynamicLanguage.onCreate(this)
  }

  /**
   * Views are inflated and bound before the initialize calls, because every listener they register
   * reads binding.
   */
  override fun onCreate(savedInstanceState: Bundle?, ready: Boolean) {
    binding = ActivityExamCreateBinding.inflate(layoutInflater)
    setContentView(binding.root)
    setSupportActionBar(binding.examCreateToolbar)
    supportActionBar?.run {
      setDisplayHomeAsUpEnabled(true)
      setTitle(R.string.ExamCreateActivity__title)
    }
    initializeQuestions()
    initializeDueDate()
    initializeSend()
    observe()
    setupKeyboardListener()
    setupBackConfirmation()
  }

  private fun setupKeyboardListener() {
    val rootView: FrameLayout = binding.root
    // Runs on every global layout pass, so it also reacts to focus and size changes.
    rootView.getViewTreeObserver().addOnGlobalLayoutListener {
      val currentHeight = rootView.getHeight()

      if (currentHeight > maxContentHeight) {
        maxContentHeight = currentHeight
      }
      // The keyboard counts as visible when the height has dropped by more than 15% of the
      // maximum. With a maximum of 2000, a height of 1600 is a drop of 400, which is over 300, so
      // the keyboard is visible; at 1800 the drop is 200, so it is not.
      val isKeyboardVisible =
        maxContentHeight > 0 && (maxContentHeight - currentHeight) > (maxContentHeight * 0.15)

      val isTitleFocused = currentFocus?.id == R.id.exam_create_title
      // The info card is hidden only when the keyboard is visible and the title field has focus.
      val shouldShowCard = !isKeyboardVisible || !isTitleFocused
      binding.examCreateInfoCard.visibility =
        if (shouldShowCard) {
          View.VISIBLE
        } else {
          View.GONE
        }

      // While sending, setSending controls the button's visibility, so the listener leaves it
      // alone.
      if (!isSending) {
        binding.examCreateSendButton.visibility =
          if (isKeyboardVisible) View.GONE else View.VISIBLE
      }
    }
  }

  override fun onOptionsItemSelected(item: MenuItem): Boolean {
    if (item.itemId == android.R.id.home) {
      onBackPressedDispatcher.onBackPressed()
    }
    // Returns false in every case, including after the home press has been handled.
    return false
  }

  /**
   * Reads the recipient from the "address" intent extra; the value is passed to createExam as is,
   * even when it is null.
   */
  private fun address(): Address? = intent.getParcelableExtra<Address>("address")

  private fun initializeQuestions() {
    binding.examCreateQuestionsPager.adapter = questionAdapter

    // Keeps the strip's highlight in step with swipes and scrolls the strip so the selected item
    // stays in view.
    binding.examCreateQuestionsPager.registerOnPageChangeCallback(
      object : androidx.viewpager2.widget.ViewPager2.OnPageChangeCallback() {
        override fun onPageSelected(position: Int) {
          stripAdapter.update(questionAdapter.itemCount, position)
          binding.examCreateStrip.smoothScrollToPosition(position)
        }
      },
    )

    binding.examCreateStrip.layoutManager =
      LinearLayoutManager(this, RecyclerView.HORIZONTAL, false)
    binding.examCreateStrip.adapter = stripAdapter
    // Sets the strip's initial state with the first page selected.
    stripAdapter.update(questionAdapter.itemCount, 0)

    updateAddQuestionVisibility()

    // After any draft change, this recomputes whether adding is allowed and refreshes the strip's
    // count while keeping the current page.
    questionAdapter.setOnChanged {
      updateAddQuestionVisibility()
      stripAdapter.update(questionAdapter.itemCount, binding.examCreateQuestionsPager.currentItem)
    }

    questionAdapter.setOnQuestionRemoved { removedPosition ->
      // Move to the removed position once the pager has processed the removal
      binding.examCreateQuestionsPager.post {
        // The jump has no animation, so the pager moves straight to the slot the removed question
        // occupied.
        binding.examCreateQuestionsPager.setCurrentItem(removedPosition, false)
        stripAdapter.update(questionAdapter.itemCount, removedPosition)
      }
    }

    // Adds a question only while the adapter allows it. With 3 questions, a new one gives an
    // itemCount of 4, and the pager animates to position 3.
    binding.examCreateAddQuestion.setOnClickListener {
      if (questionAdapter.canAddQuestion()) {
        questionAdapter.addQuestion()
        val newPosition = questionAdapter.itemCount - 1
        binding.examCreateQuestionsPager.setCurrentItem(newPosition, true)
        stripAdapter.update(questionAdapter.itemCount, newPosition)
      }
    }
  }

  private fun updateAddQuestionVisibility() {
    binding.examCreateAddQuestion.isEnabled = questionAdapter.canAddQuestion()
  }

  private fun initializeDueDate() {
    binding.examCreateDueDateCard.setOnClickListener {
      // Both pickers start from the current local date and time.
      val calendar = Calendar.getInstance()
      val datePicker =
        android.app.DatePickerDialog(
          this,
          { _, year, month, day ->
            val timePicker =
              android.app.TimePickerDialog(
                this,
                { _, hour, minute ->
                  val cal = Calendar.getInstance()
                  cal.set(year, month, day, hour, minute, 0)
                  // Seconds and milliseconds are zeroed, so the due date falls exactly on the
                  // chosen minute.
                  cal.set(Calendar.MILLISECOND, 0)
                  // Rejects times at or before the server timestamp; on rejection, dueDate keeps
                  // its previous value.
                  if (cal.timeInMillis <= DateUtils.getServerTimestamp(this)) {
                    android.widget.Toast.makeText(
                      this,
                      R.string.ExamCreateActivity__error_past_due,
                      android.widget.Toast.LENGTH_SHORT,
                    ).show()
                  } else {
                    dueDate = cal.timeInMillis
                    binding.examCreateDueDate.text =
                      DateUtils.formatDayMonthYearWithHour(
                        java.util.Locale.getDefault(),
                        cal.timeInMillis,
                      )
                    binding.examCreateDueDateClear.visibility = View.VISIBLE
                  }
                },
                calendar.get(Calendar.HOUR_OF_DAY),
                calendar.get(Calendar.MINUTE),
                true,
              )
            timePicker.show()
          },
          calendar.get(Calendar.YEAR),
          calendar.get(Calendar.MONTH),
          calendar.get(Calendar.DAY_OF_MONTH),
        )
      // Blocks earlier days only. An earlier hour on the same day passes the picker and is caught
      // by the check in the time callback.
      datePicker.datePicker.minDate = DateUtils.getServerTimestamp(this)
      datePicker.show()
    }

    binding.examCreateDueDateClear.setOnClickListener {
      // Resets to the 0 value that means no due date.
      dueDate = 0L
      binding.examCreateDueDate.setText(R.string.ExamCreateActivity__due_date_none)
      binding.examCreateDueDateClear.visibility = View.GONE
    }
  }

  private fun initializeSend() {
    binding.examCreateSendButton.setOnClickListener {
      if (!isSending) validateAndCreate()
    }
  }

  private fun setSending(sending: Boolean) {
    isSending = sending
    binding.examCreateSendProgress.visibility = if (sending) View.VISIBLE else View.GONE
    // INVISIBLE keeps the button's layout space while the progress indicator takes its place.
    binding.examCreateSendButton.visibility = if (sending) View.INVISIBLE else View.VISIBLE
    binding.examCreateSendButton.isEnabled = !sending
  }

  private fun validateAndCreate() {
    // A null text counts as empty, and whitespace alone also fails.
    val title = binding.examCreateTitle.text?.toString()?.trim() ?: ""
    if (title.isEmpty()) {
      android.widget.Toast.makeText(
        this,
        R.string.ExamCreateActivity__error_title,
        android.widget.Toast.LENGTH_SHORT,
      ).show()
      return
    }

    val questionDrafts = questionAdapter.getQuestions()
    if (questionDrafts.isEmpty()) {
      android.widget.Toast.makeText(
        this,
        R.string.ExamCreateActivity__error_min_question,
        android.widget.Toast.LENGTH_SHORT,
      ).show()
      return
    }

    val questions = mutableListOf<ExamQuestion>()
    for ((qIdx, draft) in questionDrafts.withIndex()) {
      // Builds a one-based label from the resource, so qIdx 0 is reported as question 1.
      val qLabel = getString(R.string.ExamCreateActivity__question) + " " + (qIdx + 1)
      if (draft.text.trim().isEmpty()) {
        android.widget.Toast.makeText(
          this,
          "$qLabel: ${getString(R.string.ExamCreateActivity__error_question_text)}",
          android.widget.Toast.LENGTH_SHORT,
        ).show()
        return
      }

      // Blank options are dropped; the remaining ones keep their original order.
      val validOptions = draft.options.filter { it.text.trim().isNotEmpty() }
      if (validOptions.size < 2) {
        android.widget.Toast.makeText(
          this,
          "$qLabel: ${getString(R.string.ExamCreateActivity__error_min_options)}",
          android.widget.Toast.LENGTH_SHORT,
        ).show()
        return
      }

      // Duplicate option check (by lowercase trimmed text)
      val optionTexts = validOptions.map { it.text.trim() }
      // Compares trimmed text ignoring case. "Paris" and " paris " reduce to one distinct entry,
      // so a size of 2 against 1 rejects the question.
      if (optionTexts.size != optionTexts.distinctBy { it.lowercase() }.size) {
        android.widget.Toast.makeText(
          this,
          "$qLabel: ${getString(R.string.ExamCreateActivity__error_duplicate_options)}",
          android.widget.Toast.LENGTH_SHORT,
        ).show()
        return
      }

      // correctIndex points into draft.options, blanks included, so it must be in range and land
      // on a non-blank option.
      if (draft.correctIndex < 0 ||
        draft.correctIndex >= draft.options.size ||
        draft.options[draft.correctIndex].text.trim().isEmpty()
      ) {
        android.widget.Toast.makeText(
          this,
          "$qLabel: ${getString(R.string.ExamCreateActivity__error_need_correct)}",
          android.widget.Toast.LENGTH_SHORT,
        ).show()
        return
      }

      // Maps the correct answer to its position among the non-blank options. For the options A,
      // blank, C with correctIndex 2, the filtered list is A, C and correctIdx is 1.
      val correctIdx = validOptions.indexOf(draft.options[draft.correctIndex])

      questions.add(
        ExamQuestion(
          index = qIdx,
          text = draft.text.trim(),
          options = validOptions.mapIndexed { i, o -> ExamOption(i, o.text.trim()) },
          correctOptionIndices = listOf(correctIdx),
        ),
      )
    }

    // Enters the sending state before the request is made; only the observer's failure branches
    // leave it.
    setSending(true)
    val address = address()
    val parsedDueDate = if (dueDate > 0) dueDate else null
    viewModel.createExam(this, address, title, questions, parsedDueDate)
  }

  private fun observe() {
    // On success, the screen finishes with RESULT_OK. A network error shows its own message, and
    // any other result gets a message from ExamErrorMessages; both failure paths re-enable
    // sending.
    viewModel.returnMessageToView.observe(this) { result ->
      when (result) {
        is ExamOperationResult.Success -> {
          setResult(Activity.RESULT_OK)
          finish()
        }
        ExamOperationResult.NetworkError -> {
          setSending(false)
          android.widget.Toast.makeText(
            this,
            R.string.ExamCreateActivity__error_network,
            android.widget.Toast.LENGTH_SHORT,
          ).show()
        }
        else -> {
          setSending(false)
          android.widget.Toast.makeText(
            this,
            ExamErrorMessages.messageFor(result!!),
            android.widget.Toast.LENGTH_SHORT,
          ).show()
        }
      }
    }
  }

  companion object
}
