/*
 * Shows a confirmation dialog for deleting a set of message records, then runs the chosen delete
 * on a background executor. show picks the buttons: delete-for-me comes from isDeleteForMeVisible,
 * delete-for-everyone from isRemoteDeleteEligible plus preferences, and delete-for-devices applies
 * to a multi-device self conversation. The everyone and devices paths open a second confirmation
 * dialog. For each message they then unpin it, stop any live location and send a remote delete,
 * and report back through Callback on the main thread. Each of the three delete buttons also
 * cancels queued jobs tied to the selected message ids.
 */
package org.velreno.securesms.util

import android.app.Application
import android.content.Context
import android.content.Intent
import android.text.TextUtils
import android.widget.Toast
import androidx.annotation.PluralsRes
import androidx.appcompat.app.AlertDialog
import org.msb.vatan.R
import org.velreno.securesms.components.location.Place
import org.velreno.securesms.database.JobDatabase
import org.velreno.securesms.database.model.MediaMmsMessageRecord
import org.velreno.securesms.database.model.MessageRecord
import org.velreno.securesms.database.model.MmsMessageRecord
import org.velreno.securesms.dependencies.ApplicationDependencies
import org.velreno.securesms.exam.ExamMessageManager
import org.velreno.securesms.logging.Log
import org.velreno.securesms.pinnedmessage.PinnedMessageManager
import org.velreno.securesms.recipients.Recipient
import org.velreno.securesms.service.LiveLocationSharingService
import org.velreno.securesms.sms.MessageSender
import org.velreno.securesms.util.concurrent.SignalExecutors

/**
 * Shared delete-message confirmation dialog.
 *
 * Handles delete-for-me, remote delete (delete-for-everyone), delete-for-devices (Note to Self
 * multi-device), exam cleanup, pin clearing, live-location stopping, and job cancellation.
 */
object MessageDeleteDialog {

  /**
   * Callbacks invoked during delete operations.
   */
  interface Callback {
    /** Called on a background thread for each message BEFORE the remote-delete is sent. */
    fun onEachBeforeRemoteDelete(record: MessageRecord) {}

    /** Called on the main thread when the user chooses delete-for-me. */
    fun onDeleteForMe(deleted: Set<MessageRecord>)

    /** Called on the main thread after the background delete-for-everyone / delete-for-devices finishes. */
    fun onDeleteForEveryoneCompleted()
  }

  /**
   * Uses the generic delete-selected title and message plurals, with the selection size as both
   * the plural quantity and the formatted count.
   */
  @JvmStatic
  fun show(
    context: Context,
    recipient: Recipient?,
    threadId: Long,
    deletingMessages: Set<MessageRecord>,
    callback: Callback
  ) {
    show(
      context = context,
      recipient = recipient,
      threadId = threadId,
      deletingMessages = deletingMessages,
      callback = callback,
      titleRes = R.plurals.ConversationFragment_delete_selected_messages,
      messageRes = R.plurals.ConversationFragment_this_will_permanently_delete_all_n_selected_messages,
      messageCount = deletingMessages.size
    )
  }

  /**
   * titleRes and messageRes are plural resources, each formatted with messageCount as both
   * quantity and argument, so the shown count can differ from deletingMessages.size.
   */
  @JvmStatic
  fun show(
    context: Context,
    recipient: Recipient?,
    threadId: Long,
    deletingMessages: Set<MessageRecord>,
    callback: Callback,
    @PluralsRes titleRes: Int,
    @PluralsRes messageRes: Int,
    messageCount: Int
  ) {
    // A LinkedHashSet copy keeps the caller's iteration order and is a separate set from the one
    // passed in, so later changes to that set do not reach the delete handlers or callbacks.
    val deletingSet: Set<MessageRecord> = LinkedHashSet(deletingMessages)

    val builder = AlertDialog.Builder(context)
    builder.setIconAttribute(R.attr.dialog_alert_icon)
    builder.setTitle(context.resources.getQuantityString(titleRes, messageCount, messageCount))
    builder.setMessage(context.resources.getQuantityString(messageRes, messageCount, messageCount))
    // Back press dismisses the dialog without deleting anything, just like the cancel button.
    builder.setCancelable(true)

    if (isDeleteForMeVisible(context, recipient, deletingSet)) {
      // Delete-for-me hands the set to the caller for local deletion and then cancels pending
      // jobs; no remote delete is sent on this path.
      builder.setPositiveButton(R.string.delete) { _, _ ->
        callback.onDeleteForMe(deletingSet)
        cancelMessageJobs(context, deletingMessages)
      }
    }

    builder.setNegativeButton(android.R.string.cancel, null)

    // With a known recipient, only that recipient decides; with a null recipient, any record
    // addressed to self counts. A self conversation never gets the delete-for-everyone button.
    val hasSelf: Boolean = recipient?.isSelf ?: deletingMessages.any { it.recipient.isSelf }
    val isRealGroup = recipient?.isGroupRecipient ?: false
    val hasOutgoingPinnedMessagesWithinGroup =
      isRealGroup &&
        deletingMessages.any { message: MessageRecord ->
          message.isPinnedMessage && message.isOutgoing
        }
    // Eligibility starts from the per-message check; an outgoing pinned message in a group
    // conversation then turns the offer on even when that check returned false.
    var canDeleteForEveryone: Boolean = isRemoteDeleteEligible(context, deletingSet)
    if (hasOutgoingPinnedMessagesWithinGroup) canDeleteForEveryone = true

    // Delete-for-everyone and delete-for-devices share the neutral button, so at most one of them
    // appears, and delete-for-everyone takes precedence when its conditions hold.
    if (TextSecurePreferences.isDeleteForEveryoneEnabled(context) && canDeleteForEveryone && !hasSelf) {
      builder.setNeutralButton(context.getString(R.string.ConversationFragment_delete_for_everyone)) { _, _ ->
        handleDeleteForEveryone(context, recipient, threadId, deletingSet, callback)
        cancelMessageJobs(context, deletingMessages)
      }
    } else if (noteToSelfIsMultiDevice(context, recipient)) {
      // Reached only when delete-for-everyone is not offered and the recipient is self with
      // multi-device enabled.
      builder.setNeutralButton(context.getString(R.string.ConversationFragment_delete_for_devices)) { _, _ ->
        handleDeleteForDevices(context, recipient, threadId, deletingSet, callback)
        cancelMessageJobs(context, deletingMessages)
      }
    }

    builder.show()
  }

  /** Decides whether the "Delete for me" button should be shown. */
  fun isDeleteForMeVisible(
    context: Context,
    recipient: Recipient?,
    deletingMessages: Set<MessageRecord>
  ): Boolean {
    val deleteForMeIncomingEnabled: Boolean = TextSecurePreferences.isDeleteForMeIncomingEnabled(context)
    val deleteForMeEnabled: Boolean = TextSecurePreferences.isDeleteForMeEnabled(context)
    // With a recipient, the button shows if any message is incoming and the incoming preference is
    // on, or the conversation is not a group and the incoming preference is on, or it is a group
    // whose messages are all outgoing and the delete-for-me preference is on. Example: a group,
    // one incoming and one outgoing message, incoming preference on gives true through the first
    // case.
    return if (recipient != null) {
      val isIncomingMessages =
        deletingMessages.any { message: MessageRecord -> !message.isOutgoing }
      val singleGroupRecipient = recipient.isGroupRecipient
      val isSingle: Boolean = isIncomingMessages && deleteForMeIncomingEnabled
      val isSingleGroup: Boolean = !singleGroupRecipient && deleteForMeIncomingEnabled
      val isSingleGroupOutGoing: Boolean = singleGroupRecipient && !isIncomingMessages && deleteForMeEnabled
      isSingle || isSingleGroup || isSingleGroupOutGoing
    } else {
      // Without a recipient, an empty set hides the button, and every message must pass one of the
      // same three cases, judged by its own recipient.
      if (deletingMessages.isEmpty()) false
      else
        deletingMessages.all { messageRecord: MessageRecord ->
          val group = messageRecord.recipient.isGroupRecipient
          val incoming = !messageRecord.isOutgoing
          val isIncomingAndEnabled = deleteForMeIncomingEnabled && incoming
          val isGroup = group
          val isGroupAndIncoming = isIncomingAndEnabled && isGroup
          val isNonGroupAndEnabled = deleteForMeIncomingEnabled && !isGroup
          val isGroupAndOutGoing = deleteForMeEnabled && isGroup && !incoming
          if (isGroupAndIncoming || isNonGroupAndEnabled || isGroupAndOutGoing) true else false
        }
    }
  }

  /** True when the recipient is the local user and they have multi-device sync enabled. */
  fun noteToSelfIsMultiDevice(context: Context, recipient: Recipient?): Boolean =
    recipient != null && recipient.isSelf && TextSecurePreferences.isMultiDevice(context)

  // -------------------------------------------------------------------------
  // Delete-for-everyone
  // -------------------------------------------------------------------------

  fun handleDeleteForEveryone(
    context: Context,
    recipient: Recipient?,
    threadId: Long,
    deletingSet: Set<MessageRecord>,
    callback: Callback
  ) {
    // A one-element array lets the background task record an exam deletion failure, which is read
    // after the loop to decide on the toast.
    val hasError = booleanArrayOf(false)
    val deleteForEveryone = Runnable {
      // Runs only after the user confirms the second dialog, off the main thread on the bounded
      // executor.
      SignalExecutors.BOUNDED.execute(
        Runnable {
          val cnt: Int = deletingSet.size
          Log.i(TAG, "delete-for-everyone: $cnt message(s)")
          for (message: MessageRecord in deletingSet) {
            // When the local user created the exam, the exam is deleted before the message.
            if (MessageRecordUtil.hasExam(message) && message is MmsMessageRecord) {
              val mediaMessageRecord = message as MmsMessageRecord
              if (mediaMessageRecord.exam != null && mediaMessageRecord.exam!!.isCreator) {
                val deleted: Boolean =
                  ExamMessageManager.deleteExam(
                    ApplicationDependencies.getApplication(),
                    mediaMessageRecord.examUuid!!,
                    false
                  )
                if (!deleted) {
                  hasError[0] = true
                  // A failed exam deletion skips everything else for that message, including the
                  // callback, unpinning, the location stop and the remote delete. The remaining
                  // messages are still processed.
                  continue
                }
              }
            }

            // The caller's hook runs before any unpin or remote delete for this message.
            callback.onEachBeforeRemoteDelete(message)

            if (message.isPinnedMessage) {
              unPinMessage(recipient, threadId, message)
            }

            val pollUuid: String = if (MessageRecordUtil.hasPoll(message)) {
              (message as MediaMmsMessageRecord).pollUuid
            } else {
              ""
            }

            // An active outgoing live location is stopped before its message is remotely deleted.
            stopLiveLocationSharing(message)

            MessageSender.sendRemoteDelete(
              ApplicationDependencies.getApplication(),
              message.id,
              message.dateSent,
              message.isMms,
              message.type,
              pollUuid
            )
          }
          // Only one toast is shown, however many exam deletions failed.
          if (hasError[0]) {
            Util.runOnMain {
              Toast.makeText(
                ApplicationDependencies.getApplication(),
                R.string.ConversationFragment_exam_delete_failed,
                Toast.LENGTH_LONG
              ).show()
            }
          }
          // Completion is posted to the main thread every time, including after exam failures.
          Util.runOnMain {
            callback.onDeleteForEveryoneCompleted()
          }
        }
      )
    }

    // This pre-scan on the calling thread only chooses the confirmation text; nothing is deleted
    // here.
    var isPinnedMessageExist = false
    var isOutgoingExam = false
    for (deletingMessage: MessageRecord in deletingSet) {
      if (deletingMessage.isPinnedMessage) {
        isPinnedMessageExist = true
      }
      if (MessageRecordUtil.hasExam(deletingMessage) && deletingMessage is MmsMessageRecord) {
        val mediaMessageRecord = deletingMessage as MmsMessageRecord
        if (mediaMessageRecord.exam != null && mediaMessageRecord.exam!!.isCreator) {
          isOutgoingExam = true
        }
      }
    }

    // The exam text outranks the pinned text: a set holding both a pinned message and a creator's
    // exam shows the exam-ended wording.
    val resId: Int =
      when {
        isOutgoingExam -> R.string.ConversationFragment_this_message_will_be_deleted_for_everyone_and_exam_ended
        isPinnedMessageExist -> R.string.ConversationFragment_this_message_will_be_deleted_and_unpinned_for_everyone_in_the_conversation
        else -> R.string.ConversationFragment_this_message_will_be_deleted_for_everyone_in_the_conversation
      }

    AlertDialog.Builder(context)
      .setMessage(resId)
      .setPositiveButton(R.string.ConversationFragment_delete_for_everyone) { _, _ ->
        deleteForEveryone.run()
      }
      .setNegativeButton(android.R.string.cancel, null)
      .show()
  }

  // -------------------------------------------------------------------------
  // Delete-for-devices (Note to Self multi-device)
  // -------------------------------------------------------------------------

  fun handleDeleteForDevices(
    context: Context,
    recipient: Recipient?,
    threadId: Long,
    deletingSet: Set<MessageRecord>,
    callback: Callback
  ) {
    // Follows the same per-message steps as delete-for-everyone, but with no exam handling and no
    // failure toast.
    val deleteForEveryone = Runnable {
      SignalExecutors.BOUNDED.execute(
        Runnable {
          val cnt: Int = deletingSet.size
          Log.i(TAG, "delete-for-devices: $cnt message(s)")
          for (message: MessageRecord in deletingSet) {
            callback.onEachBeforeRemoteDelete(message)

            if (message.isPinnedMessage) {
              unPinMessage(recipient, threadId, message)
            }

            val pollUuid: String = if (MessageRecordUtil.hasPoll(message)) {
              (message as MediaMmsMessageRecord).pollUuid
            } else {
              ""
            }

            stopLiveLocationSharing(message)

            MessageSender.sendRemoteDelete(
              ApplicationDependencies.getApplication(),
              message.id,
              message.dateSent,
              message.isMms,
              message.type,
              pollUuid
            )
          }
          // Reuses the delete-for-everyone completion callback to signal the end of this path as
          // well.
          Util.runOnMain {
            callback.onDeleteForEveryoneCompleted()
          }
        }
      )
    }

    AlertDialog.Builder(context)
      .setMessage(R.string.ConversationFragment_this_message_will_be_deleted_for_devices_in_the_conversation)
      .setPositiveButton(R.string.ConversationFragment_delete_for_devices) { _, _ ->
        deleteForEveryone.run()
      }
      .setNegativeButton(android.R.string.cancel, null)
      .show()
  }

  // -------------------------------------------------------------------------
  // Helpers
  // -------------------------------------------------------------------------

  /** Returns true only when every message in [set] is eligible for remote delete (delete-for-everyone). */
  fun isRemoteDeleteEligible(context: Context, set: Set<MessageRecord>): Boolean {
    // A negative max time disables the age limit. Otherwise the limit is in milliseconds from the
    // message timestamp: with 3,600,000 and a timestamp T, the message stays eligible until the
    // clock passes T + 3,600,000, that instant included.
    val deleteMessageMaxTime: Long = TextSecurePreferences.getDeleteMessageMaxTime(context)
    // all() over an empty set returns true. Every message must be an outgoing, settled, ordinary
    // message, not a call, group or system event, and not already deleted.
    return set.all { messageRecord: MessageRecord ->
      messageRecord.isOutgoing &&
        !messageRecord.isPending &&
        !messageRecord.isFailed &&
        !messageRecord.isGroupAction &&
        !messageRecord.isClearHistory &&
        !messageRecord.isScreenshotTaken &&
        !messageRecord.isEmergencyContact &&
        !messageRecord.isOutgoingCall &&
        !messageRecord.isIncomingCall &&
        !messageRecord.isMissedCall &&
        !messageRecord.isCallLog &&
        !messageRecord.isGroupQuit &&
        !messageRecord.isGroupUpdate &&
        !messageRecord.isGroupCreatePinUpdate &&
        !messageRecord.isGroupDeletePinUpdate &&
        !messageRecord.isClearMessages &&
        (
          deleteMessageMaxTime < 0L ||
            (messageRecord.timestamp + deleteMessageMaxTime) >= System.currentTimeMillis()
          ) &&
        !messageRecord.isMessageDeleted &&
        !messageRecord.isExpirationTimerUpdate
    }
  }

  fun stopLiveLocationSharing(message: MessageRecord) {
    // Only outgoing media records whose shared location is live and not yet stopped trigger the
    // service.
    if (message is MediaMmsMessageRecord && message.isOutgoing) {
      val sharedLocation: Place? = message.getSharedLocation()
      if (sharedLocation != null) {
        val liveLocation: Place.LiveLocation? = sharedLocation.liveLocation
        if (liveLocation != null && !liveLocation.isStop) {
          val context: Application = ApplicationDependencies.getApplication()
          val serviceIntent =
            Intent(context, LiveLocationSharingService::class.java).apply {
              putExtra("address", message.recipient.address.serialize())
              putExtra("message_id", message.id)
              putExtra("thread_id", message.threadId)
              putExtra("timestamp", liveLocation.timestamp)
              putExtra("live_time", liveLocation.liveTime)
              // Set to true when the place carries a non-empty MGRS location.
              putExtra("mgrs_enabled", !TextUtils.isEmpty(sharedLocation.mgrsLocation))
              // The REMOVE action, together with the message, thread and timing extras, tells the
              // service which sharing session to end.
              action = "REMOVE"
            }
          context.startService(serviceIntent)
        }
      }
    }
  }

  /**
   * On the bounded executor, looks up each message id's job ids in JobDatabase and cancels every
   * one through the JobManager. Messages with no jobs are passed over.
   */
  fun cancelMessageJobs(context: Context, deletingMessages: Set<MessageRecord>) {
    SignalExecutors.BOUNDED.execute(
      Runnable {
        for (message: MessageRecord in deletingMessages) {
          val pendingJobs: MutableList<String> =
            JobDatabase.getInstance(context).getJobIdListForMessageId(message.id)
          for (job: String in pendingJobs) {
            ApplicationDependencies.getJobManager().cancel(job)
          }
        }
      }
    )
  }

  // -------------------------------------------------------------------------
  // Pin helpers
  // -------------------------------------------------------------------------

  fun unPinMessage(
    recipient: Recipient?,
    threadId: Long,
    message: MessageRecord
  ) {
    // Falls back to the message's own recipient when none is given.
    val recipientUR = recipient ?: message.recipient
    // The passed threadId is used only with a non-null recipient and a value of zero or more.
    // Example: a null recipient with threadId 5 uses message.threadId instead.
    val recipientIdLong = if (recipient != null && threadId >= 0L) threadId else message.threadId
    val sentTimestamp = message.dateSent
    val pinnedMessageManager = PinnedMessageManager()
    val isGroup = recipientUR.isGroup
    val isRestricted = recipientUR.isRestricted
    val recipientId: String = recipientUR.address.serialize()
    val isMms = message.isMms
    val context: Application = ApplicationDependencies.getApplication()
    pinnedMessageManager.unPinMessage(
      isGroup,
      isRestricted,
      recipientIdLong,
      sentTimestamp,
      recipientId,
      isMms,
      context
    )
  }

  /**
   * Log tag for the delete-for-everyone and delete-for-devices count messages.
   */
  private const val TAG: String = "MessageDeleteDialog"
}
