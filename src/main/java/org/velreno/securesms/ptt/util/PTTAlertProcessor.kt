/*
 * Handles an alert sent to a PTT channel: the user is told with a notification and a vibration,
 * whether or not the channel is muted.
 */
package org.velreno.securesms.ptt.util

import android.content.Context
import android.os.VibrationEffect
import org.msb.vatan.R
import org.velreno.securesms.IncomingMessageComponets.IncomingMessage
import org.velreno.securesms.database.DatabaseFactory
import org.velreno.securesms.ptt.model.PTTAlertDTO
import org.velreno.securesms.util.JsonUtils
import org.velreno.securesms.util.ServiceUtil
import org.whispersystems.signalservice.internal.util.Base64

object PTTAlertProcessor {

    /**
     * The body is Base64 of the JSON alert. The alert is dropped when it has no channel id, when
     * the channel is not in the local table, or when this account sent it.
     */
    fun processMessage(context: Context, incomingMessage: IncomingMessage) {
        val body = incomingMessage.dataMessage.get().pttMessage.get().message.body.get()
        val dto = JsonUtils.fromJson(Base64.decode(body), PTTAlertDTO::class.java)
        val channelId = dto.channelId ?: return
        val channel = DatabaseFactory.getPttChannelTable(context).getPTTChannel(channelId) ?: return
        if (incomingMessage.source.isLocalNumber(context)) return

        // The text names the sender and the channel title. It reuses the channel notification, so
        // a tap opens that channel's call screen.
        PTTChannelAddedNotifier.show(context, channelId,
            context.getString(R.string.PTT__channel_alert, incomingMessage.source.getPTTRecipientName(context), channel.title))
        // The waveform starts at once, buzzes for 400 ms, pauses for 200 ms, then buzzes for 400
        // ms; a repeat index of -1 plays it once.
        ServiceUtil.getVibrator(context).vibrate(VibrationEffect.createWaveform(longArrayOf(0, 400, 200, 400), -1))
    }
}
