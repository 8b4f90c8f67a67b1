/*
 * Shows an exam's results to its creator, keyed by the "exam_uuid" extra. onCreate sets up the two
 * person adapters, and onResume starts one load. That load refreshes the exam, matches submissions
 * to the group's participants other than self, scores and sorts the finishers, and hands a Loaded
 * value to bind. bind stores the unfiltered lists, enables the search menu and renders the summary
 * and sections. Search text and show-more toggles later re-filter those cached lists without
 * touching the database, and only a successful "End exam" triggers another load.
 */
package org.velreno.securesms.exam

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.SearchView
import androidx.core.content.ContextCompat
import androidx.core.graphics.ColorUtils
import androidx.recyclerview.widget.LinearLayoutManager

import com.google.android.material.bottomsheet.BottomSheetDialog

import java.text.Collator
import java.util.Locale

import org.msb.vatan.R
import org.velreno.securesms.PassphraseRequiredActivity
import org.velreno.securesms.components.AvatarImageView
import org.velreno.securesms.database.Address
import org.velreno.securesms.database.DatabaseFactory
import org.velreno.securesms.databinding.ActivityExamResultsBinding
import org.velreno.securesms.logging.Log
import org.velreno.securesms.recipients.Recipient
import org.velreno.securesms.util.CommunicationActions
import org.velreno.securesms.util.DateUtils
import org.velreno.securesms.util.DynamicLanguage
import org.velreno.securesms.util.DynamicNoActionBarTheme
import org.velreno.securesms.util.JsonUtils
import org.velreno.securesms.util.concurrent.SimpleTask

/**
 * The creator's results dashboard: a participation summary, an exam preview card, the "Finishers" list
 * (tapping a row opens the read-only solve screen with that person's answers), the "Non-finishers" list,
 * a menu search that filters both lists, and an "End exam" button. Person rows open a bottom sheet of
 * chat/voice/video actions. Non-creators are sent back (the activity finishes).
 */
class ExamResultsActivity : PassphraseRequiredActivity() {
  private val dynamicTheme = DynamicNoActionBarTheme()
  private val dynamicLanguage = DynamicLanguage()

  /**
   * Stays null when the extra is missing, and every action that needs it returns early in that
   * case.
   */
  private var examUuid: String? = null
  /**
   * False until bind confirms a creator, so onCreateOptionsMenu shows no menu before the data
   * arrives.
   */
  private var isCreatorView: Boolean = false
  /**
   * Unfiltered lists from the latest load; bindSections always filters from these, so clearing the
   * query brings every row back.
   */
  private var allFinishers: List<ExamResultPerson> = emptyList()
  private var allNonFinishers: List<ExamResultPerson> = emptyList()
  /**
   * Expansion flags outlive query changes and reloads, so a section stays expanded while the user
   * types.
   */
  private var finishersExpanded: Boolean = false
  private var nonFinishersExpanded: Boolean = false
  private var query: String = ""
  private lateinit var binding: ActivityExamResultsBinding
  private var finisherAdapter: ExamResultPersonAdapter? = null
  private var nonFinisherAdapter: ExamResultPersonAdapter? = null
  /**
   * Guards onResume so the exam loads once per activity instance; coming back from the solve
   * screen does not reload it.
   */
  private var loadStarted = false

  override fun onPreCreate() {
    dynamicTheme.onCreate(this)
    dynamicLanguage.onCreate(this)
  }

  override fun onCreate(savedInstanceState: Bundle?, ready: Boolean) {
    binding = ActivityExamResultsBinding.inflate(layoutInflater)
    setContentView(binding.root)
    setSupportActionBar(binding.examResultsToolbar)
    supportActionBar?.setDisplayHomeAsUpEnabled(true)
    supportActionBar?.setTitle(R.string.ExamResultsActivity__title)

    // On a missing or empty id the activity finishes before the adapters exist; that is why later
    // adapter calls use "?.".
    val uuid = intent.getStringExtra("exam_uuid")
    if (uuid.isNullOrEmpty()) {
      finish()
      return
    }
    examUuid = uuid

    // Finisher taps pass the stored raw answers JSON and the already formatted submit date to
    // openReadOnly.
    finisherAdapter = ExamResultPersonAdapter(
      { person -> openReadOnly(person.name, person.answersJson, person.timestamp) },
      { person -> showPersonActions(person) }
    )
    nonFinisherAdapter = ExamResultPersonAdapter(
      { /* no answers submitted to drill into */ },
      { person -> showPersonActions(person) }
    )
    binding.examResultsFinishersRecycler.layoutManager = LinearLayoutManager(this)
    binding.examResultsFinishersRecycler.adapter = finisherAdapter
    binding.examResultsNonFinishersRecycler.layoutManager = LinearLayoutManager(this)
    binding.examResultsNonFinishersRecycler.adapter = nonFinisherAdapter

    binding.examResultsPreviewButton.setOnClickListener {
      // Opens the same exam with both boolean flags set, unlike openReadOnly, which passes only
      // one.
      startActivity(ExamSolveActivity.createIntent(this, uuid, true, true))
    }
  }

  override fun onResume() {
    super.onResume()
    dynamicTheme.onResume(this)
    if (!loadStarted) {
      loadStarted = true
      examUuid?.let { load(it) }
    }
  }

  override fun onCreateOptionsMenu(menu: Menu): Boolean {
    // Returning false leaves the menu empty until bind sets isCreatorView and invalidates it.
    if (!isCreatorView) return false
    menuInflater.inflate(R.menu.exam_results, menu)
    val searchView = menu.findItem(R.id.menu_exam_results_search).actionView as SearchView
    searchView.queryHint = getString(R.string.ExamResultsActivity__search)
    searchView.setOnQueryTextListener(object : SearchView.OnQueryTextListener {
      override fun onQueryTextSubmit(text: String): Boolean = false
      // Each keystroke only re-filters the cached lists; nothing is reloaded.
      override fun onQueryTextChange(text: String): Boolean {
        query = text
        bindSections()
        return true
      }
    })
    return true
  }

  override fun onOptionsItemSelected(item: MenuItem): Boolean {
    if (item.itemId == android.R.id.home) {
      onBackPressedDispatcher.onBackPressed()
      return true
    }
    return false
  }

  private fun load(uuid: String) {
    // Captured once so the submit dates and the name collator use the same locale.
    val locale = Locale.getDefault()
    SimpleTask.run(lifecycle, {
      // Refresh the exam from the thread, then read it.
      ExamMessageManager.refreshExam(this, uuid)
      val db = DatabaseFactory.getExamDatabase(this)
      val exam = db.getExam(uuid)
      // A missing exam or malformed content falls back to a default ExamContent.
      val content = exam?.let { parseContent(it.content) } ?: ExamContent()
      val submissions = db.getSubmissions(uuid)
      // Builds a placeholder model whose creator flag is false, so bind finishes the activity.
      if (exam == null) return@run Loaded(ExamModel(uuid, "", false, "", null, ExamStatus.ACTIVE.ordinal, 0L, false, "", false, 0), content, emptyList(), emptyList())
      // Skips participant matching because non-creators never see the lists.
      if (!exam.isCreator) return@run Loaded(exam, content, emptyList(), emptyList())

      val self = Recipient.self()
      val participants = Recipient.from(
        this, Address.fromSerialized(exam.address), false
      ).participants
      // Self is removed, so the creator appears in neither list.
      val invitees = participants.filter { it != self }
      // Submitter addresses are normalized to the participants' serialized form. associateBy keeps
      // the last submission per address, and submitters who are not current participants are
      // dropped because the loop runs over invitees.
      val byAddress: Map<String, ExamSubmissionModel> =
        submissions.associateBy { Address.fromExternal(this, it.submitterAddress).serialize() }

      val finishers = mutableListOf<ExamResultPerson>()
      val nonFinishers = mutableListOf<ExamResultPerson>()
      for (r in invitees) {
        val sub = byAddress[r.address.serialize()]
        if (sub != null) {
          // Empty or malformed answers become an empty ExamAnswerContent, which is still scored.
          val answers = parseAnswers(sub.answers)
          val outcome = ExamScoring.score(content, answers)
          finishers.add(
            ExamResultPerson(
              r.address.serialize(),
              r,
              r.toShortString(),
              DateUtils.formatDayMonthYearWithHour(locale, sub.submitTimestamp),
              outcome,
              sub.answers
            )
          )
        } else {
          nonFinishers.add(
            ExamResultPerson(r.address.serialize(), r, r.toShortString(), null, null, null)
          )
        }
      }
      // Sorts by score, highest first, with ties broken by locale-aware name order. For example,
      // Bo 8, Al 8 and Cy 5 sort to Al, Bo, Cy. Non-finishers keep participant order.
      val collator = Collator.getInstance(locale)
      finishers.sortWith(
        compareByDescending<ExamResultPerson> { ExamScoring.examScoreInt(it.score) }
          .thenComparator { a, b -> collator.compare(a.name, b.name) }
      )

      Loaded(exam, content, finishers, nonFinishers)
    }, { loaded ->
      Log.i("ExamResultsActivity", "[EXAM] load: loaded uuid=$uuid isCreator=${loaded.exam.isCreator} finishers=${loaded.finishers.size} nonFinishers=${loaded.nonFinishers.size}")
      bind(loaded)
    })
  }

  private fun bind(loaded: Loaded) {
    val exam = loaded.exam
    if (!exam.isCreator) {
      // Non-creators don't see an exam result dashboard.
      finish()
      return
    }
    // Set before invalidateOptionsMenu so the rebuilt menu passes the creator check.
    isCreatorView = true
    invalidateOptionsMenu()
    binding.examResultsCreatorScroll.visibility = View.VISIBLE
    binding.examResultsBottomBar.visibility = View.VISIBLE

    allFinishers = loaded.finishers
    allNonFinishers = loaded.nonFinishers
    bindSummary(loaded)
    bindSections()

    // Status is stored as the ordinal of ExamStatus.
    if (exam.status == ExamStatus.ENDED.ordinal) {
      binding.examResultsEndedInfo.visibility = View.VISIBLE
      binding.examResultsEndButton.visibility = View.GONE
      supportActionBar?.setTitle(R.string.ExamResultsActivity__title)
    } else {
      binding.examResultsEndedInfo.visibility = View.GONE
      binding.examResultsEndButton.visibility = View.VISIBLE
      // The listener is re-attached on every bind, including the reload after a failed end.
      binding.examResultsEndButton.setOnClickListener { confirmEnd() }
      supportActionBar?.setTitle(R.string.ExamResultsActivity__title_active)
    }
  }

  private fun bindSummary(loaded: Loaded) {
    // Total is the invitee count, because every invitee lands in exactly one of the two lists.
    val total = loaded.finishers.size + loaded.nonFinishers.size
    binding.examResultsParticipationCount.text = getString(
      R.string.ExamResultsActivity__participation_count,
      loaded.finishers.size,
      total
    )
    // Determinate participation bar (progress 0–100) with a translucent primary-colored track.
    val primary = ContextCompat.getColor(this, R.color.signal_primary)
    binding.examResultsParticipationBar.max = 100
    // An alpha of 51 out of 255 gives a track at about 20% of the primary color.
    binding.examResultsParticipationBar.trackColor = ColorUtils.setAlphaComponent(primary, 51)
    // Integer division rounds down: 2 of 3 finishers gives 66. A zero total shows 0 instead of
    // dividing by zero.
    binding.examResultsParticipationBar.setProgressCompat(
      if (total > 0) loaded.finishers.size * 100 / total else 0,
      false
    )

    // Exam preview card: title, question count and due date.
    binding.examResultsExamTitle.text = loaded.content.title
    val meta = mutableListOf(getString(R.string.ExamView__question_count, loaded.content.questions.size))
    loaded.exam.dueDate?.let { due ->
      meta.add(getString(R.string.ExamView__due_date, DateUtils.formatDayMonthYearWithHour(Locale.getDefault(), due)))
    }
    // Question count always comes first; the due date is appended only when the exam has one.
    binding.examResultsMeta.text = meta.joinToString("  ·  ")
  }

  /** Applies the current search query, renders the finishers/non-finishers sections, and wires show-more. */
  private fun bindSections() {
    // Trimmed, case-insensitive substring match on the display name; a blank query matches
    // everyone.
    val q = query.trim()
    fun matches(n: String) = q.isEmpty() || n.contains(q, ignoreCase = true)
    val finishers = allFinishers.filter { matches(it.name) }
    val nonFinishers = allNonFinishers.filter { matches(it.name) }

    if (finishers.isEmpty()) {
      binding.examResultsFinishersCard.visibility = View.GONE
    } else {
      binding.examResultsFinishersCard.visibility = View.VISIBLE
      binding.examResultsFinishersSection.text =
        getString(R.string.ExamResultsActivity__finishers, finishers.size)
      finisherAdapter?.submitList(visibleSlice(finishers, finishersExpanded))
      // The toggle flips the flag and re-renders both sections from the current query.
      bindShowMore(binding.examResultsFinishersMore, finishers.size, finishersExpanded) {
        finishersExpanded = !finishersExpanded
        bindSections()
      }
    }

    if (nonFinishers.isEmpty()) {
      binding.examResultsNonFinishersCard.visibility = View.GONE
    } else {
      binding.examResultsNonFinishersCard.visibility = View.VISIBLE
      binding.examResultsNonFinishersSection.text =
        getString(R.string.ExamResultsActivity__non_finishers, nonFinishers.size)
      nonFinisherAdapter?.submitList(visibleSlice(nonFinishers, nonFinishersExpanded))
      bindShowMore(binding.examResultsNonFinishersMore, nonFinishers.size, nonFinishersExpanded) {
        nonFinishersExpanded = !nonFinishersExpanded
        bindSections()
      }
    }
  }

  private fun visibleSlice(list: List<ExamResultPerson>, expanded: Boolean): List<ExamResultPerson> {
    // Collapsed sections show at most five rows. With 8 finishers, rows 1 to 5 show and the link
    // reads "show more" with 3.
    return if (expanded || list.size <= 5) list else list.take(5)
  }

  private fun bindShowMore(view: TextView, total: Int, expanded: Boolean, onToggle: () -> Unit) {
    // Clearing the listener stops a hidden link from firing after a filter shrinks the list to
    // five or fewer.
    if (total <= 5) {
      view.visibility = View.GONE
      view.setOnClickListener(null)
    } else {
      view.visibility = View.VISIBLE
      view.text = if (expanded) {
        getString(R.string.ExamResultsActivity__show_less)
      } else {
        getString(R.string.ExamResultsActivity__show_more, total - 5)
      }
      view.setOnClickListener { onToggle() }
    }
  }

  private fun confirmEnd() {
    val uuid = examUuid ?: return
    AlertDialog.Builder(this)
      .setMessage(R.string.ExamResultsActivity__end_confirm)
      .setNegativeButton(android.R.string.cancel, null)
      .setPositiveButton(R.string.ExamResultsActivity__end_exam) { _, _ ->
        binding.examResultsEndButton.isEnabled = false
        Log.i("ExamResultsActivity", "[EXAM] confirmEnd: ending exam uuid=$uuid")
        SimpleTask.run(lifecycle, {
          ExamMessageManager.endExam(this, uuid)
        }, { sent ->
          if (sent) {
            // Reloading lets the ended status come from the database, so bind hides the button and
            // shows the ended info. load is called directly because loadStarted is already true.
            load(uuid)
          } else {
            Log.w("ExamResultsActivity", "[EXAM] confirmEnd: end exam failed uuid=$uuid")
            // On failure the button comes back so the user can retry.
            binding.examResultsEndButton.isEnabled = true
            Toast.makeText(this, R.string.ExamSolveActivity__send_failed, Toast.LENGTH_SHORT).show()
          }
        })
      }
      .show()
  }

  /** Bottom sheet for a person's row with chat / voice / video actions. */
  private fun showPersonActions(person: ExamResultPerson) {
    val sheet = BottomSheetDialog(this)
    val sheetView = layoutInflater.inflate(R.layout.bottomsheet_task_person_actions, null)
    sheetView.findViewById<AvatarImageView>(R.id.task_person_action_avatar).setAvatarWithSelfProfileImage(person.recipient, true)
    sheetView.findViewById<TextView>(R.id.task_person_action_name).text = person.name
    // Each action dismisses the sheet before leaving for the conversation or call.
    sheetView.findViewById<View>(R.id.task_person_action_message).setOnClickListener {
      sheet.dismiss()
      CommunicationActions.startConversation(this, person.recipient, null)
    }
    sheetView.findViewById<View>(R.id.task_person_action_voice).setOnClickListener {
      sheet.dismiss()
      CommunicationActions.startVoiceCall(this, person.recipient)
    }
    sheetView.findViewById<View>(R.id.task_person_action_video).setOnClickListener {
      sheet.dismiss()
      CommunicationActions.startVideoCall(this, person.recipient)
    }
    sheet.setContentView(sheetView)
    sheet.show()
  }

  private fun openReadOnly(name: String?, answersJson: String?, timestamp: String?) {
    val uuid = examUuid ?: return
    // Extras are added only when non-empty, so the solve screen sees them as absent rather than
    // blank.
    val intent = ExamSolveActivity.createIntent(this, uuid, true)
    if (!answersJson.isNullOrEmpty()) intent.putExtra("answers_json", answersJson)
    if (!name.isNullOrEmpty()) intent.putExtra("person_name", name)
    if (!timestamp.isNullOrEmpty()) intent.putExtra("person_date", timestamp)
    startActivity(intent)
  }

  /**
   * Carries the result of load's database work to bind in one value.
   */
  private data class Loaded(
    val exam: ExamModel,
    val content: ExamContent,
    val finishers: List<ExamResultPerson>,
    val nonFinishers: List<ExamResultPerson>
  )

  /**
   * Any parse exception yields an empty ExamContent, so the screen still renders with no title or
   * questions.
   */
  private fun parseContent(json: String): ExamContent = try { JsonUtils.fromJson(json, ExamContent::class.java) } catch (e: Exception) { ExamContent() }

  private fun parseAnswers(json: String): ExamAnswerContent {
    // An empty string skips parsing and goes straight to the empty answers.
    if (json.isEmpty()) return ExamAnswerContent()
    return try { JsonUtils.fromJson(json, ExamAnswerContent::class.java) } catch (e: Exception) { ExamAnswerContent() }
  }

  companion object {
    fun createIntent(context: Context, uuid: String): Intent {
      // The extra key must match the one onCreate reads, or the activity finishes at once.
      return Intent(context, ExamResultsActivity::class.java).putExtra("exam_uuid", uuid)
    }
  }
}
