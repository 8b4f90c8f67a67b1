/*
 * Stores exam operations for a group or channel in the local databases: it creates, ends and
 * deletes exams and stores submissions. Group content arrives as base64 ciphertext and is
 * decrypted with the group key in decodeContent, while channel content passes through unchanged. A
 * create or submit whose non-empty group content decodes to an empty string is dropped. createExam
 * writes a linked conversation message and the exam row in one transaction, then notifies
 * observers once the transaction has closed. endExam and applySubmit act only on exams that
 * already exist locally, and refresh the thread through notifyConversation.
 */
package org.velreno.securesms.exam

import android.content.Context

import net.sqlcipher.database.SQLiteDatabase

import org.ApplicationContext
import org.velreno.securesms.database.Address
import org.velreno.securesms.database.DatabaseFactory
import org.velreno.securesms.dependencies.ApplicationDependencies
import org.velreno.securesms.groupsv2.GroupEncryption
import org.velreno.securesms.logging.Log
import org.velreno.securesms.mms.IncomingMediaMessage
import org.velreno.securesms.mms.MmsException
import org.velreno.securesms.mms.OutgoingGroupMediaMessage
import org.velreno.securesms.notifications.MessageNotifier
import org.velreno.securesms.recipients.Recipient
import org.velreno.securesms.util.DatabaseTransactionController
import org.velreno.securesms.util.DateUtils
import org.velreno.securesms.util.GroupUtil
import org.velreno.securesms.util.TextSecurePreferences
import org.whispersystems.libsignal.util.guava.Optional
import org.whispersystems.signalservice.internal.push.ExamOperationDTO
import org.whispersystems.signalservice.internal.util.Base64

/**
 * Helpers processing an incoming exam operation control message.
 *
 * Decodes the content with the shared group key and writes directly to the local
 * exam database.
 */
abstract class ExamMessageProcessor {

  companion object {
    private const val TAG = "ExamMessageProcessor"
  }

  /**
   * Decodes an incoming group-exam content field via the shared symmetric group key.
   * Channel exams store plaintext, so this is a passthrough.
   * A missing group key yields an empty string and logs a warning.
   */
  fun decodeContent(context: Context, content: String, isChannel: Boolean, groupId: String): String {
    // The channel check comes before any base64 decoding, so channel content is never treated as
    // ciphertext.
    if (isChannel) {
      // Passthrough. Channel exams store the plain payload.
      return content
    }
    // Group content arrives as base64-encoded ciphertext.
    val ciphertext = Base64.decode(content)
    val decrypted = GroupEncryption.decryptContentWithGroupKey(context, ciphertext, groupId)
    // A null and an empty result both collapse to "", so callers detect a failure by pairing an
    // empty result with non-empty input.
    if (decrypted == null || decrypted.isEmpty()) {
      Log.w(TAG, "[EXAM] decodeContent: group content decryption produced empty result (missing group key?)")
      return ""
    }
    return String(decrypted, Charsets.UTF_8)
  }

  /**
   * Creation is idempotent per uuid: a repeated create for an existing exam writes nothing and
   * sends no notifications.
   */
  fun createExam(context: Context, dto: ExamOperationDTO, sourceAddress: String) {
    val smsDatabase = DatabaseFactory.getMmsDatabase(context)
    val threadDatabase = DatabaseFactory.getThreadDatabase(context)
    val examDatabase = DatabaseFactory.getExamDatabase(context)

    if (examDatabase.getExam(dto.uuid) != null) {
      Log.i(TAG, "[EXAM] createExam: exam already exists locally, skipping uuid=${dto.uuid}")
      return
    }

    // Decode the group-encrypted payload before storing it as the exam content.
    val decodedContent = decodeContent(context, dto.content ?: "", dto.isChannel, dto.groupId)

    // For a group exam with non-empty content, an empty decode result means decryption failed.
    // Reject it rather than persist garbage. Channels are excluded.
    if (!dto.isChannel && !dto.content.isNullOrEmpty() && decodedContent.isEmpty()) {
      Log.w(
        TAG,
        "[EXAM] createExam: failed to decrypt group exam content (missing group key?); skipping uuid=${dto.uuid}"
      )
      return
    }

    val selfNumber = TextSecurePreferences.getLocalNumber(context)
    // An empty source, or one equal to the local number, makes the exam our own. It is then stored
    // in the outbox and marked sent instead of going to the inbox.
    val isOutgoing = sourceAddress.isEmpty() || sourceAddress == selfNumber

    // The same threadAddress is saved as the exam's address, which notifyConversation later
    // resolves back to this thread.
    val threadAddress = GroupUtil.getExtendedId(dto.groupId, dto.isChannel)
    val groupAddress = Address.fromExternal(context, threadAddress)
    val threadRecipient = Recipient.from(context, groupAddress, false)
    val threadId = threadDatabase.getThreadIdFor(threadRecipient)

    val threadExpire = threadRecipient.expireMessages
    // The thread's expiry is converted from seconds to milliseconds, so 3600 becomes 3,600,000. A
    // value of 0 leaves expiresIn at 0, which skips the expiry scheduling below.
    val expiresIn = threadExpire.toLong() * 1000L
    val serverTimestamp = DateUtils.getCalculatedServerTimestampWithServerDiff(context, dto.timestamp)

    // The value -1 means no message was inserted. It controls both the exam insert and the
    // notifications after the transaction.
    var messageId = -1L
    var database: SQLiteDatabase? = null

    try {
      // The message insert, the exam insert and the thread update all receive this one handle, so
      // they commit or roll back together.
      database = beginTransaction(context)
      if (isOutgoing) {
        val insertMessage = buildOutgoingExamMessage(threadRecipient, expiresIn, dto.timestamp)
        // Link the message to the exam it creates.
        insertMessage.setExamUuid(dto.uuid)
        messageId = smsDatabase.insertMessageOutbox(database, insertMessage, threadId, null)
      } else {
        val insertMessage = buildIncomingExamMessage(
          context,
          sourceAddress,
          groupAddress!!,
          expiresIn,
          dto.timestamp,
          serverTimestamp
        )
        // Link the message to the exam it creates.
        insertMessage.setExamUuid(dto.uuid)
        val result = smsDatabase.insertSecureDecryptedMessageInbox(database, insertMessage, threadId)
        // An absent result leaves messageId at -1, so no exam row is written.
        if (result.isPresent) {
          messageId = result.get().messageId
        }
      }

      // setTransactionSuccessful is skipped on this branch, so the endTransaction in finally rolls
      // the transaction back.
      if (messageId == -1L) {
        // If the message itself does not persist, the exam is not imported either,
        // so no exam exists without a linked message id.
        Log.w(TAG, "[EXAM] createExam: message insert failed (messageId=-1), exam not persisted uuid=${dto.uuid}")
      } else {
        // A new exam starts ACTIVE with version 1. endExam raises the version from this value.
        examDatabase.setExam(
          database,
          messageId,
          dto.uuid,
          threadAddress!!,
          dto.isChannel,
          decodedContent,
          dto.dueDate,
          ExamStatus.ACTIVE.ordinal,
          dto.timestamp,
          isOutgoing,
          1
        )

        if (isOutgoing) {
          // These calls do not take the transaction handle. For our own exam, expiry starts at
          // once when expiresIn is positive.
          smsDatabase.markAsSent(messageId, true)
          if (expiresIn > 0) {
            smsDatabase.markExpireStarted(messageId)
            ApplicationContext.getInstance(context)
              .expiringMessageManager
              .scheduleDeletion(messageId, true, expiresIn)
          }
        } else {
          threadDatabase.update(database, threadId, true)
        }

        // Reached only after the message and exam rows are written. This marks the transaction to
        // commit when it ends.
        database.setTransactionSuccessful()
        Log.i(TAG, "[EXAM] createExam: persisted exam isOutgoing=$isOutgoing messageId=$messageId uuid=${dto.uuid}")
      }
    } catch (e: MmsException) {
      // The exception is logged and not rethrown. The transaction is never marked successful, so
      // it is rolled back.
      Log.e(TAG, "[EXAM] createExam: MmsException while persisting exam uuid=${dto.uuid}", e)
    } finally {
      // The null check covers a failure inside beginTransaction, when no transaction was opened.
      database?.endTransaction()
    }

    // Notifications run only after the transaction has ended. Only incoming exams update the
    // message notification.
    if (messageId != -1L) {
      if (!isOutgoing) {
        MessageNotifier.updateNotification(context, threadId)
      }
      threadDatabase.notifyConversationListeners(threadId)
      ApplicationDependencies.getDatabaseObserver().notifyConversationList()
      ApplicationDependencies.getDatabaseObserver().notifyExamList()
    }
  }

  /**
   * The current version is read and version + 1 is written with ENDED, so version 1 becomes 2. The
   * current status is not checked, so ending an exam twice raises the version again.
   */
  fun endExam(context: Context, uuid: String) {
    val examDatabase = DatabaseFactory.getExamDatabase(context)
    val exam = examDatabase.getExam(uuid)
    if (exam == null) {
      Log.i(TAG, "[EXAM] endExam: exam not found locally, nothing to end uuid=$uuid")
      return
    }
    examDatabase.updateStatusAndVersion(uuid, ExamStatus.ENDED.ordinal, exam.version + 1)
    Log.i(TAG, "[EXAM] endExam: marked ended version=${exam.version + 1} uuid=$uuid")
    notifyConversation(context, exam.address)
    ApplicationDependencies.getDatabaseObserver().notifyExamList()
    ApplicationDependencies.getDatabaseObserver().notifyExamEnded(uuid)
  }

  /**
   * No existence check is made, so the list and deleted observers are notified even when no row
   * matched.
   */
  fun deleteExam(context: Context, uuid: String) {
    val examDatabase = DatabaseFactory.getExamDatabase(context)
    examDatabase.deleteExam(uuid)
    Log.i(TAG, "[EXAM] deleteExam: removed local exam row uuid=$uuid")
    ApplicationDependencies.getDatabaseObserver().notifyExamList()
    ApplicationDependencies.getDatabaseObserver().notifyExamDeleted(uuid)
  }

  /**
   * A submission for an unknown exam is dropped. Decoding uses the channel flag and address stored
   * on the exam row, not those in the dto.
   */
  fun applySubmit(context: Context, dto: ExamOperationDTO, sourceAddress: String) {
    val examDatabase = DatabaseFactory.getExamDatabase(context)
    val exam = examDatabase.getExam(dto.uuid)
    if (exam == null) {
      Log.i(TAG, "[EXAM] applySubmit: exam not local, ignoring submission uuid=${dto.uuid}")
      return
    }
    // Decode the submission content.
    val decodedAnswers = try {
      // Any exception during decoding, such as malformed base64, becomes "" and then goes through
      // the empty-result check below.
      decodeContent(context, dto.content ?: "", exam.isChannel, exam.address)
    } catch (e: Exception) {
      Log.w(TAG, "[EXAM] applySubmit: exception while decoding submission, treating as empty uuid=${dto.uuid}", e)
      ""
    }
    // Channel submissions store plaintext content. For group exams with non-empty content,
    // an empty result means decryption failed - skip the insert.
    if (!exam.isChannel && !dto.content.isNullOrEmpty() && decodedAnswers.isEmpty()) {
      Log.w(TAG, "[EXAM] applySubmit: failed to decrypt submission (missing group key?); skipping uuid=${dto.uuid}")
      return
    }
    // The row is written as insert-or-replace.
    examDatabase.insertOrReplaceSubmission(
      ExamSubmissionModel(dto.uuid, sourceAddress, decodedAnswers, dto.timestamp)
    )
    Log.i(TAG, "[EXAM] applySubmit: stored submission uuid=${dto.uuid}")
    notifyConversation(context, exam.address)
  }

  /**
   * The address is resolved to a recipient and then to its thread id. A result of -1 means there
   * is no thread, so no listeners are notified.
   */
  fun notifyConversation(context: Context, address: String) {
    val recipient = Recipient.from(context, Address.fromExternal(context, address), false)
    val threadId = DatabaseFactory.getThreadDatabase(context).getThreadIdFor(recipient)
    if (threadId != -1L) {
      DatabaseFactory.getThreadDatabase(context).notifyConversationListeners(threadId)
    }
  }

  // Opens a transaction on the writable database and returns it.
  fun beginTransaction(context: Context): SQLiteDatabase {
    // The caller owns the returned transaction and must end it, as createExam does in its finally
    // block.
    return DatabaseTransactionController.setBeginTransaction(DatabaseFactory.getWritableDatabase(context))
  }

  /**
   * Builds an inbox placeholder with an empty body and no attachments, addressed from the sender
   * within the group. The caller links it to the exam afterwards with setExamUuid.
   */
  fun buildIncomingExamMessage(
    context: Context,
    sourceAddress: String,
    groupAddress: Address,
    expiresIn: Long,
    sentTimestamp: Long,
    serverTimestamp: Long
  ): IncomingMediaMessage {
    val address = Address.fromExternal(context, sourceAddress)
    val group = Optional.of(groupAddress)
    return IncomingMediaMessage(
      address,
      group,
      "",
      sentTimestamp,
      emptyList(),
      -1,
      expiresIn,
      false,
      false,
      serverTimestamp,
      null,
      false
    )
  }

  /**
   * Builds an outbox placeholder for the group with an empty body and no attachments. createExam
   * links it to the exam before inserting it.
   */
  fun buildOutgoingExamMessage(
    groupRecipient: Recipient,
    expiresIn: Long,
    sentTimestamp: Long
  ): OutgoingGroupMediaMessage {
    return OutgoingGroupMediaMessage(
      groupRecipient,
      "",
      emptyList(),
      sentTimestamp,
      expiresIn,
      null,
      null,
      null
    )
  }
}
