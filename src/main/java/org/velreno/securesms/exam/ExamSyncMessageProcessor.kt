package org.velreno.securesms.exam

import android.content.Context
import org.velreno.securesms.database.DatabaseFactory
import org.whispersystems.signalservice.internal.push.ExamOperationDTO

/**
 * Applies exam operations made on this account's linked devices.
 */
class ExamSyncMessageProcessor : ExamMessageProcessor() {

  /** The source is this account, so the exam is stored as sent and as created here. */
  fun processSyncCreateMessage(context: Context, dto: ExamOperationDTO, source: String) = createExam(context, dto, source)

  fun processSyncEndMessage(context: Context, uuid: String) = endExam(context, uuid)

  fun processSyncDeleteMessage(context: Context, uuid: String) = deleteExam(context, uuid)

  /** Answers sent from a linked device: the exam is submitted here too. */
  fun processSyncSubmitMessage(context: Context, uuid: String) {
    val exam = DatabaseFactory.getExamDatabase(context).getExam(uuid) ?: return
    DatabaseFactory.getExamDatabase(context).markSubmitted(uuid)
    notifyConversation(context, exam.address)
  }
}
