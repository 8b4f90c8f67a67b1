// Stand-ins for the service library's exam transfer objects.
package org.whispersystems.signalservice.internal.push

data class ExamOperationDTO(
  var uuid: String = "",
  var groupIdOrHexEncodedRecipientId: String? = null,
  var isChannel: Boolean = false,
  var content: String? = null,
  var dueDate: Long? = null,
  var timestamp: Long = 0,
  var contentType: Int = 0,
  var status: Int = 0,
  var historyCount: Int = 0
) {
  /** The reduced group or channel id the exam belongs to. */
  val groupId: String
    get() = groupIdOrHexEncodedRecipientId ?: ""
}

data class ExamSubmitDTO(
  var uuid: String = "",
  var content: String? = null,
  var timestamp: Long = 0
)

/** Local version per exam uuid; the server answers only what changed since. */
class ExamInfoRequestDTO(var exams: Map<String, Int> = emptyMap())

class ExamSubmissionDTO(
  var submitterAddress: String = "",
  var content: String? = null,
  var submitTimestamp: Long = 0
)

class ExamInfoDTO(
  var uuid: String = "",
  var content: String? = null,
  var status: Int = 0,
  var historyCount: Int = 0,
  var submissions: List<ExamSubmissionDTO>? = null
)

class ExamInfoResponseDTO(
  var examInfoDTOList: List<ExamInfoDTO>? = null,
  var missingExams: List<String>? = null,
  var upToDateExams: List<String>? = null
)
