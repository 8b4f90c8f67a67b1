package org.velreno.securesms.exam

import android.content.Context
import org.whispersystems.signalservice.internal.push.ExamOperationDTO

/**
 * Applies exam operations sent by others (and this device's own create, once the server took it).
 */
class ExamIncomingMessageProcessor : ExamMessageProcessor() {

  fun processCreateMessage(context: Context, dto: ExamOperationDTO, source: String) = createExam(context, dto, source)

  fun processEndMessage(context: Context, uuid: String) = endExam(context, uuid)

  fun processDeleteMessage(context: Context, uuid: String) = deleteExam(context, uuid)

  fun processSubmitMessage(context: Context, dto: ExamOperationDTO, source: String) = applySubmit(context, dto, source)
}
