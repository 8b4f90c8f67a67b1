package org.prisanex.call.network.model

/**
 * The kinds of call message: the requests a device sends and the messages the server delivers.
 */
enum class CallMessageType(val messageType: Int) {
    CREATE_REQUEST(0),
    CREATE_MESSAGE(1),
    INVITE_MESSAGE(2),
    ACCEPTED_MESSAGE(3),
    BUSY_MESSAGE(4),
    CALL_FINISHED_MESSAGE(5),
    SYNC_CALL_FINISHED_MESSAGE(6);

    companion object {
        @JvmStatic
        fun fromType(messageType: Int?): CallMessageType? = values().firstOrNull { it.messageType == messageType }
    }
}
