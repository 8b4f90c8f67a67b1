// Stand-ins for the service library's poll (and task) transfer objects.
package org.whispersystems.signalservice.internal.push

class PollOptionDetailDTO(var address: String = "", var actionTimestamp: Long = 0)

class PollOperationDTO(
  var uuid: String = "",
  var groupId: String = "",
  var question: String = "",
  var options: List<String> = emptyList(),
  var optionDetails: List<List<PollOptionDetailDTO>> = emptyList(),
  var isMultipleSelect: Boolean = false,
  var timestamp: Long = 0,
  var contentType: Int = 0,
  var historyCount: Int = 0,
  var isChannel: Boolean = false,
  var isTask: Boolean = false,
  var assignedAddresses: List<String>? = null,
  var dueDate: String? = null,
  var description: String? = null,
  var isOnlyone: Boolean = false
)

/** A vote: option index to chosen or not. */
class PollVoteDTO(var uuid: String = "", var votes: HashMap<Int, Boolean> = HashMap())

/** Local history count per poll uuid; the server answers only what changed since. */
class PollInfoRequestDTO(var polls: Map<String, Int> = emptyMap())

class PollInfoDTO(
  var uuid: String = "",
  var historyCount: Int = 0,
  var optionsDetails: List<List<PollOptionDetailDTO>> = emptyList()
)

class PollInfoResponseDTO(
  var pollInfoDTOList: List<PollInfoDTO> = emptyList(),
  var upToDatePolls: List<String> = emptyList()
)
