/*
 * Hands the given channel id unchanged to PTTCurrentRoom.connectToChannel.
 */
package org.velreno.securesms.ptt.presentation.call

fun rejoinChannel(channelId: String) {
    PTTCurrentRoom.connectToChannel(channelId)
}
