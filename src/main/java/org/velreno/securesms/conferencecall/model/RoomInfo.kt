/*
 * The room a device joined: its id (for a PTT channel, the channel id), the call server address
 * and the token it joined with.
 */
package org.velreno.securesms.conferencecall.model

data class RoomInfo(
    val roomId: String,
    val url: String,
    val token: String
)
