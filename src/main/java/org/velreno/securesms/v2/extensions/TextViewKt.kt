/*
 * Data-binding adapters that fill TextViews, plus one plain View, for the conversation list,
 * search results, call log, media overview, reactions and broadcast screens. Each top-level
 * function is tied to an XML attribute by @BindingAdapter, so generated binding code calls it
 * whenever the bound expression changes; the functions share no state and need no call order. The
 * date adapters follow one path: choose the locale, run the stored timestamp through DateUtils'
 * server-difference adjustment, then format a brief string. The call-log adapters treat a call as
 * missed when its direction is INCOMING and callStartedAt is null. JvmName fixes the Java facade
 * class name at TextViewKt instead of the name derived from the file name.
 */
@file:JvmName("TextViewKt")

package org.velreno.securesms.v2.extensions

import android.graphics.Color
import android.graphics.Typeface
import android.graphics.drawable.Drawable
import android.os.Build
import android.text.Spannable
import android.text.SpannableString
import android.text.style.ImageSpan
import android.view.View
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.core.graphics.ColorUtils
import androidx.core.graphics.drawable.toBitmap
import androidx.databinding.BindingAdapter

import java.util.Date

import org.json.JSONObject
import org.msb.vatan.R
import org.prisanex.call.CallDirection
import org.velreno.securesms.recipients.Recipient
import org.velreno.securesms.util.ExceptionHandlerUtil
import org.velreno.securesms.util.SpanUtil
import org.velreno.securesms.util.toLocalizedString
import org.velreno.securesms.util.views.show
import org.velreno.securesms.v2.reactions.ReactionModel
import org.velreno.securesms.v2.scenes.call_log.data.CallLogListModel
import org.velreno.securesms.v2.scenes.conversation_list.data.ConversationListModel
import org.velreno.securesms.v2.scenes.media_overview.MediaOverviewModel
import org.velreno.securesms.v2.scenes.search.MessageResultModel

/**
 * Takes over the bound android:drawableEnd attribute: instead of drawing the drawable at the end,
 * it puts an image of it in place of the first '%' in the current text. A null drawable leaves the
 * view untouched.
 */
@BindingAdapter("android:drawableEnd")
fun addImageToText(view: TextView, drawable: Drawable?) {
    drawable?.let {
        // Only the first '%' is used; with no '%' the text stays as it is and the drawable is not
        // shown anywhere.
        val indexOfPercentSign = view.text.indexOf('%')
        if (indexOfPercentSign != -1) {
            val spannable = SpannableString(view.text)
            // toBitmap draws the drawable into a bitmap at its intrinsic size, and ALIGN_BASELINE
            // lines up the image's bottom with the text baseline.
            val imageSpan = ImageSpan(view.context, drawable.toBitmap(), ImageSpan.ALIGN_BASELINE)
            // For text "50%", the '%' sits at index 2, so the span covers [2, 3) and the image
            // replaces exactly that one character.
            spannable.setSpan(
                imageSpan,
                indexOfPercentSign,
                indexOfPercentSign + 1,
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
            )
            view.text = spannable // Update the TextView's text
        }
    }
}

/**
 * Shows the conversation's relative date, coloured and bold while it has unread messages. A null
 * model leaves the view unchanged.
 */
@BindingAdapter("dateInConversationList")
fun setDateInConversationList(view: TextView, model: ConversationListModel?) {
    model?.let {
            val date = org.velreno.securesms.util.DateUtils.getCalculatedServerTimestampWithServerDiff(
                view.context,
                it.date
            )
            // Configuration.locales exists only from API 24 (N); older devices fall back to the
            // single deprecated locale field.
            val locale =
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) view.context.resources.configuration.locales[0] else view.context.resources.configuration.locale

            val timeSpan = org.velreno.securesms.util.DateUtils.getBriefRelativeTimeSpanString(
                view.context,
                locale,
                date
            )
            // Highlighting needs unreadCount other than zero and isOutgoingWithoutCalls false. The
            // typeface choice below tests the same condition, so change both together.
            view.text =
                if (it.unreadCount != 0 && !it.isOutgoingWithoutCalls)
                    SpanUtil.color(
                        ContextCompat.getColor(
                            view.context,
                            R.color.textsecure_primary_dark
                        ), timeSpan
                    )
                else
                    timeSpan

            // The typeface is set in both branches, so a bold style from an earlier bind is always
            // overwritten.
            val typeface = if (it.unreadCount != 0 && !it.isOutgoingWithoutCalls)
                Typeface.create("sans-serif", Typeface.BOLD)
            else
                Typeface.create("sans-serif-light", Typeface.NORMAL)

            view.typeface = typeface
    }
}

/**
 * Same date formatting as the conversation list, but search results are never highlighted and
 * always use the light typeface.
 */
@BindingAdapter("dateInSearchListMessage")
fun setDateInSearchListMessage(view: TextView, model: MessageResultModel?) {
    model?.let {
            val date = org.velreno.securesms.util.DateUtils.getCalculatedServerTimestampWithServerDiff(
                view.context,
                it.receivedTimestampMs
            )
            val locale =
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) view.context.resources.configuration.locales[0] else view.context.resources.configuration.locale

            val timeSpan = org.velreno.securesms.util.DateUtils.getBriefRelativeTimeSpanString(
                view.context,
                locale,
                date
            )
            view.text = timeSpan
            view.typeface = Typeface.create("sans-serif-light", Typeface.NORMAL)
    }
}

/**
 * A timestamp of 0 or less skips the server adjustment and goes raw to getBriefCallTimeSpanString;
 * for example, 0 is formatted as is.
 */
@BindingAdapter("dateInCallLogList")
fun setDateInCallLogList(view: TextView, timestamp: Long) {
    val locale =
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) view.context.resources.configuration.locales[0] else view.context.resources.configuration.locale

    val date = if (timestamp > 0) org.velreno.securesms.util.DateUtils.getCalculatedServerTimestampWithServerDiff(
        view.context,
        timestamp
    ) else timestamp

    val timeSpan = org.velreno.securesms.util.DateUtils.getBriefCallTimeSpanString(
        view.context,
        locale,
        date
    )

    view.text = timeSpan
}

@BindingAdapter("callerTextColorInCallLogList")
fun setCallerTextColorInCallLogList(view: TextView, model: CallLogListModel?) {

    val colorResNight: Int = R.color.conversation_list_item_text_night
    val colorResDay = R.color.conversation_list_item_text_day
    // The theme colour is chosen before the null check, but a null model still leaves the text
    // colour unchanged.
    val colorRes = if(org.velreno.securesms.util.ThemeUtil.isDarkTheme(view.context)) colorResNight else colorResDay
    model?.let {
        // Missed calls (incoming, never started) are red; every other call uses the day or night
        // list text colour.
        if (model.callDirection == CallDirection.INCOMING && model.callStartedAt == null){
            view.setTextColor(ContextCompat.getColor(view.context, R.color.red))
        }
        else {
            view.setTextColor(ContextCompat.getColor(view.context, colorRes))
        }
    }
}

@BindingAdapter("selectedBackgroundInCallLogList")
fun setSelectedBackgroundInCallLogList(view: View, isSelected: Boolean)  {
    if (isSelected)
        // An alpha of 51 out of 255 gives about 20% opacity of the primary dark colour, so
        // selected rows get a light tint.
        view.setBackgroundColor(ColorUtils.setAlphaComponent(ContextCompat.getColor(view.context, R.color.textsecure_primary_dark), 51))
    else
        view.setBackgroundColor(Color.TRANSPARENT)
}

@BindingAdapter("callerTitleInCallLogList")
fun setCallerTitleInCallLogList(view: TextView, model: CallLogListModel?) {
    // A title is looked up only for one-to-one calls: groupId is null or empty and groupRecipients
    // is null. A null model also passes this test but then has no recipient, so the result is
    // null.
    val title: String? = if (
        model?.groupId.isNullOrEmpty() && model?.groupRecipients == null
    ) {
        model?.recipient?.let { recipient ->
            try {
                // userLdapInfo is parsed as a JSON object. optString returns "" when "title" is
                // missing, and takeIf then drops it. Malformed JSON throws, is reported, and
                // counts as no title.
                recipient.userLdapInfo?.let { JSONObject(it).optString("title") }
                    ?.takeIf { it.isNotBlank() } // skip blank values
            } catch (e: Exception) {
                ExceptionHandlerUtil.captureException(e)
                null
            }
        }
    } else {
        null
    }

    // GONE rather than INVISIBLE, so the row collapses when there is no title.
    if (!title.isNullOrEmpty()) {
        view.visibility = View.VISIBLE
        view.text = title
    } else {
        view.visibility = View.GONE
    }
}

@BindingAdapter("ldapInfoInCallLogDetail")
fun setLdapInfoInCallLogDetail(view: TextView, model: CallLogListModel?) {
    // Group calls get a multi-line summary. Other calls show the recipient description only when
    // it is non-empty; otherwise visibility and text are left as they were.
    if (model?.groupRecipients != null) {
        view.show()

        // --- Date & Time ---
        val locale =
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)
                view.context.resources.configuration.locales[0]
            else
                view.context.resources.configuration.locale

        val date = if (model.callCreatedAt > 0) {
            org.velreno.securesms.util.DateUtils.getCalculatedServerTimestampWithServerDiff(view.context, model.callCreatedAt)
        } else {
            model.callCreatedAt
        }

        val timeSpan = org.velreno.securesms.util.DateUtils.getBriefCallTimeSpanString(view.context, locale, date)
        val durationRaw = model.callDuration
        // A zero duration is shown as a placeholder: "00:00" becomes "--:--", while "03:15" stays
        // "03:15".
        val dur = if (durationRaw == "00:00") "--:--" else durationRaw

        // Text shape: "<time>\n<duration>", and for incoming calls optionally "\n\n<invited-by
        // line>".
        val contentBuilder = StringBuilder()
        contentBuilder.append(timeSpan)
            .append("\n")
            .append(dur)

        // --- Incoming with recipient ---
        if (model.callDirection == org.prisanex.call.CallDirection.INCOMING && model.recipient != null) {
            // groupRecipients is already known non-null here, so the choice depends only on
            // groupId. A non-empty groupId takes the first group recipient; an empty list gives
            // null and no invited-by line.
            val invitedRecipient: org.velreno.securesms.recipients.Recipient? =
                if (!model.groupId.isNullOrEmpty() && model.groupRecipients != null) {
                    model.groupRecipients?.firstOrNull()
                } else {
                    model.recipient
                }

            // Only an empty string is skipped; a blank string still adds the invited-by line.
            invitedRecipient?.toShortAndProfileString()?.let { invitedText ->
                if (invitedText.isNotEmpty()) {
                    contentBuilder.append("\n\n")
                    contentBuilder.append(
                        view.context.getString(
                            org.msb.vatan.R.string.Call_log_detail_fragment__invited_by,
                            invitedText
                        )
                    )
                }
            }
        }

        view.text = contentBuilder.toString()
    } else {
        val description = model?.recipient?.recipientDescription

        if (!description.isNullOrEmpty()) {
            view.show()
            view.text = description
        }
    }
}


/**
 * Same rules as the call log list date: only positive timestamps are server-adjusted before
 * formatting.
 */
@BindingAdapter("dateInCallLogDetailList")
fun setDateInCallLogDetailList(view: TextView, timestamp: Long) {
    val locale =
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) view.context.resources.configuration.locales[0] else view.context.resources.configuration.locale

    val date = if (timestamp > 0) org.velreno.securesms.util.DateUtils.getCalculatedServerTimestampWithServerDiff(
        view.context,
        timestamp
    ) else timestamp

    val timeSpan = org.velreno.securesms.util.DateUtils.getBriefCallTimeSpanString(
        view.context,
        locale,
        date
    )

    view.text = timeSpan
}

/**
 * The model is non-null here. A zero duration "00:00" shows as "--:--" and any other value is
 * shown unchanged.
 */
@BindingAdapter("callDurationInCallLogDetailListItem")
fun setCallDurationInCallLogDetailListItem(view: TextView, callLogListModel: CallLogListModel) {
    val dur = if(callLogListModel.callDuration == "00:00") "--:--" else callLogListModel.callDuration
    view.text = dur
}

@BindingAdapter("callEndReasonInCallLogDetailListItem")
fun setCallEndReasonInCallLogDetailListItem(view: TextView, callLogListModel: CallLogListModel) {
    // With no end reason nothing is set, so the view keeps whatever text it had before.
    if(callLogListModel.callEndReason != null) {
        var reason = callLogListModel.callEndReason?.toLocalizedString(view.context)
        // The localized reason is shown after the circled-i character (U+24D8) and a space.
        view.text = "\u24d8 " + reason
    }
}

@BindingAdapter("nameInMediaOverviewAudio")
fun setNameInMediaOverviewAudio(view: TextView, model: MediaOverviewModel) {
    // Outgoing media shows the "sent by you" string. Otherwise a non-blank displayName wins; if it
    // is blank, the name comes from the Recipient at model.address. That address must then be
    // non-null, or the !! throws.
    view.text =
        if (model.outgoing)
            view.context.getString(R.string.media_overview_activity_sent_by_you)
        else if (model.displayName.isNullOrBlank())
            org.velreno.securesms.recipients.Recipient.from(
                view.context,
                model.address!!,
                false
            ).toShortString()
        else
            model.displayName
}

@BindingAdapter("dateInMediaOverviewAudio")
fun setDateInMediaOverviewAudio(view: TextView, model: MediaOverviewModel) {
    val attachment = model.attachment
    // With no attachment, both duration and size become "", giving text such as " · Yesterday
    // 10:15 · ".
    val time = if (attachment != null) {
        org.velreno.securesms.util.Util.getPrettyTime(attachment.duration.toLong())
    } else {
        null
    } ?: ""
    val size = if (attachment != null) {
        org.velreno.securesms.util.Util.getPrettyFileSize(attachment.size)
    } else {
        null
    } ?: ""
    // getTimeFormat follows the device's 12- or 24-hour setting. It formats the server-adjusted
    // date, shown after model.relativeDate.
    val timeFormat = android.text.format.DateFormat.getTimeFormat(view.context)
    val date = Date(
        org.velreno.securesms.util.DateUtils.getCalculatedServerTimestampWithServerDiff(
            view.context,
            model.date
        )
    )
    val timeSpan = timeFormat.format(date)
    view.text = "$time \u00B7 ${model.relativeDate} $timeSpan \u00B7 $size"
}

@BindingAdapter("fileSizeInMediaOverviewDocument")
fun setFileSizeInMediaOverviewDocument(view: TextView, model: MediaOverviewModel) {
    val attachment = model.attachment
    val fileSize = if (attachment != null) {
        org.velreno.securesms.util.Util.getPrettyFileSize(attachment.size)
    } else {
        null
    }
    // With no attachment the text is set to null, which TextView shows as empty.
    view.text = fileSize

}

@BindingAdapter("fileTypeInMediaOverviewDocument")
fun setFileTypeInMediaOverviewDocument(view: TextView, model: MediaOverviewModel) {
    val attachment = model.attachment
    // getFileType receives a null file name when there is no attachment.
    view.text = getFileType(attachment?.fileName)
}

@BindingAdapter("callTypeTextOrCallerName")
fun setCallTypeTextOrCallerNameInCallLogDetail(view: TextView, model: CallLogListModel?) {
    // Group calls, where groupRecipients or groupName is set, show a direction icon and a verb.
    // Other calls show the recipient name, or "" when there is none, and keep any compound
    // drawable set earlier.
    val text: String? = when {
        model?.groupRecipients != null || model?.groupName != null -> {
            model?.let {
                // Icon rule: missed is the red missed icon, any direction other than INCOMING is
                // the "made" icon, and an answered incoming call is the "received" icon.
                val drawable =
                    if (it.callDirection == CallDirection.INCOMING && it.callStartedAt == null)
                        R.drawable.ic_call_missed_red_24dp
                    else if (it.callDirection == CallDirection.OUTGOING || it.callDirection != CallDirection.INCOMING)
                        R.drawable.ic_call_made_green_24dp
                    else
                        R.drawable.ic_call_received_green_24dp
                view.setCompoundDrawablesWithIntrinsicBounds(drawable, 0, 0, 0)
                // Missed gives "missed call", OUTGOING gives "called", answered INCOMING gives
                // "called you", and any other direction falls back to "called".
                if (it.callDirection == CallDirection.INCOMING && it.callStartedAt == null)
                    view.context.getString(R.string.ThreadRecord_missed_call)
                else if (it.callDirection == CallDirection.OUTGOING)
                    view.context.getString(R.string.ThreadRecord_called)
                else if (it.callDirection == CallDirection.INCOMING)
                    view.context.getString(R.string.ThreadRecord_called_you)
                else
                    view.context.getString(R.string.ThreadRecord_called)
            }
        }

        else -> {
            model?.recipient?.toShortAndProfileString() ?: ""
        }
    }
    view.text = text
}

@BindingAdapter("callTypeTextInCallLogDetailList")
fun setCallTypeTextInCallLogDetailList(view: TextView, model: CallLogListModel?) {
    // If the direction matches no branch, the text is left unchanged. A missed incoming call is
    // checked before the general incoming case.
    model?.let {
        if (it.callDirection == CallDirection.INCOMING && model.callStartedAt == null)
            view.text = view.context.getString(R.string.ThreadRecord_missed_call)
        else if (it.callDirection == CallDirection.INCOMING)
            view.text = view.context.getString(R.string.ThreadRecord_called_you)
        else if (it.callDirection == CallDirection.OUTGOING)
            view.text = view.context.getString(R.string.ThreadRecord_called)
    }
}

@BindingAdapter("joinCallTime")
fun setJoinCallTime(view: TextView, joinCallTimeText: String?) {
    // A null value leaves the previous text in place.
    if (joinCallTimeText != null) {
        try {
            view.text = "${joinCallTimeText}"
        } catch (e: Exception) {
            // ignore
        }
    }
}

@BindingAdapter("reatctionRecipientName")
fun setReactionRecipientName(view: TextView, recipient: Recipient?) {
    recipient?.let {
        // Reactions from the local user are labelled with the "you" string instead of a name,
        // matched by address against Recipient.self().
        if (it.address == Recipient.self().address) {
            view.setText(R.string.ReactionsRecipientAdapter_you)
        } else {
            view.text =
                recipient.toShortAndProfileString()
        }
    }
}

@BindingAdapter("emojiCountToReactionPill")
fun setEmojiCountToReactionPill(view: TextView, reactionPill: ReactionModel) {

    // With a display emoji, the count appears only when above 1; otherwise the view is set GONE.
    // Nothing here sets it visible again. Without a display emoji, the count goes into the "plus"
    // format string.
    if (reactionPill.displayEmoji != null) {
        if (reactionPill.count > 1) {
            view.text = reactionPill.count.toString()
        } else {
            view.visibility = View.GONE
        }
    } else {
        view.text = view.context.getString(R.string.ReactionsConversationView_plus, reactionPill.count)
    }

    // The selected text colour is applied only when the local user reacted; otherwise the current
    // colour is kept.
    if (reactionPill.userWasSender) {
        if (org.velreno.securesms.util.ThemeUtil.isDarkTheme(view.context)) {
            view.setTextColor(ContextCompat.getColor(view.context, R.color.reactions_pill_selected_text_color_dark))
        } else {
            view.setTextColor(ContextCompat.getColor(view.context, R.color.reactions_pill_selected_text_color_light))
        }
    }
}

@BindingAdapter("reactEmojiDualBlockLabel")
fun setReactEmojiDualBlockLabel(view: TextView, textRes: Int) {
    // textRes must be a valid string resource id, because setText(int) looks it up in resources.
    view.setText(textRes)
}

@BindingAdapter("titleInBroadcast")
fun setTitleInBroadcast(view: TextView, title: String?) {
    // Null or empty titles show the "unnamed list" string instead.
    if (title.isNullOrEmpty()) {
        view.text = view.context.getString(R.string.Broadcast_unnamed_list)
    } else {
        view.text = title
    }
}
