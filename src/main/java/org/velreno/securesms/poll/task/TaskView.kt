/*
 * Renders a task message as a card inside a conversation bubble, showing its title, description,
 * due date, completion progress and a button that marks the local user's own completion.
 * setTaskResources is the single entry point; it stores per-task state in fields, then calls the
 * render and configure helpers, which read that state, so those fields must be set first.
 * Completion is applied optimistically. The recipients list on the shared option object is changed
 * at once and the vote is sent on a process-wide IO scope. On failure the change is rolled back,
 * and on success the thread's listeners are notified. Description expansion and truncation results
 * live in companion-level maps keyed by task uuid, so they survive view recycling.
 */
package org.velreno.securesms.poll.task

import android.content.Context
import android.content.res.ColorStateList
import android.graphics.Color
import android.text.TextUtils
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import androidx.core.content.ContextCompat
import androidx.core.graphics.ColorUtils
import androidx.core.widget.TextViewCompat
import com.google.android.material.button.MaterialButton
import com.google.android.material.card.MaterialCardView
import com.google.android.material.progressindicator.LinearProgressIndicator
import java.util.Locale
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.msb.vatan.R
import org.velreno.securesms.color.MaterialColor
import org.velreno.securesms.components.AvatarImageView
import org.velreno.securesms.components.DeliveryStatusView
import org.velreno.securesms.components.ThumbnailView.DeliveryStatus
import org.velreno.securesms.database.Address
import org.velreno.securesms.database.DatabaseFactory
import org.velreno.securesms.database.model.MessageRecord
import org.velreno.securesms.poll.PollMessageManager
import org.velreno.securesms.poll.PollModel
import org.velreno.securesms.poll.PollOption
import org.velreno.securesms.poll.PollOptionsMap
import org.velreno.securesms.recipients.Recipient
import org.velreno.securesms.util.DateUtils
import org.velreno.securesms.util.JsonUtils
import org.velreno.securesms.util.TextSecurePreferences
import org.velreno.securesms.util.ThemeUtil
import org.velreno.securesms.util.Util
import org.whispersystems.signalservice.internal.push.PollOptionDetailDTO

/**
 * Compact task card showing: header, title, description, due date,
 * completion avatars + progress, a completion toggle button, and the message date
 * with delivery status.
 */
class TaskView @JvmOverloads constructor(
  context: Context,
  attrs: AttributeSet? = null,
  defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr) {

  /**
   * Set at the start of setTaskResources. The description toggle, its posted layout check and the
   * completion callbacks all read it, so none of them may run before a bind.
   */
  private lateinit var uuid: String

  /**
   * Kotlin runs initializers in the order they are written, so this inflate must stay above the
   * findViewById properties below or they would find nothing.
   */
  init {
    inflate(context, R.layout.task_view, this)
  }

  // Card
  private val cardView: MaterialCardView = findViewById(R.id.task_view_card)

  // Card views
  private val detailChevron: ImageView = findViewById(R.id.task_view_detail_chevron)
  private val iconView: ImageView = findViewById(R.id.task_view_icon)
  private val headerTextView: TextView = findViewById(R.id.task_view_header)
  private val onlyoneBadge: TextView = findViewById(R.id.task_view_onlyone_badge)
    private val titleTextView: TextView = findViewById(R.id.task_view_title)
    private val descriptionTextView: TextView = findViewById(R.id.task_view_description)
    private val descriptionToggle: TextView = findViewById(R.id.task_view_description_toggle)
  private val dueDateTextView: TextView = findViewById(R.id.task_view_due_date)
  private val completedCountTextView: TextView = findViewById(R.id.task_view_completed_count)
  private val completionBar: View = findViewById(R.id.task_view_completion_bar)
  private val avatar1: AvatarImageView = findViewById(R.id.task_view_avatar_1)
  private val avatar2: AvatarImageView = findViewById(R.id.task_view_avatar_2)
  private val avatar3: AvatarImageView = findViewById(R.id.task_view_avatar_3)
  private val progressIndicator: LinearProgressIndicator = findViewById(R.id.task_view_progress)
  private val completeButton: MaterialButton = findViewById(R.id.task_view_complete_button)
  private val notAssignedText: TextView = findViewById(R.id.task_view_not_assigned)
    private val favoriteImageView: ImageView = findViewById(R.id.task_view_favorite)
  private val dateTextView: TextView = findViewById(R.id.task_view_date)
    private val deliveryStatusView: DeliveryStatusView = findViewById(R.id.task_view_delivery_status)

  private var fromFavoriteMessages = false
  private var isOnlyoneTask = false
  private var isOutgoingBubble = false

  /**
   * Stays -1 until the first bind. It is captured in submitCompletion and passed to sendVote and
   * to notifyConversationListeners.
   */
  private var threadId: Long = -1L

  /**
   * Invoked on the main thread only after a vote succeeds. Failed votes do not call it.
   */
  var onTaskUpdated: (() -> Unit)? = null

  /**
   * Copied from the model on each bind. Completion counts, avatars and the button state count only
   * completers whose address is in this set.
   */
  private var assignedAddressSet: Set<String> = emptySet()
  /**
   * Both colors are chosen in setTaskResources and reused later by configureCompleteButton for the
   * not-assigned and completed-by text.
   */
  private var primaryTextColor: Int = Color.WHITE
  private var secondaryTextColor: Int = Color.WHITE

  /**
   * These stored listeners are not attached to this view. They are only forwarded from the
   * complete button and the completion bar while a message selection is active.
   */
  private var parentLongClickListener: OnLongClickListener? = null
  private var parentClickListener: OnClickListener? = null

  override fun setOnClickListener(parentClickListener: OnClickListener?) {
    this.parentClickListener = parentClickListener
  }

  override fun setOnLongClickListener(parentLongClickListener: OnLongClickListener?) {
    this.parentLongClickListener = parentLongClickListener
  }

  /**
   * Binds one task in a fixed order. It first stores uuid, threadId, bubble side, assignees and
   * the onlyone flag, then picks colors, then renders content, and finally wires the button and
   * detail tap. Fields such as isOnlyoneTask must be set before renderCompletionBar reads them.
   */
  fun setTaskResources(
    pollModel: PollModel,
    timestamp: Long,
    deliveryStatus: DeliveryStatus,
    isStarred: Boolean,
    locale: Locale,
    selectedItems: Set<MessageRecord>,
    threadId: Long,
    fromFavoriteMessages: Boolean,
    isOutgoingBubble: Boolean
  ) {
    this.uuid = pollModel.uuid
    this.threadId = threadId
    this.fromFavoriteMessages = fromFavoriteMessages
    this.isOutgoingBubble = isOutgoingBubble
    this.assignedAddressSet = pollModel.assignedAddresses.toSet()

    val isDark = ThemeUtil.isDarkTheme(context)

    // Outgoing bubbles take the default conversation color, while incoming ones use the themed
    // bubble background attribute.
    if (isOutgoingBubble) {
      val bg = MaterialColor.DEFAULT.toConversationColor(context)
      cardView.setCardBackgroundColor(bg)
    } else {
      val bg = ThemeUtil.getThemedColor(context, R.attr.conversation_item_bubble_background)
      cardView.setCardBackgroundColor(bg)
    }

    // Outgoing bubbles use white text regardless of theme. Incoming bubbles pick the dark-theme or
    // light-theme constants.
    if (isOutgoingBubble) {
      primaryTextColor = Color.WHITE
      secondaryTextColor = 0xBFFFFFFF.toInt()
    } else if (isDark) {
      primaryTextColor = 0xDEFFFFFF.toInt()
      secondaryTextColor = 0x99FFFFFF.toInt()
    } else {
      primaryTextColor = 0xDE000000.toInt()
      secondaryTextColor = 0x99000000.toInt()
    }
    headerTextView.setTextColor(primaryTextColor)

    // This must be assigned before renderCompletionBar, which uses it to cap the total at 1.
    this.isOnlyoneTask = pollModel.onlyone
    onlyoneBadge.visibility = if (pollModel.onlyone) View.VISIBLE else View.GONE
    onlyoneBadge.setTextColor(primaryTextColor)
    TextViewCompat.setCompoundDrawableTintList(onlyoneBadge, ColorStateList.valueOf(primaryTextColor))

    val primaryColor = resources.getColor(R.color.signal_primary)
    // On outgoing bubbles the icon background is blended 10% toward black so it stands apart from
    // the primary-colored card.
    val iconTintColor = if (isOutgoingBubble) {
      ColorUtils.blendARGB(primaryColor, Color.BLACK, 0.1f)
    } else {
      primaryColor
    }
    iconView.backgroundTintList = ColorStateList.valueOf(iconTintColor)

    titleTextView.setTextColor(primaryTextColor)
    descriptionTextView.setTextColor(secondaryTextColor)

    completedCountTextView.setTextColor(primaryTextColor)
    dateTextView.setTextColor(secondaryTextColor)

    // Tint detail chevron to match current theme
    detailChevron.imageTintList = ColorStateList.valueOf(primaryTextColor)

    // Completion bar background: light variant for incoming bubbles in light theme
    completionBar.setBackgroundResource(
      if (isOutgoingBubble || isDark) R.drawable.task_completion_bar_bg
      else R.drawable.task_completion_bar_bg_light
    )

    titleTextView.text = pollModel.question

    // An empty description hides the toggle as well, so a recycled view does not keep a previous
    // task's "read more".
    if (pollModel.description.isNotEmpty()) {
      descriptionTextView.visibility = View.VISIBLE
      descriptionTextView.text = pollModel.description
            setupDescriptionToggle()
    } else {
      descriptionTextView.visibility = View.GONE
            descriptionToggle.visibility = View.GONE
    }

    // A due date of 0 or less means none is set. A date earlier than the current clock turns the
    // text and its icon red.
    if (pollModel.dueDate > 0L) {
      dueDateTextView.visibility = View.VISIBLE
      dueDateTextView.text = DateUtils.formatDayMonthYearWithHour(locale, pollModel.dueDate)
      val isOverdue = pollModel.dueDate < System.currentTimeMillis()
      val dueDateColor = if (isOverdue) {
        ContextCompat.getColor(context, R.color.red)
      } else {
        secondaryTextColor
      }
      dueDateTextView.setTextColor(dueDateColor)
      TextViewCompat.setCompoundDrawableTintList(dueDateTextView, ColorStateList.valueOf(dueDateColor))
    } else {
      dueDateTextView.visibility = View.GONE
    }

    // parseOptions returns the cached list when the JSON string is unchanged. The option objects
    // are then the same instances that submitCompletion changes.
    val options = parseOptions(pollModel.optionsObject)
    val completionOption = PollMessageManager.taskCompletionOption(options)
    val completionRecipients = completionOption?.recipients.orEmpty()

    // The total is the size of the assigned address list from the model, not of the deduplicated
    // set.
    renderCompletionBar(completionRecipients, pollModel.assignedAddresses.size)

    val timestampText = DateUtils.getExtendedRelativeTimeSpanString(context, locale, timestamp)
    dateTextView.text = timestampText

    setDeliveryStatus(deliveryStatus)

    favoriteImageView.visibility = if (isStarred) View.VISIBLE else View.GONE

    configureCompleteButton(pollModel, options, selectedItems)
    configureDetailButton(pollModel, selectedItems)
  }

    /**
     * A tap adds the uuid to the shared expanded set or removes it, then redraws. Because state is
     * keyed by uuid, a recycled view bound to the same task shows the same state.
     */
    fun setupDescriptionToggle() {
        descriptionToggle.setTextColor(if (isOutgoingBubble) Color.WHITE else resources.getColor(R.color.signal_primary))
        descriptionToggle.setOnClickListener {
            if (expandedDescriptions.contains(uuid)) {
                expandedDescriptions.remove(uuid)
            } else {
                expandedDescriptions.add(uuid)
            }
            renderDescriptionState()
        }
        renderDescriptionState()
    }

    /**
     * When expanded, the toggle is always shown as "read less". When collapsed, the toggle appears
     * only if the three-line text is really ellipsized. That is looked up in a cache keyed
     * "uuid|width", for example "abc|640", or measured after layout.
     */
    fun renderDescriptionState() {
        val currentUuid = uuid
        when {
            expandedDescriptions.contains(currentUuid) -> {
                expandDescription()
                descriptionToggle.visibility = View.VISIBLE
            }

            else -> {
                collapseDescription()
                val currentWidth = descriptionTextView.width
                // A width of 0 means the view is not laid out yet, so there is no cached entry to
                // use.
                val cachedTruncation = if (currentWidth > 0) {
                    truncatedDescriptions["$uuid|$currentWidth"]
                } else {
                    null
                }
                if (cachedTruncation != null) {
                    descriptionToggle.visibility = if (cachedTruncation) View.VISIBLE else View.GONE
                } else {
                    // The toggle stays hidden until measurement, so it never shows a stale value
                    // while the post is pending.
                    descriptionToggle.visibility = View.GONE
                    // Truncation is only known once the text has been laid out
                    descriptionTextView.post {
                        // The view may have been rebound to another task, or expanded, before this
                        // runs. In either case the result would be wrong for what is now shown.
                        if (uuid != currentUuid || expandedDescriptions.contains(uuid)) return@post
                        val truncated = isDescriptionTruncated(descriptionTextView)
                        // The cache is cleared completely once it passes 500 entries, which bounds
                        // its size. Later binds then measure again.
                        if (truncatedDescriptions.size > 500) truncatedDescriptions.clear()
                        if (descriptionTextView.width > 0) {
                            truncatedDescriptions["$uuid|${descriptionTextView.width}"] = truncated
                        }
                        descriptionToggle.visibility = if (truncated) View.VISIBLE else View.GONE
                    }
                }
            }
        }
    }

    fun collapseDescription() {
        descriptionTextView.maxLines = 3
        descriptionTextView.ellipsize = TextUtils.TruncateAt.END
        descriptionToggle.setText(R.string.TaskView__read_more)
    }

    fun expandDescription() {
        descriptionTextView.maxLines = Int.MAX_VALUE
        descriptionTextView.ellipsize = null
        descriptionToggle.setText(R.string.TaskView__read_less)
    }

  /**
   * Counts distinct assigned completers against the assignee total, or against 1 for onlyone
   * tasks. Example: 4 assignees and recipients A, A, B and an unassigned X give "2/4" and progress
   * 2*100/4 = 50. For onlyone, 2 completers are capped to 1 with an empty label and 100. Integer
   * division rounds down, so 1 of 3 gives 33. A zero total gives 0.
   */
  fun renderCompletionBar(recipients: List<PollOptionDetailDTO>, totalAssigned: Int) {
    // Only completers that are assigned to the task count
    val completePeople = recipients.filter { it.address in assignedAddressSet }

    val completeCount = completePeople.map { it.address }.toHashSet().size
    val effectiveTotal = if (isOnlyoneTask) 1 else totalAssigned
    val displayCount = completeCount.coerceAtMost(effectiveTotal)
    completedCountTextView.text = if (isOnlyoneTask) "" else "$displayCount/$effectiveTotal"

    // Mini avatars: show assigned completers
    bindCompletionAvatars(completePeople)

    // Progress bar
    val fraction = if (effectiveTotal > 0) (displayCount * 100 / effectiveTotal) else 0
    // The indicator and track colors are chosen per bubble side and theme so the bar stays visible
    // on the card color.
    if (isOutgoingBubble) {
      progressIndicator.setIndicatorColor(Color.WHITE)
      progressIndicator.setTrackColor(ColorUtils.setAlphaComponent(Color.WHITE, 76)) // ~30% white
    } else {
      progressIndicator.setIndicatorColor(resources.getColor(R.color.material_primary))
      val isDark = ThemeUtil.isDarkTheme(context)
      progressIndicator.setTrackColor(
        if (isDark) ColorUtils.setAlphaComponent(Color.WHITE, 51) // ~20% white
        else ColorUtils.setAlphaComponent(resources.getColor(R.color.material_primary), 51)
      )
    }
    // The value is a percentage from 0 to 100 and fits the indicator's default maximum. Passing
    // false skips the animation on rebinds.
    progressIndicator.setProgressCompat(fraction, false)
  }

  /**
   * Fills up to three avatar slots in list order and hides the unused ones, so a recycled view
   * does not keep earlier faces. Entries past the third are not shown.
   */
  fun bindCompletionAvatars(peopleMap: List<PollOptionDetailDTO>) {
    val avatarViews = listOf(avatar1, avatar2, avatar3)
    for ((index, avatarView) in avatarViews.withIndex()) {
      val person = peopleMap.getOrNull(index)
      if (person != null) {
        avatarView.visibility = View.VISIBLE
        val recipient = Recipient.from(context, Address.fromSerialized(person.address), false)
        avatarView.setAvatarWithSelfProfileImage(recipient, true)
      } else {
        avatarView.visibility = View.GONE
      }
    }
  }

  /**
   * Maps each DeliveryStatus constant to the matching DeliveryStatusView state.
   */
  private fun setDeliveryStatus(status: DeliveryStatus) {
    when (status) {
      DeliveryStatus.NONE -> deliveryStatusView.setNone()
      DeliveryStatus.PENDING -> deliveryStatusView.setPending()
      DeliveryStatus.READ -> deliveryStatusView.setRead()
      DeliveryStatus.DELIVERED -> deliveryStatusView.setDelivered()
      DeliveryStatus.SENT -> deliveryStatusView.setSent()
    }
  }

  /**
   * Checks run in order. First, an onlyone task completed by another assignee shows "completed by"
   * with the first such completer. Next, a user not in the assigned list sees "not assigned". If
   * there is no completion option, both are hidden. Otherwise the button shows the user's own
   * state and is enabled only while the task-active preference is on.
   */
  fun configureCompleteButton(
    model: PollModel,
    options: List<PollOption>,
    items: Set<MessageRecord>
  ) {
    val localNumber = TextSecurePreferences.getLocalNumber(context)
    val assignedAddresses = model.assignedAddresses
    val completionOption = PollMessageManager.taskCompletionOption(options)
    val completionRecipients = completionOption?.recipients.orEmpty()
    val assignedCompleters = completionRecipients.filter { it.address in assignedAddressSet }
    val assignedCompletedByMe = assignedCompleters.any { it.address == localNumber }

    if (model.onlyone && assignedCompleters.isNotEmpty() && !assignedCompletedByMe) {
      completeButton.visibility = View.GONE
      val completerName = Recipient.from(context, Address.fromSerialized(assignedCompleters.first().address), false).toShortString()
      notAssignedText.visibility = View.VISIBLE
      notAssignedText.text = context.getString(R.string.TaskView__completed_by, completerName)
      notAssignedText.setTextColor(secondaryTextColor)
      TextViewCompat.setCompoundDrawableTintList(notAssignedText, ColorStateList.valueOf(secondaryTextColor))
      return
    }

    if (!assignedAddresses.contains(localNumber)) {
      completeButton.visibility = View.GONE
      notAssignedText.visibility = View.VISIBLE
      notAssignedText.setText(R.string.TaskView__not_assigned)
      notAssignedText.setTextColor(secondaryTextColor)
      TextViewCompat.setCompoundDrawableTintList(notAssignedText, ColorStateList.valueOf(secondaryTextColor))
      return
    }

    notAssignedText.visibility = View.GONE

    if (completionOption == null) {
      completeButton.visibility = View.GONE
      return
    }

    completeButton.visibility = View.VISIBLE
    val completedByMe = completionOption.recipients.orEmpty().any { it.address == localNumber }
    renderCompleteButton(completedByMe)

    val isTaskActive = TextSecurePreferences.isTaskActive(context)
    completeButton.isEnabled = isTaskActive
    completeButton.alpha = if (isTaskActive) 1.0f else 0.5f

    // With a selection active, a tap is forwarded to the parent click listener. Otherwise it does
    // nothing unless the network is available and the server service is ready.
    completeButton.setOnClickListener { view ->
      if (items.isNotEmpty()) {
        parentClickListener?.onClick(view)
      } else {
        if (Util.isNetworkAvailable(context) && TextSecurePreferences.getIsServerServiceReady(context)) {
          // Reads recipients again at tap time instead of using completedByMe, because
          // submitCompletion replaces that list. A second tap therefore sees the current state.
          val alreadyCompleted = completionOption.recipients.orEmpty().any { it.address == localNumber }
          if (alreadyCompleted) {
            AlertDialog.Builder(context)
              .setTitle(R.string.TaskView__revert_title)
              .setMessage(R.string.TaskView__revert_message)
              .setNegativeButton(android.R.string.cancel, null)
              .setPositiveButton(R.string.TaskView__revert_confirm) { _, _ ->
                submitCompletion(completionOption, assignedAddresses, completedByMe = false, localNumber)
              }
              .show()
          } else {
            submitCompletion(completionOption, assignedAddresses, completedByMe = true, localNumber)
          }
        }
      }
    }
  }

  /**
   * Instantly toggle completion state in the UI, then send the vote in the background.
   * On success, conversation listeners are notified.
   * On failure, the UI reverts and shows a toast error.
   */
  fun submitCompletion(
    completionOption: PollOption,
    assignedAddresses: List<String>,
    completedByMe: Boolean,
    localNumber: String
  ) {
    // The old list reference is kept for rollback. The new list is a modified copy with the local
    // number added, or with every entry for it removed.
    val savedRecipients = completionOption.recipients
    val newComplete = if (completedByMe) {
      savedRecipients.toMutableList().apply { add(PollOptionDetailDTO(localNumber, System.currentTimeMillis())) }
    } else {
      savedRecipients.toMutableList().apply { removeAll { it.address == localNumber } }
    }

    // Instant UI update
    completionOption.recipients = newComplete
    completionOption.selected = completedByMe
    renderCompleteButton(completedByMe)
    renderCompletionBar(newComplete, assignedAddresses.size)

    // The button is disabled until the send finishes, which blocks a second submission while one
    // is in flight.
    completeButton.isEnabled = false

    val capturedUuid = uuid
    val capturedThreadId = threadId

    // The scope outlives this view, so after the suspend point the view may show another task. The
    // uuid checks below stop the UI from updating in that case.
    taskIoScope.launch {
      val voteMap = hashMapOf(0 to !completedByMe)
      val result = PollMessageManager.sendVote(context, capturedUuid, capturedThreadId, voteMap)
      // Any result other than -1 is handled as a failure. A result of 6 picks the
      // already-completed message, and other values pick the generic vote error.
      if (result != -1) {
        val errorRes = if (result == 6) R.string.TaskView__already_completed else R.string.PollView__vote_error_message
        withContext(Dispatchers.Main) {
          // The model is always restored because the option object is shared. The view is
          // re-rendered only if it still shows the same task, while the toast is shown either way.
          completionOption.recipients = savedRecipients
          completionOption.selected = !completedByMe
          if (uuid == capturedUuid) {
            renderCompleteButton(!completedByMe)
            renderCompletionBar(savedRecipients, assignedAddresses.size)
            completeButton.isEnabled = true
          }
          Toast.makeText(context, context.getText(errorRes), Toast.LENGTH_SHORT).show()
        }
      } else {
        // Listeners are notified on the IO thread before switching to main for the button and
        // callback.
        DatabaseFactory.getThreadDatabase(context).notifyConversationListeners(capturedThreadId)
        withContext(Dispatchers.Main) {
          if (uuid == capturedUuid) {
            completeButton.isEnabled = true
          }
          onTaskUpdated?.invoke()
        }
      }
    }
  }

  /**
   * The completed state is always white on green. The not-completed state swaps colors on outgoing
   * bubbles, primary on white, so the button contrasts with the primary-colored card.
   */
  fun renderCompleteButton(isCompleted: Boolean) {
    if (isCompleted) {
      completeButton.setText(R.string.TaskView__completed)
      completeButton.setIconResource(R.drawable.ic_check_circle_24)
      completeButton.setTextColor(Color.WHITE)
      completeButton.iconTint = ColorStateList.valueOf(Color.WHITE)
      completeButton.backgroundTintList = ColorStateList.valueOf(resources.getColor(R.color.green_500))
    } else {
      completeButton.setText(R.string.TaskView__complete)
      completeButton.setIconResource(R.drawable.ic_check_24)
      if (isOutgoingBubble) {
        completeButton.setTextColor(resources.getColor(R.color.signal_primary))
        completeButton.iconTint = ColorStateList.valueOf(resources.getColor(R.color.signal_primary))
        completeButton.backgroundTintList = ColorStateList.valueOf(Color.WHITE)
      } else {
        completeButton.setTextColor(Color.WHITE)
        completeButton.iconTint = ColorStateList.valueOf(Color.WHITE)
        completeButton.backgroundTintList = ColorStateList.valueOf(resources.getColor(R.color.signal_primary))
      }
    }
  }

  /**
   * Tapping the completion bar opens the task detail screen for this uuid, unless a selection is
   * active, in which case the tap goes to the parent. A long press is forwarded and is not
   * consumed if no parent listener is set.
   */
  fun configureDetailButton(model: PollModel, items: Set<MessageRecord>) {
    completionBar.setOnClickListener { view ->
      if (items.isNotEmpty()) {
        parentClickListener?.onClick(view)
      } else {
        val intent = TaskDetailActivity.createIntent(context, model.uuid)
        context.startActivity(intent)
      }
    }
    completionBar.setOnLongClickListener { view ->
      parentLongClickListener?.onLongClick(view) ?: false
    }
  }

  /**
   * When shown from favorite messages, this view takes every touch, so the child buttons, toggle
   * and bar never receive them.
   */
  override fun onInterceptTouchEvent(ev: MotionEvent): Boolean {
    return fromFavoriteMessages
  }

  /**
   * This is a single-entry cache per view, keyed by the exact JSON string. A null JSON string
   * returns an empty list without replacing the cache.
   */
  private var lastOptionsJson: String? = null
  private var lastParsedOptions: List<PollOption> = emptyList()

  fun parseOptions(json: String?): List<PollOption> {
    if (json == lastOptionsJson) return lastParsedOptions
    lastParsedOptions = JsonUtils.fromJson(json ?: return emptyList(), PollOptionsMap::class.java).options
    lastOptionsJson = json
    return lastParsedOptions
  }

  companion object {
    /**
     * These are process-wide and shared by every TaskView. They are keyed by task uuid and by
     * "uuid|width", and only truncatedDescriptions is size-bounded.
     */
    private val expandedDescriptions = mutableSetOf<String>()
    private val truncatedDescriptions = mutableMapOf<String, Boolean>()
    /**
     * Because of the SupervisorJob, a failing vote coroutine does not cancel the others.
     */
    private val taskIoScope = CoroutineScope(SupervisorJob() + Dispatchers.IO)

    /**
     * A missing layout counts as not truncated. Otherwise the text is truncated only when at least
     * three lines are laid out and the last one has ellipsized characters, which matches the
     * three-line collapsed state.
     */
    internal fun isDescriptionTruncated(textView: TextView): Boolean {
      val layout = textView.layout ?: return false
      return layout.lineCount >= 3 && layout.getEllipsisCount(layout.lineCount - 1) > 0
    }
  }
}
