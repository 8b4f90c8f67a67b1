/*
 * Takes one exam through its whole life using `TwoAccounts`. The current account writes it in a
 * group, the `bob` account receives and answers it, and the creator receives the submission, sees
 * the score and exports a CSV. Both accounts share one database, so the test deletes or rebuilds
 * the local exam row before each receive to mimic the other device's state. `openFromCard` taps
 * the exam's card in a bare conversation activity and returns the intent it starts, which builds
 * the solve or results screen.
 */
package org.velreno.securesms.exam

import android.content.DialogInterface
import android.content.Intent
import android.net.Uri
import android.view.View
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.msb.vatan.R
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.velreno.securesms.database.Address
import org.velreno.securesms.database.DatabaseFactory
import org.velreno.securesms.util.JsonUtils
import java.io.File
import java.util.Locale

@RunWith(RobolectricTestRunner::class)
class ExamTest {

  /**
   * Its constructor creates both accounts and leaves `alice` as the current one.
   */
  private val accounts = TwoAccounts()
  private val app = accounts.app
  private val exams = DatabaseFactory.getExamDatabase(app)

  @Test
  fun anExamWrittenByOneMemberIsSolvedByAnotherAndScoredForItsCreator() {
    // The group is created by the current account, `alice`, with `bob` as a member.
    val groupId = accounts.group(accounts.bob)

    val create = Robolectric.buildActivity(ExamCreateActivity::class.java,
      Intent(app, ExamCreateActivity::class.java).putExtra("address", Address.fromSerialized(groupId))).setup().get()
    create.findViewById<EditText>(R.id.exam_create_title).setText("Capitals")
    create.findViewById<EditText>(R.id.exam_question_text).setText("The capital of France?")
    val options = create.findViewById<LinearLayout>(R.id.exam_question_options_container)
    options.getChildAt(0).findViewById<EditText>(R.id.exam_option_text).setText("Rome")
    options.getChildAt(1).findViewById<EditText>(R.id.exam_option_text).setText("Paris")
    // Marking the second option, "Paris", as right stores the correct indices as [1].
    options.getChildAt(1).findViewById<View>(R.id.exam_option_radio).performClick()
    create.findViewById<View>(R.id.exam_create_send_button).performClick()
    // The screen finishes only after sending, so this wait covers the creation.
    accounts.waitUntil { create.isFinishing }

    // `single` also checks that the group holds exactly one exam.
    val created = exams.getExamForSpecificTimeRange(0, groupId).single()
    assertTrue(created.isCreator)
    assertEquals(listOf(1), JsonUtils.fromJson(created.content, ExamContent::class.java).questions.single().correctOptionIndices)

    // Bob's device has no copy until the server's message arrives.
    accounts.become(accounts.bob)
    // Removes the shared row, so only the server's message can bring the exam back.
    exams.deleteExam(created.uuid)
    accounts.receive { exams.getExam(created.uuid) != null }
    val received = exams.getExam(created.uuid)!!
    assertFalse(received.isCreator)
    assertEquals("Capitals", JsonUtils.fromJson(received.content, ExamContent::class.java).title)

    // The exam's card in the conversation starts the solve screen.
    val solve = Robolectric.buildActivity(ExamSolveActivity::class.java, openFromCard(received)).setup().get()
    accounts.waitUntil { solve.loaded }
    // Chooses option 1, "Paris", which is the correct answer.
    solve.binding.examSolveOptions.getChildAt(1).performClick()
    solve.binding.examSolveSubmit.performClick()
    (ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
    accounts.waitUntil { solve.isFinishing }
    assertTrue(exams.getExam(created.uuid)!!.submitted)
    // The server takes one submission per member.
    assertEquals(R.string.ExamError__duplicate_submit, ExamErrorMessages.messageFor(ExamMessageManager.submitExam(app, created.uuid, ExamAnswerContent())))

    // Back on Alice's device, which holds her own copy, the answers arrive and are scored.
    accounts.become(accounts.alice)
    // As the creator again, the shared row is rebuilt from `created` with the ACTIVE status, so
    // the incoming submission has an exam to attach to.
    exams.deleteExam(created.uuid)
    exams.setExam(null, 0, created.uuid, created.address, false, created.content, null, ExamStatus.ACTIVE.ordinal, created.timestamp, true, 1)
    // Waits until the received answers are stored as a submission.
    accounts.receive { exams.getSubmissions(created.uuid).isNotEmpty() }
    assertEquals(accounts.bob, exams.getSubmissions(created.uuid).single().submitterAddress)

    // The creator's card opens the results, where Bob is a finisher with his score.
    val results = Robolectric.buildActivity(ExamResultsActivity::class.java, openFromCard(exams.getExam(created.uuid)!!)).setup().get()
    accounts.waitUntil { results.findViewById<View>(R.id.row_exam_result_person_score) != null }
    // One question, answered correctly, is shown as "1/1".
    assertEquals("1/1", results.findViewById<TextView>(R.id.row_exam_result_person_score).text.toString())

    // The export lists the correct answer and each member's answers and score.
    val csv = File(app.cacheDir, ExamExportUtil.exportExamAndGetPath(app, exams.getExam(created.uuid)!!, Uri.parse(app.cacheDir.path), Locale.US)).readLines()
    // The correct-answer row lists "Paris" followed by two empty cells.
    assertTrue(csv.contains("\"Correct answer\",\"Paris\",\"\",\"\""))
    // The last row is the submitter's: the answer "Paris", then "1" and the "1/1" score.
    assertTrue(csv.last().endsWith(",\"Paris\",\"1\",\"1/1\""))
  }

  /** Shows the exam's card in a conversation, taps its button (and confirms) and returns the screen it starts. */
  private fun openFromCard(exam: ExamModel): Intent {
    // The theme is set before `setup()`, so the card's views inflate with the app theme.
    val conversation = Robolectric.buildActivity(AppCompatActivity::class.java).also { it.get().setTheme(R.style.AppTheme) }.setup().get()
    val card = ExamView(conversation)
    card.setExamResources(exam, exam.timestamp, Locale.US, -1, exam.isCreator)
    card.findViewById<View>(R.id.exam_view_action_button).performClick()
    // Only a non-creator gets a dialog to confirm before the screen starts.
    if (!exam.isCreator) (ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
    // Lets the main looper run the posted start, so `nextStartedActivity` holds the screen's
    // intent.
    accounts.idle()
    return shadowOf(conversation).nextStartedActivity
  }
}
