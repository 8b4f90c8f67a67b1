// Stand-ins for the service library's bot transfer objects: a skill request, the bot's answer
// (description, tags, an optional attachment) and a message pushed by the master bot.
package org.whispersystems.signalservice.internal.push

class BotDTO(
  var botNumber: String = "",
  var name: String = "",
  var lastname: String = "",
  var threadId: Long = 0,
  var isSecure: Boolean = false,
  var description: String? = null
)

class BotTag(var tag: String? = null, var description: String? = null)

class BotSkillResponse(
  var description: String? = null,
  var tags: List<BotTag>? = null,
  var attachmentId: Long = -1,
  var contentType: String? = null,
  var attachmentSize: Long = 0,
  var attachmentName: String? = null
)

class BotInfo(var number: String? = null, var name: String? = null) {
  enum class BotMessageType { MESSAGE, ATTACHMENT, UNKNOWN }
}

class BotMessage(
  var uuid: String? = null,
  var botName: String? = null,
  var avatar: String? = null,
  @get:JvmName("getIsSilent")
  var isSilent: Boolean = false,
  var message: String? = null,
  var messageType: Int = 0,
  var attachmentId: Long = -1,
  var contentType: String? = null,
  var attachmentSize: Long = 0,
  var attachmentName: String? = null
)
