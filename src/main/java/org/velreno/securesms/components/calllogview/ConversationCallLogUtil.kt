/*
 * Turns a call record into a display model for a call log row. The record is sorted into one of
 * four call types by its direction and missed flag. Each type picks a title, description and icon;
 * answered calls show their duration, while missed calls show a prompt string instead.
 * `formatDuration` expresses the duration in its largest whole unit.
 */
package org.velreno.securesms.components.calllogview

import android.content.Context
import androidx.annotation.DrawableRes
import java.util.concurrent.TimeUnit
import org.msb.vatan.R
import org.velreno.securesms.database.model.SmsMessageRecord
import org.velreno.securesms.util.ResourceUtil

class ConversationCallLogUtil {
    fun getModelForRecord(messageRecord: SmsMessageRecord, context: Context): ConversationCallLogModel {
        // Direction is checked first, then the missed flag, giving four combinations.
        val callType: CallType = if (messageRecord.isOutgoing) {
            if (messageRecord.isMissedCall) {
                CallType.MISSED_OUTGOING
            } else {
                CallType.OUTGOING
            }
        } else {
            if (messageRecord.isMissedCall) {
                CallType.MISSED_INCOMING
            } else {
                CallType.INCOMING
            }
        }

        // This is assigned in every branch of the exhaustive `when`, so it is set before the
        // constructor call.
        var callTypeName: String
        var desc: String? = null
        @DrawableRes val callTypeIcon: Int =
            when (callType) {
                CallType.OUTGOING -> {
                    callTypeName = ResourceUtil.getResources(context).getString(if (messageRecord.isVideoCall) R.string.MessageRecord_video_call else R.string.MessageRecord_audio_call)
                    // `callDuration` is treated as seconds and converted to milliseconds. For
                    // example, 125 s becomes 125000 ms, which formats as 2 minutes.
                    desc = formatDuration(TimeUnit.SECONDS.toMillis(messageRecord.callDuration), context)
                    if (messageRecord.isVideoCall) R.drawable.ic_video_call_outgoing else R.drawable.ic_call_outgoing
                }

                CallType.INCOMING -> {
                    callTypeName = ResourceUtil.getResources(context).getString(if (messageRecord.isVideoCall) R.string.MessageRecord_video_call else R.string.MessageRecord_audio_call)
                    desc = formatDuration(TimeUnit.SECONDS.toMillis(messageRecord.callDuration), context)
                    if (messageRecord.isVideoCall) R.drawable.ic_video_call_incoming else R.drawable.ic_call_incoming
                }

                // A missed outgoing call keeps the plain call title and outgoing icon; only the
                // description changes, to the no-answer text.
                CallType.MISSED_OUTGOING -> {
                    callTypeName = ResourceUtil.getResources(context).getString(if (messageRecord.isVideoCall) R.string.MessageRecord_video_call else R.string.MessageRecord_audio_call)
                    desc = ResourceUtil.getResources(context).getString(R.string.MessageRecord_no_answer)
                    if (messageRecord.isVideoCall) R.drawable.ic_video_call_outgoing else R.drawable.ic_call_outgoing
                }

                CallType.MISSED_INCOMING -> {
                    // A missed incoming call is the only case with its own title strings and
                    // missed icon, and it prompts a call back.
                    callTypeName = ResourceUtil.getResources(context).getString(if (messageRecord.isVideoCall) R.string.MessageRecord_missed_video_call_date else R.string.MessageRecord_missed_audio_call_date)
                    desc = ResourceUtil.getResources(context).getString(R.string.MessageRecord_tap_to_call_back)
                    if (messageRecord.isVideoCall) R.drawable.ic_video_call_missed else R.drawable.ic_call_missed
                }
            }
        // The row's date is the record's sent time.
        return ConversationCallLogModel(callTypeName, callTypeIcon, messageRecord.dateSent, desc)
    }

    /**
     * Picks hours, minutes or seconds, truncating each division toward zero, so leftover smaller
     * units are dropped.
     */
    fun formatDuration(millis: Long, context: Context): String {
        // The Int product 3600000 is compared against the Long `millis`, so any hour or longer
        // takes this branch.
        if (millis >= 1000 * 60 * 60) {
            val hours = (millis / (1000 * 60 * 60)).toInt()
            // The minute count is the remainder within the hour. For example, 5400000 ms gives 1
            // hour and 30 minutes, while 3600000 ms gives 0 minutes and uses the hour-only string.
            val minutes = ((millis % (1000 * 60 * 60)) / (1000 * 60)).toInt()

            return if (minutes == 0) {
                ResourceUtil.getResources(context).getString(R.string.DateUtils_hour_abbr, hours)
            } else {
                ResourceUtil.getResources(context).getString(R.string.DateUtils_hour_and_minute_abbr, hours, minutes)
            }
        } else if (millis >= 1000 * 60) {
            // The seconds are dropped, so 119999 ms shows as 1 minute.
            val minutes = (millis / (1000 * 60)).toInt()
            return ResourceUtil.getResources(context).getString(R.string.DateUtils_minute_abbr, minutes)
        } else {
            // Anything under a minute shows in whole seconds, so 999 ms shows as 0 seconds.
            val seconds = (millis / 1000).toInt()
            return ResourceUtil.getResources(context).getString(R.string.DateUtils_second_abbr, seconds)
        }
    }
}
