/*
 * Sends exam operations (create, submit, end, delete) through the message sender. Once the server
 * accepts one, it applies the same change locally by reusing the incoming processor's handlers;
 * delete also applies locally when forced. Incoming envelopes are parsed into ExamOperationDTO and
 * routed by contentType, compared against ExamContentTypes ordinals, to the incoming processor for
 * messages from others or to the sync processor for linked devices. Group content is encrypted
 * with the group key and Base64-encoded before sending, channel content travels as plain JSON, and
 * decode reverses this. refreshExam and updateExams send local versions to the server and write
 * the returned content, status, version and submissions into the exam database.
 */
package org.velreno.securesms.exam

import android.content.Context
import java.io.IOException
import java.util.UUID
import org.velreno.securesms.database.DatabaseFactory
import org.velreno.securesms.dependencies.ApplicationDependencies
import org.velreno.securesms.groupsv2.GroupEncryption
import org.velreno.securesms.logging.Log
import org.velreno.securesms.push.AccountManagerFactory
import org.velreno.securesms.util.DateUtils
import org.velreno.securesms.util.ExceptionHandlerUtil
import org.velreno.securesms.util.GroupUtil
import org.velreno.securesms.util.JsonUtils
import org.velreno.securesms.util.Util
import org.whispersystems.signalservice.api.messages.SignalServiceEnvelope
import org.whispersystems.signalservice.api.push.exceptions.ExamFailureException
import org.whispersystems.signalservice.internal.push.ExamInfoRequestDTO
import org.whispersystems.signalservice.internal.push.ExamOperationDTO
import org.whispersystems.signalservice.internal.push.ExamSubmitDTO
import org.whispersystems.signalservice.internal.util.Base64

/**
 * [ExamMessageManager] handles the client app side of Exam logic (create/submit/end/delete
 * exam).
 * Incoming exam messages are dispatched based on their contentType value.
 */
object ExamMessageManager {

  private const val TAG = "ExamMessageManager"

  /**
   * using ExamIncomingMessageProcessor to handle incoming messages from others.
   */
  @JvmField
  val incoming = ExamIncomingMessageProcessor()


  /**
   * using ExamSyncMessageProcessor to handle incoming messages from linked devices for client known
   * as `sync messages`.
   */
  @JvmField
  val sync = ExamSyncMessageProcessor()

  /**
   * Creates an exam in the given group or channel. For groups the content is encrypted with the group key.
   * If the server accepts it, the exam is also persisted locally.
   */
  @JvmStatic
  fun createExam(
    context: Context,
    groupId: String,
    isChannel: Boolean,
    examContent: ExamContent,
    dueDate: Long?
  ): ExamOperationResult {
    Log.i(TAG, "[EXAM] createExam: start isChannel=$isChannel questionCount=${examContent.questions.size} hasDueDate=${dueDate != null}")
    try {
      // The content is serialized to JSON first, so groups encrypt the JSON text and channels send
      // it as is.
      val plainJson = JsonUtils.toJson(examContent)
      // Group ciphertext is Base64-encoded so it fits the string content field of the DTO.
      val contentJson = if (isChannel) {
        plainJson
      } else {
        Base64.encodeBytes(GroupEncryption.encryptContentWithGroupKey(context, plainJson.toByteArray(Charsets.UTF_8), groupId))
      }
      if (!isChannel && contentJson.isBlank()) {
        // Empty means the group content could not be encrypted (e.g. missing group key), so we abort instead of sending unreadable content.
        Log.w(TAG, "[EXAM] createExam: group content encryption produced empty result (missing group key?); aborting")
        return ExamOperationResult.NetworkError
      }

      // Each call draws a fresh random UUID, so calling createExam twice yields two distinct
      // operations. contentType carries the CREATE ordinal, which receivers match in
      // handleExamUpdateMessage, so the order of the ExamContentTypes constants decides the values
      // exchanged.
      val examOperationDTO =
        ExamOperationDTO(
          uuid = UUID.randomUUID().toString(),
          groupIdOrHexEncodedRecipientId = GroupUtil.getReducedGroupOrChannelId(groupId),
          isChannel = isChannel,
          content = contentJson,
          dueDate = dueDate,
          timestamp = DateUtils.getServerTimestamp(context),
          contentType = ExamContentTypes.CREATE.ordinal
        )

      val messageSender = ApplicationDependencies.getSignalServiceMessageSender()
      // A null result is the only non-exception failure signal here and is reported as
      // NetworkError.
      val examInfoDTO = messageSender.sendCreateExamMessage(examOperationDTO)
      if (examInfoDTO != null) {
        Log.i(TAG, "[EXAM] createExam: server accepted, persisting locally uuid=${examOperationDTO.uuid}")
        // The exam is stored through the same handler used for received CREATE messages. If the
        // server's reply carries no content, the locally encoded contentJson is substituted, which
        // is the same form that was sent, encrypted for groups.
        incoming.processCreateMessage(
          context,
          if (examInfoDTO.content == null) examInfoDTO.copy(content = contentJson) else examInfoDTO,
          ""
        )
        return ExamOperationResult.Success
      }
      Log.w(TAG, "[EXAM] createExam: server returned null response, treating as network error uuid=${examOperationDTO.uuid}")
      return ExamOperationResult.NetworkError
    } catch (e: ExamFailureException) {
      Log.w(TAG, "[EXAM] createExam: business error rejected by server errorType=${e.errorType} uuid=${e.uuid}")
      return ExamOperationResult.BusinessError(e.errorType)
    } catch (e: IOException) {
      // IO errors are captured and mapped to NetworkError; other exception types are not caught
      // here and reach the caller.
      Log.e(TAG, "[EXAM] createExam: network/IO error while sending exam", e)
      ExceptionHandlerUtil.captureException(e)
      return ExamOperationResult.NetworkError
    }
  }

  /**
   * Submits answers for a given exam.
   * @param uuid UUID of the exam to submit answers to
   * @param answers the answers to the exam
   */
  @JvmStatic
  fun submitExam(context: Context, uuid: String, answers: ExamAnswerContent): ExamOperationResult {
    Log.i(TAG, "[EXAM] submitExam: start uuid=$uuid answerCount=${answers.answers.size}")
    // The local row is required because its isChannel flag and address decide whether and with
    // which group key the answers are encrypted.
    val exam = DatabaseFactory.getExamDatabase(context).getExam(uuid)
    if (exam == null) {
      Log.w(TAG, "[EXAM] submitExam: exam not found locally, aborting uuid=$uuid")
      return ExamOperationResult.NetworkError
    }
    try {
      val plainJson = JsonUtils.toJson(answers)
      val contentJson = if (exam.isChannel) {
        plainJson
      } else {
        // exam.address is used as the group id for the key lookup, mirroring groupId in
        // createExam.
        Base64.encodeBytes(GroupEncryption.encryptContentWithGroupKey(context, plainJson.toByteArray(Charsets.UTF_8), exam.address))
      }
      if (!exam.isChannel && contentJson.isBlank()) {
        Log.w(TAG, "[EXAM] submitExam: answer encryption produced empty result (missing group key?); aborting uuid=$uuid")
        return ExamOperationResult.NetworkError
      }

      val examSubmitDTO = ExamSubmitDTO(uuid = uuid, content = contentJson, timestamp = DateUtils.getServerTimestamp(context))
      val messageSender = ApplicationDependencies.getSignalServiceMessageSender()
      // sendSubmitExamMessage reports acceptance as a boolean; on false nothing is changed
      // locally.
      if (messageSender.sendSubmitExamMessage(examSubmitDTO)) {
        Log.i(TAG, "[EXAM] submitExam: server accepted, marking submitted uuid=$uuid")
        // The exam is marked submitted only after the server accepted the answers.
        DatabaseFactory.getExamDatabase(context).markSubmitted(uuid)
        return ExamOperationResult.Success
      }
      Log.w(TAG, "[EXAM] submitExam: server returned not-sent, treating as network error uuid=$uuid")
      return ExamOperationResult.NetworkError
    } catch (e: ExamFailureException) {
      Log.w(TAG, "[EXAM] submitExam: business error rejected by server errorType=${e.errorType} uuid=$uuid")
      return ExamOperationResult.BusinessError(e.errorType)
    } catch (e: IOException) {
      Log.e(TAG, "[EXAM] submitExam: network/IO error while submitting answers uuid=$uuid", e)
      ExceptionHandlerUtil.captureException(e)
      return ExamOperationResult.NetworkError
    }
  }

  /**
   * Ends an exam
   * @param uuid UUID of the exam to end
   * @return true if the end exam request was successful, false otherwise
   */
  @JvmStatic
  fun endExam(context: Context, uuid: String): Boolean {
    Log.i(TAG, "[EXAM] endExam: start uuid=$uuid")
    // Starts false so that either caught exception leaves the exam unchanged and the method
    // returns false.
    var endedOnNetwork = false
    try {
      val messageSender = ApplicationDependencies.getSignalServiceMessageSender()
      endedOnNetwork = messageSender.sendEndExamMessage(uuid)
    } catch (e: ExamFailureException) {
      Log.w(TAG, "[EXAM] endExam: business error rejected by server errorType=${e.errorType} uuid=$uuid")
    } catch (e: IOException) {
      Log.e(TAG, "[EXAM] endExam: network/IO error while ending exam uuid=$uuid", e)
    }

    if (endedOnNetwork) {
      Log.i(TAG, "[EXAM] endExam: server accepted, applying locally uuid=$uuid")
      // Local ending reuses the handler for a received ENDED message, so both paths leave the same
      // state.
      incoming.processEndMessage(context, uuid)
    } else {
      Log.w(TAG, "[EXAM] endExam: not sent, leaving exam unchanged uuid=$uuid")
    }
    // Reports only the server outcome; exceptions here are logged but not captured.
    return endedOnNetwork
  }

  /**
   * Asks the server to delete the exam, then removes it locally if the server accepted or if
   * deleteLocally is true. For example, a network failure with deleteLocally=true still removes
   * the local copy but returns false. The return value reports the server outcome only.
   */
  @JvmStatic
  fun deleteExam(context: Context, uuid: String, deleteLocally: Boolean): Boolean {
    Log.i(TAG, "[EXAM] deleteExam: start uuid=$uuid")
    val sentNetwork = try {
      val messageSender = ApplicationDependencies.getSignalServiceMessageSender()
      messageSender.sendDeleteExamMessage(uuid)
    } catch (e: ExamFailureException) {
      Log.w(TAG, "[EXAM] deleteExam: server rejected delete errorType=${e.errorType} uuid=$uuid")
      ExceptionHandlerUtil.captureException(e)
      false
    } catch (e: IOException) {
      Log.e(TAG, "[EXAM] deleteExam: network/IO error uuid=$uuid", e)
      ExceptionHandlerUtil.captureException(e)
      false
    }

    if (sentNetwork || deleteLocally) {
      incoming.processDeleteMessage(context, uuid)
    }

    Log.i(TAG, "[EXAM] deleteExam: completed serverSent=$sentNetwork localDeleted=${sentNetwork || deleteLocally} uuid=$uuid")
    return sentNetwork
  }

  /**
   * Routes exam messages from other users; a payload that fails to parse is dropped without
   * further action. CREATE and SUBMIT pass envelope.source to identify the sender, while ENDED and
   * DELETE need only the uuid.
   */
  @JvmStatic
  fun handleExamUpdateMessage(context: Context, envelope: SignalServiceEnvelope) {
    val examOperationDTO = parseEnvelope(envelope) ?: return
    Log.i(TAG, "[EXAM] handleExamUpdateMessage: incoming contentType=${examOperationDTO.contentType} uuid=${examOperationDTO.uuid}")
    // contentType is matched against enum ordinals; values with no matching constant are only
    // logged.
    when (examOperationDTO.contentType) {
      ExamContentTypes.CREATE.ordinal -> incoming.processCreateMessage(context, examOperationDTO, envelope.source)
      ExamContentTypes.ENDED.ordinal -> incoming.processEndMessage(context, examOperationDTO.uuid)
      ExamContentTypes.DELETE.ordinal -> incoming.processDeleteMessage(context, examOperationDTO.uuid)
      ExamContentTypes.SUBMIT.ordinal -> incoming.processSubmitMessage(context, examOperationDTO, envelope.source)
      else -> Log.w(TAG, "[EXAM] handleExamUpdateMessage: unknown contentType=${examOperationDTO.contentType} uuid=${examOperationDTO.uuid}")
    }
  }

  /**
   * Linked-device counterpart of handleExamUpdateMessage with the same parsing and routing, except
   * that SUBMIT passes only the uuid to the sync processor.
   */
  @JvmStatic
  fun handleSyncExamUpdateMessage(context: Context, envelope: SignalServiceEnvelope) {
    val examOperationDTO = parseEnvelope(envelope) ?: return
    Log.i(TAG, "[EXAM] handleSyncExamUpdateMessage: sync contentType=${examOperationDTO.contentType} uuid=${examOperationDTO.uuid}")
    when (examOperationDTO.contentType) {
      ExamContentTypes.CREATE.ordinal -> sync.processSyncCreateMessage(context, examOperationDTO, envelope.source)
      ExamContentTypes.ENDED.ordinal -> sync.processSyncEndMessage(context, examOperationDTO.uuid)
      ExamContentTypes.DELETE.ordinal -> sync.processSyncDeleteMessage(context, examOperationDTO.uuid)
      ExamContentTypes.SUBMIT.ordinal -> sync.processSyncSubmitMessage(context, examOperationDTO.uuid)
      else -> Log.w(TAG, "[EXAM] handleSyncExamUpdateMessage: unknown contentType=${examOperationDTO.contentType} uuid=${examOperationDTO.uuid}")
    }
  }

  /**
   * The envelope content is read as a JSON ExamOperationDTO. An IOException is captured and turned
   * into null, which both handlers treat as a message to drop.
   */
  fun parseEnvelope(envelope: SignalServiceEnvelope): ExamOperationDTO? {
    return try {
      JsonUtils.fromJson(
        envelope.content,
        ExamOperationDTO::class.java
      )
    } catch (e: IOException) {
      Log.w(TAG, "[EXAM] parseEnvelope: failed to parse exam operation payload, dropping message", e)
      ExceptionHandlerUtil.captureException(e)
      null
    }
  }

  /**
   * Reverses the encoding done in createExam and submitExam: null or empty input gives "", channel
   * content is returned unchanged, and group content is Base64-decoded and decrypted with the key
   * for address. An empty result can mean either no content or a failed decryption, so callers
   * tell them apart by checking whether the input was non-empty.
   */
  fun decode(context: Context, content: String?, isChannel: Boolean, address: String?): String {
    if (content.isNullOrEmpty()) {
      return ""
    }
    if (isChannel) {
      return content
    }
    val decrypted = GroupEncryption.decryptContentWithGroupKey(context, Base64.decode(content), address)
    if (decrypted == null || decrypted.isEmpty()) {
      // Empty means the ciphertext could not be decrypted (e.g. missing group key), so it cannot be decoded into a string
      Log.w(TAG, "[EXAM] decode: group content decryption produced empty result (missing group key?)")
      return ""
    }
    return String(decrypted, Charsets.UTF_8)
  }

  /**
   * Fetches the current state of a single exam from the server and merges it into the local database.
   */
  @JvmStatic
  fun refreshExam(context: Context, uuid: String): ExamModel? {
    val database = DatabaseFactory.getExamDatabase(context)
    // An exam unknown locally returns null without any server request.
    val localExam = database.getExam(uuid) ?: return null

    try {
      // The request holds a single entry mapping this uuid to the local version.
      val versionByUuid = hashMapOf(uuid to localExam.version)
      val response = AccountManagerFactory.createManager(context).getExamInfo(ExamInfoRequestDTO(versionByUuid))
      // If the list is null or has no entry for this uuid, nothing is written and the local row is
      // simply read again.
      val updatedExam = response.examInfoDTOList?.firstOrNull { it.uuid == uuid }
      if (updatedExam != null) {
        // decodedContent stays null when the server sent no content, and that null is passed on as
        // the content.
        val decodedContent = updatedExam.content?.let { decode(context, it, localExam.isChannel, localExam.address) }
        var version = updatedExam.historyCount
        // For example, with local version 3 and historyCount 5, a non-empty ciphertext that
        // decrypts to "" gives null content and keeps version 3, so the next request still sends
        // 3. Status is written either way.
        val content = if (decodedContent != null && decodedContent.isEmpty() && !updatedExam.content.isNullOrEmpty()) {
          // The ciphertext could not be decrypted (likely a missing group key), so keep the existing content and version.
          Log.w(TAG, "[EXAM] refreshExam: failed to decrypt content (missing group key?); keeping existing content and version uuid=$uuid")
          version = localExam.version
          null
        } else {
          decodedContent
        }
        database.updateContentStatusVersion(uuid, content, updatedExam.status, version)
        // Each submission is decoded with the exam's own channel flag and address. Undecryptable
        // ones are skipped and the rest are inserted or replaced; a submission with no content is
        // stored with "".
        updatedExam.submissions?.forEach { submission ->
          val decodedSubmission = decode(context, submission.content, localExam.isChannel, localExam.address)
          if (decodedSubmission.isEmpty() && !submission.content.isNullOrEmpty()) {
            Log.w(TAG, "[EXAM] refreshExam: failed to decrypt submission from ${submission.submitterAddress}; skipping uuid=$uuid")
          } else {
            database.insertOrReplaceSubmission(
              ExamSubmissionModel(
                uuid,
                submission.submitterAddress,
                decodedSubmission,
                submission.submitTimestamp
              )
            )
          }
        }
      }
      // Reread so the caller receives the merged row rather than the pre-fetch copy.
      return database.getExam(uuid)
    } catch (e: IOException) {
      Log.e(TAG, "[EXAM] refreshExam: network/IO error fetching exam info, keeping local copy uuid=$uuid", e)
      ExceptionHandlerUtil.captureException(e)
      // On an IO error the copy read before the request is returned.
      return localExam
    }
  }

  /**
   * Refreshes this address's exams that fall in the last week via updateExams, then notifies the
   * thread's listeners on the main thread. Nothing happens when no exams match, and an IOException
   * from the refresh is only logged.
   */
  @JvmStatic
  fun updateExamMessagesInConversation(
    context: Context,
    threadId: Long,
    address: String
  ) {
    try {
      val examDatabase = DatabaseFactory.getExamDatabase(context)
      // one week in milliseconds
      val oneWeekAgo = DateUtils.getServerTimestamp(context) - 604800000L
      val examList = examDatabase.getExamForSpecificTimeRange(oneWeekAgo, address)

      if (examList.isNotEmpty()) {
        Log.i(TAG, "[EXAM] updateExamMessagesInConversation: refreshing ${examList.size} exam(s) for threadId=$threadId")
        updateExams(context, examList)
        // Listeners are notified only after updateExams has finished writing, and on the main
        // thread.
        Util.runOnMain {
          DatabaseFactory.getThreadDatabase(context).notifyConversationListeners(threadId)
        }
      }
    } catch (e: IOException) {
      Log.w(TAG, "[EXAM] updateExamMessagesInConversation: error refreshing exams for threadId=$threadId", e)
    }
  }

  /**
   * Batch form of refreshExam: one request carries the local version of every given exam, and each
   * returned entry is merged with the same decryption fallback. The returned list is the input
   * list, not the updated rows, so callers must reread the database to see the merged data.
   */
  @Throws(IOException::class)
  @JvmStatic
  fun updateExams(context: Context, examModels: List<ExamModel>): List<ExamModel> {
    val examDatabase = DatabaseFactory.getExamDatabase(context)

    // creating a map where the key is the id, and the value is the ExamModel object
    val localExamModelMap = examModels.associateBy { it.uuid }
    // associateBy keeps the last model for a duplicated uuid, so each uuid is requested once.
    val map = localExamModelMap.mapValues { it.value.version }
    val examInfoResponse = AccountManagerFactory
      .createManager(context)
      .getExamInfo(ExamInfoRequestDTO(map))

    Log.i(TAG, "[EXAM] updateExams: requested=${examModels.size} updated=${examInfoResponse.examInfoDTOList?.size ?: 0} missing=${examInfoResponse.missingExams?.size ?: 0} upToDate=${examInfoResponse.upToDateExams?.size ?: 0}")
    // Only entries in examInfoDTOList are written; missingExams and upToDateExams are used only
    // for the counts in the log line above.
    examInfoResponse.examInfoDTOList?.forEach { examInfoDTO ->
      val localExam = examModels.firstOrNull { it.uuid == examInfoDTO.uuid }

      // If the local exam does not exist, skip the processing
      if (localExam == null) return@forEach
      val decodedContent = examInfoDTO.content?.let { decode(context, it, localExam.isChannel, localExam.address) }
      var version = examInfoDTO.historyCount
      // Same rule as refreshExam: a non-empty ciphertext that decrypts to "" writes null content
      // and keeps the local version, so it is requested again next time.
      val content = if (decodedContent != null && decodedContent.isEmpty() && !examInfoDTO.content.isNullOrEmpty()) {
        // The ciphertext could not be decrypted (likely a missing group key), so keep the existing content and version.
        Log.w(TAG, "[EXAM] updateExams: failed to decrypt content (missing group key?); keeping existing content and version uuid=${examInfoDTO.uuid}")
        version = localExam.version
        null
      } else {
        decodedContent
      }
      examDatabase.updateContentStatusVersion(examInfoDTO.uuid, content, examInfoDTO.status, version)
      // Submissions are filtered as in refreshExam, skipping only those whose non-empty content
      // failed to decrypt.
      examInfoDTO.submissions?.forEach { submission ->
        val decodedSubmission = decode(context, submission.content, localExam.isChannel, localExam.address)
        if (decodedSubmission.isEmpty() && !submission.content.isNullOrEmpty()) {
          Log.w(TAG, "[EXAM] updateExams: failed to decrypt submission from ${submission.submitterAddress}; skipping uuid=${examInfoDTO.uuid}")
        } else {
          examDatabase.insertOrReplaceSubmission(
            ExamSubmissionModel(
              examInfoDTO.uuid,
              submission.submitterAddress,
              decodedSubmission,
              submission.submitTimestamp
            )
          )
        }
      }
    }
    return examModels
  }
}
