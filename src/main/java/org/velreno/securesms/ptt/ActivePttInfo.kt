/*
 * The PTT channel this device is connected to, as the quick actions show it; none when no room is
 * joined.
 */
package org.velreno.securesms.ptt

data class ActivePttInfo(
    val channelId: String
)

fun toActivePttInfo(roomId: String?): ActivePttInfo? =
    if (roomId.isNullOrEmpty()) null else ActivePttInfo(roomId)
