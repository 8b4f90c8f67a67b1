package org.prisanex.call.network.model

/**
 * What the server answers for each participant of a new call.
 */
enum class ParticipantStatus(val statusCode: Int) {
    AVAILABLE(0),
    BUSY(1),
    SUSPENDED(2),
    UNREGISTERED(3)
}
