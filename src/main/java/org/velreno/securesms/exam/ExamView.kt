/*
 * Renders an exam message as a card inside a conversation bubble: setExamResources parses the
 * exam's JSON content, fills the title, question count and due date, then calls applyBubbleColors
 * and configureAction in that order. configureAction first hides the progress and completion rows
 * and clears click listeners, then chooses one state by fixed priority: creator results, ended
 * exam, already submitted, due date passed, saved answers in progress, or a fresh start. The start
 * and continue buttons both open a confirmation dialog before the solve screen launches, while
 * results buttons launch their screens directly.
 */
package org.velreno.securesms.exam

import android.content.Context
import android.content.res.ColorStateList
import android.graphics.Color
import android.util.AttributeSet
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.core.graphics.ColorUtils
import androidx.core.widget.TextViewCompat
import com.google.android.material.button.MaterialButton
import com.google.android.material.card.MaterialCardView
import com.google.android.material.progressindicator.LinearProgressIndicator
import java.util.Locale
import org.msb.vatan.R
import org.velreno.securesms.color.MaterialColor
import org.velreno.securesms.components.AvatarImageView
import org.velreno.securesms.database.Address
import org.velreno.securesms.database.DatabaseFactory
import org.velreno.securesms.recipients.Recipient
import org.velreno.securesms.util.DateUtils
import org.velreno.securesms.util.JsonUtils
import org.velreno.securesms.util.ThemeUtil

class ExamView @JvmOverloads constructor(
  context: Context,
  attrs: AttributeSet? = null,
  defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr) {

  private val cardView: MaterialCardView
  private val iconView: ImageView
  private val headerTextView: TextView
  private val titleTextView: TextView
  private val dueDateTextView: TextView
  private val questionCountTextView: TextView
  private val progressGroup: View
  private val progressLabel: TextView
  private val progressBar: LinearProgressIndicator
  private val completionBar: View
  private val completionProgress: LinearProgressIndicator
  private val avatar1: AvatarImageView
  private val avatar2: AvatarImageView
  private val avatar3: AvatarImageView
  private val completedCount: TextView
  private val actionButton: MaterialButton
  private val infoTextView: TextView

  var threadId: Long = -1

  init {
    // Inflation must come first, because every findViewById below looks up children that exist
    // only after this layout is attached to the view.
    inflate(context, R.layout.exam_view, this)

    cardView = findViewById(R.id.exam_view_card)
    iconView = findViewById(R.id.exam_view_icon)
    headerTextView = findViewById(R.id.exam_view_header)
    titleTextView = findViewById(R.id.exam_view_title)
    dueDateTextView = findViewById(R.id.exam_view_due_date)
    questionCountTextView = findViewById(R.id.exam_view_question_count)
    progressGroup = findViewById(R.id.exam_view_progress_group)
    progressLabel = findViewById(R.id.exam_view_progress_label)
    progressBar = findViewById(R.id.exam_view_progress_bar)
    completionBar = findViewById(R.id.exam_view_completion_bar)
    completionProgress = findViewById(R.id.exam_view_completion_progress)
    avatar1 = findViewById(R.id.exam_view_avatar_1)
    avatar2 = findViewById(R.id.exam_view_avatar_2)
    avatar3 = findViewById(R.id.exam_view_avatar_3)
    completedCount = findViewById(R.id.exam_view_completed_count)
    actionButton = findViewById(R.id.exam_view_action_button)
    infoTextView = findViewById(R.id.exam_view_info_text)
  }

  fun setExamResources(
    examModel: ExamModel,
    timestamp: Long,
    locale: Locale,
    threadId: Long,
    outgoing: Boolean
  ) {
    this.threadId = threadId

    // Any exception while parsing, including malformed content, falls back to a default
    // ExamContent, so the card still renders using its default title and question list.
    val content = try {
      JsonUtils.fromJson(examModel.content, ExamContent::class.java)
    } catch (e: Exception) {
      ExamContent()
    }

    titleTextView.text = content.title
    questionCountTextView.text = context.getString(R.string.ExamView__question_count, content.questions.size)

    // Null when the exam has no due date
    val formattedDate = examModel.dueDate?.let { DateUtils.formatDayMonthYearWithHour(locale, it) }
    dueDateTextView.text = formattedDate ?: context.getString(R.string.ExamView__no_due_date)

    applyBubbleColors(outgoing)
    // The formatted date is passed on so the confirmation dialog can reuse the same text; null
    // there selects the message for an exam without a due date.
    configureAction(examModel, formattedDate, content, outgoing)
  }

  private fun applyBubbleColors(outgoing: Boolean) {
    val isDarkTheme = ThemeUtil.isDarkTheme(context)
    // Outgoing bubbles take the default conversation color, while incoming ones follow the theme's
    // bubble background attribute.
    val bubbleColor = if (outgoing) {
      MaterialColor.DEFAULT.toConversationColor(context)
    } else {
      ThemeUtil.getThemedColor(context, R.attr.conversation_item_bubble_background)
    }

    cardView.setCardBackgroundColor(bubbleColor)

    val primaryTextColor: Int
    val secondaryTextColor: Int
    // In every branch the primary text color is more opaque than the secondary one; incoming
    // colors switch between light and dark text depending on the theme.
    if (outgoing) {
      primaryTextColor = -1
      secondaryTextColor = 0xBFFFFFFF.toInt()
    } else {
      if (isDarkTheme) {
        primaryTextColor = 0xDEFFFFFF.toInt()
        secondaryTextColor = 0x99FFFFFF.toInt()
      } else {
        primaryTextColor = 0xDE000000.toInt()
        secondaryTextColor = 0x99000000.toInt()
      }
    }

    val primaryAccent = resources.getColor(R.color.signal_primary)
    // Outgoing bubbles darken the accent by blending 10% toward black; incoming bubbles use the
    // plain accent.
    val iconBackgroundTint = if (outgoing) {
      ColorUtils.blendARGB(primaryAccent, Color.BLACK, 0.1f)
    } else {
      primaryAccent
    }

    iconView.setBackgroundTintList(ColorStateList.valueOf(iconBackgroundTint))
    headerTextView.setTextColor(primaryTextColor)
    titleTextView.setTextColor(primaryTextColor)
    questionCountTextView.setTextColor(secondaryTextColor)
    dueDateTextView.setTextColor(secondaryTextColor)
    TextViewCompat.setCompoundDrawableTintList(dueDateTextView, ColorStateList.valueOf(secondaryTextColor))
    progressLabel.setTextColor(secondaryTextColor)
    infoTextView.setTextColor(secondaryTextColor)
    TextViewCompat.setCompoundDrawableTintList(infoTextView, ColorStateList.valueOf(secondaryTextColor))

    // The button colors swap by direction: outgoing gets a white background with accent text and
    // icon, incoming gets an accent background with white text and icon.
    if (outgoing) {
      val activeBlue = resources.getColor(R.color.signal_primary)
      actionButton.setTextColor(activeBlue)
      actionButton.setIconTint(ColorStateList.valueOf(activeBlue))
      actionButton.setBackgroundTintList(ColorStateList.valueOf(Color.WHITE))
    } else {
      actionButton.setTextColor(Color.WHITE)
      actionButton.setIconTint(ColorStateList.valueOf(Color.WHITE))
      actionButton.setBackgroundTintList(ColorStateList.valueOf(resources.getColor(R.color.signal_primary)))
    }
  }

  private fun configureAction(examModel: ExamModel, dueDateText: String?, content: ExamContent, outgoing: Boolean) {
    // The view can be bound again for a different state, so the optional rows and listeners are
    // reset first; otherwise a progress bar or click handler from an earlier bind could remain.
    progressGroup.visibility = GONE
    completionBar.visibility = GONE
    completionBar.setOnClickListener(null)
    actionButton.setOnClickListener(null)

    // The creator check comes before status, submission and due date, so a creator sees
    // participation results in every case.
    if (examModel.isCreator) {
      val submissions = DatabaseFactory.getExamDatabase(context).getSubmissions(examModel.uuid)
      val recipient = Recipient.from(context, Address.fromExternal(context, examModel.address), false)
      // Submissions are loaded by the exam uuid and measured against the recipient built from the
      // exam's address.
      val participation = calculateExamParticipation(context, recipient, submissions)
      
      bindAvatars(participation.submitted)
      // Shown as submitted over total, for example 2 of 5 renders as "2/5".
      completedCount.text = "${participation.submittedCount}/${participation.total}"
      
      // With a max of 100 the percentage maps directly onto the bar, so 40 fills 40% of it.
      completionProgress.max = 100
      completionProgress.setProgressCompat(participation.percentage, false)
      completionBar.visibility = VISIBLE
      
      infoTextView.visibility = GONE
      actionButton.visibility = VISIBLE
      actionButton.text = context.getString(R.string.ExamView__see_results)
      actionButton.setIconResource(R.drawable.ic_check_circle_24)
      actionButton.iconGravity = MaterialButton.ICON_GRAVITY_TEXT_START
      actionButton.setOnClickListener { openResults(examModel) }
      return
    }

    // The stored status is compared with the enum's ordinal, so it holds an Int rather than an
    // ExamStatus.
    if (examModel.status == ExamStatus.ENDED.ordinal) {
      infoTextView.visibility = GONE
      actionButton.visibility = VISIBLE
      actionButton.text = context.getString(R.string.ExamView__see_result)
      actionButton.setIconResource(R.drawable.ic_check_circle_24)
      actionButton.iconGravity = MaterialButton.ICON_GRAVITY_TEXT_START
      actionButton.setOnClickListener {
        // Passing true here opens the solve screen in the mode used for ended exams; the start
        // path calls createIntent without this flag.
        context.startActivity(ExamSolveActivity.createIntent(context, examModel.uuid, true))
      }
      return
    }

    // A submitted exam shows only an info line and no button, even if its due date has not passed.
    if (examModel.submitted) {
      actionButton.visibility = GONE
      infoTextView.visibility = VISIBLE
      infoTextView.text = context.getString(R.string.ExamView__submitted)
      return
    }

    val dueDate = examModel.dueDate
    // An exam with no due date never expires; the check uses the server timestamp rather than the
    // device clock, so a due date of 1000 against a server time of 1001 counts as passed.
    val timePassed = dueDate != null && dueDate < DateUtils.getServerTimestamp(context)
    if (timePassed) {
      actionButton.visibility = GONE
      infoTextView.visibility = VISIBLE
      infoTextView.text = context.getString(R.string.ExamView__time_passed)
      return
    }

    // A non-empty localAnswers string marks an attempt that has already begun, so progress is
    // shown and the button reads continue instead of start.
    if (examModel.localAnswers.isNotEmpty()) {
      val answeredCount = answeredCount(examModel.localAnswers)
      val total = content.questions.size
      progressLabel.text = context.getString(R.string.ExamView__answered_progress, answeredCount, total)
      // The bar's max falls back to 1 when there are no questions, avoiding a zero max; 3 answered
      // out of 10 fills the bar to 3/10.
      progressBar.max = if (total > 0) total else 1
      progressBar.setProgressCompat(answeredCount, false)
      progressGroup.visibility = VISIBLE

      infoTextView.visibility = GONE
      actionButton.visibility = VISIBLE
      actionButton.text = context.getString(R.string.ExamView__continue)
      actionButton.icon = null
      // Passing true selects the continue label for the dialog's positive button.
      actionButton.setOnClickListener { showStartConfirmation(examModel, dueDateText, true) }
      return
    }

    infoTextView.visibility = GONE
    actionButton.visibility = VISIBLE
    actionButton.text = context.getString(R.string.ExamView__start)
    actionButton.setIconResource(R.drawable.play_icon)
    actionButton.iconGravity = MaterialButton.ICON_GRAVITY_TEXT_START
    actionButton.setOnClickListener { showStartConfirmation(examModel, dueDateText, false) }
  }

  /**
   * Fills up to three avatars from the first three submissions and hides any avatar without one;
   * with two submissions, avatar3 is gone.
   */
  private fun bindAvatars(submitted: List<ExamSubmissionModel>) {
    val avatars = listOf(avatar1, avatar2, avatar3)
    avatars.forEachIndexed { index, avatar ->
      val submission = submitted.getOrNull(index)
      if (submission != null) {
        avatar.visibility = VISIBLE
        val recipient = Recipient.from(context, Address.fromSerialized(submission.submitterAddress), false)
        avatar.setAvatarWithSelfProfileImage(recipient, true)
      } else {
        avatar.visibility = GONE
      }
    }
  }

  /**
   * Counts only answers with at least one selected option, so answers with [1], [] and [0, 2] give
   * 2; unparsable JSON gives 0.
   */
  private fun answeredCount(localAnswers: String): Int {
    return try {
      val parsed = JsonUtils.fromJson(localAnswers, ExamAnswerContent::class.java)
      parsed.answers.count { it.selectedOptionIndices.isNotEmpty() }
    } catch (e: Exception) {
      0
    }
  }

  private fun openResults(examModel: ExamModel) {
    context.startActivity(ExamResultsActivity.createIntent(context, examModel.uuid))
  }

  /**
   * Cancel just dismisses the dialog; only the positive button opens the solve screen for this
   * exam's uuid.
   */
  private fun showStartConfirmation(examModel: ExamModel, dueDateText: String?, outgoing: Boolean) {
    val message = if (dueDateText != null) {
      context.getString(R.string.ExamView__start_confirm, dueDateText)
    } else {
      context.getString(R.string.ExamView__start_confirm_no_due)
    }
    val buttonText = if (outgoing) {
      R.string.ExamView__continue
    } else {
      R.string.ExamView__confirm
    }
    AlertDialog.Builder(context)
      .setTitle(R.string.ExamView__start_confirm_title)
      .setMessage(message)
      .setNegativeButton(R.string.ExamView__cancel, null)
      .setPositiveButton(buttonText) { _, _ ->
        context.startActivity(ExamSolveActivity.createIntent(context, examModel.uuid))
      }
      .show()
  }
}
