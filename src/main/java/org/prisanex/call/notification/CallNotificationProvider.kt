package org.prisanex.call.notification

/**
 * The app's call notifications: the ongoing call's notification and missed calls.
 */
interface CallNotificationProvider {

    /** Shows or updates the ongoing call's notification for [caller]; type is one of the TYPE_ values. */
    fun updateCallNotification(type: Int, caller: String?)

    fun stopCallNotification()

    fun notifyMissedCall(callerNumber: String, isVideo: Boolean, isGroupCall: Boolean)

    companion object {
        const val TYPE_INCOMING_RINGING = 1
        const val TYPE_OUTGOING_RINGING = 2
        const val TYPE_ESTABLISHED = 3
        const val TYPE_CONNECTING = 4
    }
}
