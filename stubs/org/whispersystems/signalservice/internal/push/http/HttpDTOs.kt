// Stand-ins for the service library's HTTP transfer objects: broadcast lists, profile about,
// status colours and system-message approvals.
package org.whispersystems.signalservice.internal.push.http

class BroadcastListDto(
  var uuid: String = "",
  var title: String? = null,
  var recipients: List<String> = emptyList(),
  var type: Int = 0
)

class ProfileAboutDTO(var about: String? = null)

class StatusColorDTO(
  var id: String? = null,
  var color: String? = null,
  var languages: Map<String, String>? = null
)

class SystemMessageApprovalRecipientDTO(
  private var name: String? = null,
  private var lastname: String? = null,
  private var title: String? = null,
  private var department: String? = null
) {
  fun getName(): String? = name
  fun getLastname(): String? = lastname
  fun getTitle(): String? = title
  fun getDepartment(): String? = department
}

class SystemMessageApprovalResponseDTO(
  var id: String? = null,
  var title: String? = null,
  var message: String? = null,
  var createdAt: Long? = null,
  var sender: String? = null,
  var approver: String? = null,
  var recipientType: Int? = null,
  var recipientName: String? = null,
  var recipients: List<SystemMessageApprovalRecipientDTO>? = null,
  var status: Int? = null
)
