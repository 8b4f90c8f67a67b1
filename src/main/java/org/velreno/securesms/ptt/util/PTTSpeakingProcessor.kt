/*
 * Handles a "speaking" message of a PTT channel: who speaks is kept in PTTSpeakingTimerCache, and
 * when someone starts in a channel whose room this device is not in, a notification tells the
 * user (unless the channel is muted, or it told them a short while ago).
 */
package org.velreno.securesms.ptt.util

import android.content.Context
import org.msb.vatan.R
import org.velreno.securesms.IncomingMessageComponets.IncomingMessage
import org.velreno.securesms.database.DatabaseFactory
import org.velreno.securesms.ptt.PTTSpeakingNotificationCache
import org.velreno.securesms.ptt.PTTSpeakingTimerCache
import org.velreno.securesms.ptt.model.PTTSpeakingDTO
import org.velreno.securesms.ptt.presentation.call.PTTCurrentRoom
import org.velreno.securesms.util.JsonUtils
import org.whispersystems.signalservice.internal.util.Base64

object PTTSpeakingProcessor {

    fun processMessage(context: Context, incomingMessage: IncomingMessage) {
        val body = incomingMessage.dataMessage.get().pttMessage.get().message.body.get()
        val dto = JsonUtils.fromJson(Base64.decode(body), PTTSpeakingDTO::class.java)
        val channelId = dto.channelId ?: return
        val channel = DatabaseFactory.getPttChannelTable(context).getPTTChannel(channelId) ?: return
        if (incomingMessage.source.isLocalNumber(context)) return

        val started = PTTSpeakingTimerCache.getInstance().processSpeakingMessage(channelId, dto, incomingMessage) && dto.speaking
        val notifications = PTTSpeakingNotificationCache.getInstance()
        if (started && channel.isMuted != true && !PTTCurrentRoom.isThisChannelConnected(channelId) && notifications.shouldShowNotification(channelId)) {
            PTTChannelAddedNotifier.show(context, channelId,
                context.getString(R.string.PTT__channel_speaking, incomingMessage.source.getPTTRecipientName(context), channel.title))
            notifications.updateSpeakingTime(channelId)
        }
    }
}
