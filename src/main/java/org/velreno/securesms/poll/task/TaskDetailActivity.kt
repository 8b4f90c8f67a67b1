/*
 * Shows one task, stored as a poll, in detail. On each resume it loads the poll in the background,
 * splits the assignees into completed and pending people, and fills the header, due date, progress
 * bar and two person sections. The split lists are kept in fields, so the search box can refilter
 * them through bindSections without reading the database again. Each person row except the current
 * user's own opens a bottom sheet with message and call actions. onCreate must set pollUuid and
 * localNumber before onResume reaches bindTask.
 */
package org.velreno.securesms.poll.task

import android.content.Context
import android.content.Intent
import android.content.res.ColorStateList
import android.os.Bundle
import android.text.TextUtils
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.widget.SearchView
import androidx.core.content.ContextCompat
import androidx.core.widget.TextViewCompat
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.google.android.material.card.MaterialCardView
import java.util.Locale
import org.msb.vatan.R
import org.velreno.securesms.PassphraseRequiredActivity
import org.velreno.securesms.components.AvatarImageView
import org.velreno.securesms.database.Address
import org.velreno.securesms.database.DatabaseFactory
import org.velreno.securesms.databinding.ActivityTaskDetailBinding
import org.velreno.securesms.poll.PollMessageManager
import org.velreno.securesms.poll.PollModel
import org.velreno.securesms.poll.PollOptionsMap
import org.velreno.securesms.recipients.Recipient
import org.velreno.securesms.util.CommunicationActions
import org.velreno.securesms.util.DateUtils
import org.velreno.securesms.util.DynamicLanguage
import org.velreno.securesms.util.DynamicNoActionBarTheme
import org.velreno.securesms.util.JsonUtils
import org.velreno.securesms.util.TextSecurePreferences
import org.velreno.securesms.util.concurrent.SimpleTask

class TaskDetailActivity : PassphraseRequiredActivity() {

  companion object {
    private const val EXTRA_POLL_UUID = "poll_uuid"

    /**
     * The poll uuid is the only extra, and onCreate finishes the activity when it is missing or
     * empty.
     */
    fun createIntent(context: Context, pollUuid: String): Intent =
      Intent(context, TaskDetailActivity::class.java).putExtra(EXTRA_POLL_UUID, pollUuid)
  }

  private lateinit var binding: ActivityTaskDetailBinding
  private val dynamicTheme = DynamicNoActionBarTheme()
  private val dynamicLanguage = DynamicLanguage()
  private var pollUuid: String? = null
  private var localNumber: String? = null
  /**
   * The full, unfiltered lists from the last load are ordered with the current user first.
   * bindSections filters them against query on every search change.
   */
  private var allCompleted: List<PersonItem> = emptyList()
  private var allPending: List<PersonItem> = emptyList()
  private var query: String = ""
  /**
   * This flag is copied from the loaded poll. bindSections reads it to choose the pending
   * section's title.
   */
  private var isOnlyoneTask: Boolean = false

  override fun onPreCreate() {
    dynamicTheme.onCreate(this)
    dynamicLanguage.onCreate(this)
  }

  override fun onCreate(savedInstanceState: Bundle?, ready: Boolean) {
    binding = ActivityTaskDetailBinding.inflate(layoutInflater)
    setContentView(binding.root)

    setSupportActionBar(binding.taskDetailToolbar)
    supportActionBar?.setDisplayHomeAsUpEnabled(true)
    supportActionBar?.setTitle(R.string.TaskDetailActivity__title)

    localNumber = TextSecurePreferences.getLocalNumber(this)

    pollUuid = intent.getStringExtra(EXTRA_POLL_UUID)
    // An empty uuid is rejected just like a missing one, so nothing is loaded for it.
    if (pollUuid.isNullOrEmpty()) {
      finish()
      return
    }
  }

  override fun onResume() {
    super.onResume()
    dynamicTheme.onResume(this)
    // The task is reloaded on every resume, not only on create, so the screen shows the stored
    // state each time it comes back.
    pollUuid?.let { bindTask(it) }
  }

  override fun onCreateOptionsMenu(menu: Menu): Boolean {
    menuInflater.inflate(R.menu.task_detail, menu)
    val searchView = menu.findItem(R.id.menu_task_detail_search).actionView as SearchView
    searchView.queryHint = getString(R.string.TaskDetailActivity__search)
    searchView.setOnQueryTextListener(object : SearchView.OnQueryTextListener {
      // Returning false leaves submit handling to the SearchView. Filtering already happens as the
      // text changes.
      override fun onQueryTextSubmit(text: String): Boolean = false
      override fun onQueryTextChange(newText: String): Boolean {
        // Every keystroke refilters the cached lists in memory. No reload is triggered.
        query = newText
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

  /**
   * The first lambda reads and parses the poll and builds both person lists. The second lambda
   * takes the resulting Triple and updates the views and the cached lists.
   */
  fun bindTask(pollUuid: String) {
    val locale = Locale.getDefault()
    SimpleTask.run<Triple<PollModel, List<PersonItem>, List<PersonItem>>>(
      lifecycle,
      {
        val poll = DatabaseFactory.getPollDatabase(this).getPoll(pollUuid)
        val options = JsonUtils.fromJson(poll.optionsObject, PollOptionsMap::class.java).options
        val assignees = poll.assignedAddresses.toSet()

        val completionOption = PollMessageManager.taskCompletionOption(options)
        val completedRecipients = completionOption?.recipients ?: emptyList()
        // Completed people are the completion option's recipients who are also assignees, with
        // repeated addresses kept once. For example, recipients A, B, A and X with assignees A, B
        // and C give completed A and B, and pending C.
        val completed = completedRecipients
          .filter { assignees.contains(it.address) }
          .distinctBy { it.address }

        val completedAddresses = completed.map { it.address }.toSet()
        // Pending people keep the order of assignedAddresses.
        val pending = poll.assignedAddresses.filter { it !in completedAddresses }

        val completedItems = completed.map { option ->
          personItem(option.address, DateUtils.formatDayMonthYearWithHour(locale, option.actionTimestamp))
        }
        // Pending items have no timestamp, so addPersonRow hides that field for them.
        val pendingItems = pending.map { address -> personItem(address, null) }

        Triple(poll, completedItems, pendingItems)
      },
      { (poll, completed, pending) ->
        allCompleted = selfFirst(completed)
        allPending = selfFirst(pending)
        isOnlyoneTask = poll.onlyone

        binding.taskDetailOnlyoneBadge.visibility = if (poll.onlyone) View.VISIBLE else View.GONE
        binding.taskDetailTitle.text = poll.question
        if (poll.description.isNotEmpty()) {
          binding.taskDetailDescription.visibility = View.VISIBLE
          binding.taskDetailDescription.text = poll.description
          // This runs on every bind, so each reload resets the description to its collapsed state.
          setupDescriptionToggle()
        } else {
          binding.taskDetailDescription.visibility = View.GONE
          binding.taskDetailDescriptionToggle.visibility = View.GONE
        }

        if (poll.dueDate > 0) {
          binding.taskDetailDueDate.visibility = View.VISIBLE
          binding.taskDetailDueDate.text = getString(
            R.string.TaskView__due_date,
            DateUtils.formatDayMonthYearWithHour(locale, poll.dueDate)
          )
          // A due date already in the past turns both the text and its icon red.
          if (poll.dueDate < System.currentTimeMillis()) {
            val red = ContextCompat.getColor(this, R.color.red)
            binding.taskDetailDueDate.setTextColor(red)
            TextViewCompat.setCompoundDrawableTintList(binding.taskDetailDueDate, ColorStateList.valueOf(red))
          }
        } else {
          binding.taskDetailDueDate.visibility = View.GONE
        }

        // A task marked onlyone counts as a single unit, and done is capped at total. With
        // onlyone, 3 assignees and 2 completions, the result is 1 of 1, which is 100%. Otherwise 3
        // of 4 done gives 3*100/4 = 75 in integer math, and a total of 0 gives progress 0 instead
        // of a division by zero.
        val total = if (poll.onlyone) 1 else poll.assignedAddresses.size
        val done = completed.size.coerceAtMost(total)
        binding.taskDetailRatio.text = getString(R.string.TaskView__completed_summary, done, total)
        binding.taskDetailProgress.setProgressCompat(if (total > 0) done * 100 / total else 0, false)

        bindSections()
      }
    )
  }

  private fun bindSections() {
    // The trimmed query is matched case-insensitively against display names, so the current user
    // matches on the "you" label rather than on a number.
    val q = query.trim()
    val completedFiltered = if (q.isEmpty()) allCompleted else allCompleted.filter { it.name.contains(q, true) }
    val pendingFiltered = if (q.isEmpty()) allPending else allPending.filter { it.name.contains(q, true) }

    bindSection(completedFiltered, binding.taskDetailCompletedCard, binding.taskDetailCompletedSection, binding.taskDetailCompletedContainer, binding.taskDetailCompletedShowMore, R.string.TaskDetail__completed_section)
    val pendingTitle = if (isOnlyoneTask) R.string.TaskDetail__onlyone_pending_section else R.string.TaskDetail__pending_section
    bindSection(pendingFiltered, binding.taskDetailPendingCard, binding.taskDetailPendingSection, binding.taskDetailPendingContainer, binding.taskDetailPendingShowMore, pendingTitle)
  }

  /**
   * An empty list hides the whole card. Otherwise the title is formatted with the count of the
   * filtered items, not the full list.
   */
  fun bindSection(
    items: List<PersonItem>,
    card: MaterialCardView,
    sectionTitle: TextView,
    container: LinearLayout,
    showMore: TextView,
    titleRes: Int
  ) {
    if (items.isEmpty()) {
      card.visibility = View.GONE
      return
    }
    card.visibility = View.VISIBLE
    sectionTitle.text = getString(titleRes, items.size)
    bindPersonList(items, container, showMore)
  }

  /** Puts the current user's own row first, keeping the rest in their original order. */
  fun selfFirst(items: List<PersonItem>): List<PersonItem> {
    // With no local number there is nothing to move, so the list is returned as is.
    val self = localNumber ?: return items
    // Descending order on the Boolean key puts true, the self row, before false. Because the sort
    // is stable, everyone else keeps their order.
    return items.sortedByDescending { it.recipient.address.serialize() == self }
  }

  /**
   * Display names are resolved here, inside the background lambda of bindTask. The current user
   * gets the "you" string and everyone else gets the recipient's short name.
   */
  fun personItem(address: String, timestamp: String?): PersonItem {
    val recipient = Recipient.from(this, Address.fromSerialized(address), false)
    val name = if (address == localNumber) getString(R.string.TaskListActivity__you) else recipient.toShortString()

    return PersonItem(recipient, name, timestamp)
  }

  /**
   * The expanded flag is a local captured by the click listener, so every call starts a fresh
   * collapsed state.
   */
  fun setupDescriptionToggle() {
    val description = binding.taskDetailDescription
    val toggle = binding.taskDetailDescriptionToggle
    var expanded = false

    collapseDescription(description, toggle)

    toggle.setOnClickListener {
      expanded = !expanded
      if (expanded) {
        expandDescription(description, toggle)
      } else {
        collapseDescription(description, toggle)
      }
    }

    // The truncation check is posted so it runs after the text has been laid out at three lines.
    // Before layout it could not tell whether the text overflows.
    description.post {
      toggle.visibility = if (TaskView.isDescriptionTruncated(description)) View.VISIBLE else View.GONE
    }
  }

  private fun collapseDescription(description: TextView, toggle: TextView) {
    description.maxLines = 3
    description.ellipsize = TextUtils.TruncateAt.END
    toggle.setText(R.string.TaskView__read_more)
  }

  private fun expandDescription(description: TextView, toggle: TextView) {
    description.maxLines = Int.MAX_VALUE
    description.ellipsize = null
    toggle.setText(R.string.TaskView__read_less)
  }

  /**
   * The container is cleared and refilled with at most 5 rows. With 8 items, 5 rows show and "show
   * more" carries the count 3. Clicking it appends the other 3 and hides the link. A later search
   * rebind clears the container, so the expansion is lost.
   */
  fun bindPersonList(items: List<PersonItem>, container: LinearLayout, showMore: TextView) {
    val inflater = LayoutInflater.from(this)

    container.removeAllViews()
    items.take(5).forEach { addPersonRow(inflater, container, it) }

    if (items.size > 5) {
      showMore.visibility = View.VISIBLE
      showMore.text = getString(R.string.show_more_with_count, items.size - 5)
      showMore.setOnClickListener {
        items.drop(5).forEach { addPersonRow(inflater, container, it) }
        showMore.visibility = View.GONE
      }
    } else {
      showMore.visibility = View.GONE
    }
  }

  fun addPersonRow(inflater: LayoutInflater, container: LinearLayout, item: PersonItem) {
    val row = inflater.inflate(R.layout.row_task_detail_person, container, false)

    row.findViewById<AvatarImageView>(R.id.row_task_detail_person_avatar)
      .setAvatarWithSelfProfileImage(item.recipient, true)
    row.findViewById<TextView>(R.id.row_task_detail_person_name).text = item.name

    val timestampView = row.findViewById<TextView>(R.id.row_task_detail_person_timestamp)
    if (!item.timestamp.isNullOrEmpty()) {
      timestampView.visibility = View.VISIBLE
      timestampView.text = item.timestamp
    } else {
      timestampView.visibility = View.GONE
    }

    val chevron = row.findViewById<ImageView>(R.id.row_task_detail_person_chevron)
    // The self check compares serialized addresses with localNumber and is false when no local
    // number is known.
    val isSelf = localNumber != null && item.recipient.address.serialize() == localNumber
    if (isSelf) {
      // No communication options for the current user's own row.
      chevron.visibility = View.GONE
    } else {
      chevron.visibility = View.VISIBLE
      // Give the whole row a ripple background and open the communication options sheet.
      val outValue = TypedValue()
      // The theme's selectable background is resolved so the clickable row gets the standard touch
      // feedback.
      theme.resolveAttribute(android.R.attr.selectableItemBackground, outValue, true)
      row.setBackgroundResource(outValue.resourceId)
      row.isClickable = true
      row.setOnClickListener { showPersonActions(item) }
    }

    container.addView(row)
  }

  /** Opens a bottom sheet offering to message, voice call or video call the person. */
  fun showPersonActions(item: PersonItem) {
    // Each tap builds a new sheet. Every action dismisses it before starting the conversation or
    // call.
    val dialog = BottomSheetDialog(this)
    val sheet = layoutInflater.inflate(R.layout.bottomsheet_task_person_actions, null)

    sheet.findViewById<AvatarImageView>(R.id.task_person_action_avatar)
      .setAvatarWithSelfProfileImage(item.recipient, true)
    sheet.findViewById<TextView>(R.id.task_person_action_name).text = item.name

    sheet.findViewById<View>(R.id.task_person_action_message).setOnClickListener {
      dialog.dismiss()
      CommunicationActions.startConversation(this, item.recipient, null)
    }
    sheet.findViewById<View>(R.id.task_person_action_voice).setOnClickListener {
      dialog.dismiss()
      CommunicationActions.startVoiceCall(this, item.recipient)
    }
    sheet.findViewById<View>(R.id.task_person_action_video).setOnClickListener {
      dialog.dismiss()
      CommunicationActions.startVideoCall(this, item.recipient)
    }

    dialog.setContentView(sheet)
    dialog.show()
  }

  /**
   * This holds one person's row data. The timestamp is the formatted completion time for completed
   * people and null for pending ones.
   */
  data class PersonItem(
    val recipient: Recipient,
    val name: String,
    val timestamp: String?
  )
}
