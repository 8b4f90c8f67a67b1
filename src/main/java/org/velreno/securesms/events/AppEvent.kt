/*
 * Defines a closed set of app-wide events, from data-free singleton signals to data carriers.
 * LiveLocationEvent keeps its Place private and exposes only the coordinates and live-location
 * state through computed getters.
 */
package org.velreno.securesms.events

import com.google.android.gms.maps.model.LatLng
import org.velreno.securesms.components.location.Place
import org.velreno.securesms.recipients.Recipient

sealed class AppEvent {

    object ReminderUpdate : AppEvent()

    object LicenseWarningPending : AppEvent()

    data class LiveLocationEvent(
        val recipient: Recipient,
        val threadId: Long,
        private val place: Place
    ) : AppEvent() {

        val latLong: LatLng
            get() {
                return place.latLong
            }

        val lastReceivedTimestamp: Long
            get() {
                // Yields -1 when the place carries no live location data.
                return place.liveLocation?.lastReceiveTimestamp ?: -1
            }
        val isStopped: Boolean
            get() {
                // A place without live location data counts as not stopped.
                return place.liveLocation?.stop ?: false
            }
    }

    data class HtmlBackupEvent(val status: Int,
                          val totalChatsCount: Int,
                          val exportedChatsCount: Int,
                          val totalMessagesCount: Int,
                          val exportedMessagesCount: Int,
                          val chatsName: String?
    ) : AppEvent()

    data class SocketConnectingEvent(val isConnected: Boolean) : AppEvent()
}
