package io.livekit.android.room

/** Client connect failed. Carries the HTTP statuses seen during the attempt for diagnosis. */
class SignalConnectException(
    message: String?,
    /** Websocket rejection HTTP response code, if failure was a rejection, else null. */
    val wsStatus: Int?,
    /** Validate-endpoint HTTP response code, if validation was performed, else null. */
    val validateStatus: Int?,
    cause: Throwable?,
) : Exception(message, cause) {

    /** True when the websocket was rejected while the validate endpoint answered 200. */
    val isServerRejection: Boolean
        get() = wsStatus != null && validateStatus != null && validateStatus == 200
}
