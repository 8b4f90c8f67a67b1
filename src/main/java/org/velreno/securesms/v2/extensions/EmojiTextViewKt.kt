/*
 * Extension and top-level functions that fill EmojiTextView instances in conversation list, call
 * log and search rows. They cover highlighted search matches, typing indicators, recipient names
 * with an optional profile label, message previews chosen from a ConversationListModel, group
 * sender prefixes, contact subtitles parsed from a JSON string, names with an about note, and
 * reaction emojis. Each function reads its arguments and writes text, spans, compound drawables or
 * visibility straight onto the view, and none keeps state between calls.
 * setRecipientNameInConversationList hands its text to setHighlightedSpan when a query is given,
 * and setSubjectInConversationList uses emphasisAdded for its italic system lines. The JvmName
 * annotation fixes the class name EmojiTextViewKt that Java callers use.
 */
@file:JvmName("EmojiTextViewKt")

package org.velreno.securesms.v2.extensions

import android.graphics.Color
import android.graphics.Typeface
import android.os.Build
import android.text.Html
import android.text.Spannable
import android.text.SpannableString
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.TextUtils
import android.text.style.ForegroundColorSpan
import android.text.style.RelativeSizeSpan
import android.text.style.StrikethroughSpan
import android.text.style.StyleSpan
import android.text.style.TypefaceSpan
import android.view.View

import androidx.core.view.ViewCompat

import java.util.Locale

import org.json.JSONObject
import org.jsoup.helper.StringUtil
import org.msb.vatan.R
import org.prisanex.call.ActiveCallRoom
import org.velreno.securesms.PdfReader.util.Constants
import org.velreno.securesms.bots.BotSkillTextUtil
import org.velreno.securesms.components.emoji.EmojiTextView
import org.velreno.securesms.database.DatabaseFactory
import org.velreno.securesms.database.model.ThreadRecord
import org.velreno.securesms.recipients.Recipient
import org.velreno.securesms.util.ExceptionHandlerUtil
import org.velreno.securesms.util.ExpirationUtil
import org.velreno.securesms.util.FormattedTextUtil
import org.velreno.securesms.util.GroupUtil
import org.velreno.securesms.util.MediaUtil
import org.velreno.securesms.util.ResUtil
import org.velreno.securesms.util.TextSecurePreferences
import org.velreno.securesms.util.spans.CenterAlignedRelativeSizeSpan
import org.velreno.securesms.util.views.show
import org.velreno.securesms.v2.scenes.conversation_list.data.ConversationListModel

/**
 * Plain-function form of setHighlightedSpan, for callers that pass the view as an argument rather
 * than calling an extension; it forwards both arguments unchanged.
 */
fun setHighlight(emojiTextView: EmojiTextView, mainText: String, query: String?) {
    emojiTextView.setHighlightedSpan(mainText, query)
}

/**
 * Bolds the words of a space-separated query where they occur in mainText. Empty mainText clears
 * the view, and a null or empty query shows the text with no spans. Newlines are turned into
 * spaces before display, so the result is always a single line of text.
 */
fun EmojiTextView.setHighlightedSpan(mainText: String, query: String?) {
    if (TextUtils.isEmpty(mainText)) {
        this.setText("")
        return
    }

    if (query.isNullOrEmpty()) {
        this.setText(mainText)
        return
    }

    // Replacing one character with one character keeps the length, and the loop searches the
    // sanitized text itself, ignoring case, so its offsets are valid on spannableMessage.
    val sanitizedMainText = mainText.replace("\n".toRegex(), " ")
    val lowerCaseMessage = sanitizedMainText.lowercase(Locale.getDefault())
    // The query is lowered with the default locale before it is split. Matching below ignores case
    // anyway, so this only affects how the words are compared, not which offsets are found.
    val lowercaseQuery = query.lowercase(Locale.getDefault())

    // query: string is split into words
    val words = lowercaseQuery.split(" ")

    // Splitting on a single space gives empty tokens for leading, trailing or doubled spaces. This
    // filter drops those tokens and any whitespace-only ones, so indexOf is never called with an
    // empty word, which would match at every position.
    val filteredWords = words.filter { it.trim().isNotEmpty() }
    val spannableMessage = SpannableString(sanitizedMainText)

    // Words are matched in query order. Each search starts where the previous match ended, so a
    // word found only before that point is not bolded. For example, with the text "hello world
    // hello" and the query "world hello", "world" is bolded at 6..11 and "hello" is then searched
    // from 11, so 12..17 is bolded and the first "hello" stays plain. A word that is not found
    // leaves the start index unchanged.
    var searchStartIndex = 0
    for (word in filteredWords) {
        // Check if searchStartIndex has exceeded message length
        if (searchStartIndex >= spannableMessage.length) {
            break
        }

        // Find the word, ignoring case, starting from searchStartIndex
        val wordIndex = sanitizedMainText.indexOf(word, searchStartIndex, ignoreCase = true)
        if (wordIndex >= 0) {
            // coerceAtMost keeps the span end within the text length before setSpan is called.
            val endSpan = (wordIndex + word.length).coerceAtMost(spannableMessage.length)
            if (endSpan >= wordIndex) {
                spannableMessage.setSpan(
                    StyleSpan(Typeface.BOLD),
                    wordIndex,
                    endSpan,
                    Spanned.SPAN_INCLUSIVE_EXCLUSIVE
                )

                // Update searchStartIndex to continue searching from the end of the current match
                searchStartIndex = endSpan
            }
        }
    }

    this.setText(spannableMessage)
}

/**
 * Builds the typing line. The text is cleared when either argument is null or the list is empty. A
 * one-to-one chat shows the generic typing string. A group shows one name, two names joined by ",
 * ", or the first name plus a count of the others.
 */
fun setTypingRecipientsInConversationList(
    emojiTextView: EmojiTextView,
    activeRecipient: Recipient?,
    typingRecipients: List<Recipient>?
) {
    if (activeRecipient == null || typingRecipients == null) {
        emojiTextView.setText("")
        return
    }
    if (typingRecipients.isNotEmpty()) {
        if (!activeRecipient.isGroupRecipient) {
            emojiTextView.setText(emojiTextView.context.getString(R.string.TypingView__typing))
        } else {
            // Only the single-typist case passes true to getUserNameForTyping; the two-typist and
            // larger cases pass false.
            if (typingRecipients.size == 1) {
                emojiTextView.setText(
                    emojiTextView.context.getString(
                        R.string.TypingView__is_typing,
                        typingRecipients.first().getUserNameForTyping(true)
                    )
                )
            } else if (typingRecipients.size == 2) {
                val userNames =
                    "${typingRecipients[0].getUserNameForTyping(false)}, ${
                        typingRecipients[1].getUserNameForTyping(
                            false
                        )
                    }"
                emojiTextView.setText(
                    emojiTextView.context.getString(
                        R.string.TypingView__are_group_typing,
                        userNames
                    )
                )
            } else if (typingRecipients.size > 2) {
                val name = typingRecipients.first().getUserNameForTyping(false)
                // The count leaves out the named first typist, so five typists give the first name
                // and "4". The count is passed as a string argument to the format resource.
                val othersCount = (typingRecipients.size - 1).toString()
                emojiTextView.setText(
                    emojiTextView.context.getString(
                        R.string.TypingView__and_more_group_typing,
                        name,
                        othersCount
                    )
                )
            }
        }
    } else {
        emojiTextView.setText("")
    }
}

/**
 * Writes a conversation row title. A null recipient returns without touching the view, so the text
 * from any earlier binding stays. Self is detected by comparing the stored local number with the
 * recipient's serialized address; in that case the note-to-self string replaces the name.
 */
fun setRecipientNameInConversationList(
    emojiTextView: EmojiTextView,
    recipient: Recipient?,
    query: String?,
    isUnread: Boolean?,
    isInCall: Boolean?
) {
    val context = emojiTextView.context

    if (recipient == null) {
        return
    }

    val isSelf =
        TextSecurePreferences.getLocalNumber(context) == recipient.address.serialize()
    val spannableStringBuilder = SpannableStringBuilder()
    val text = if (isSelf) {
        context.getString(R.string.note_to_self)
    }  else {
        // During a call, the active call room's caller name is used when one exists. Otherwise the
        // title falls back to the recipient's short string.
        if (isInCall == true) {
            ActiveCallRoom.currentState?.callerName ?: recipient.toShortString()
        } else
            recipient.toShortString()
    }
    val name = SpannableString(text)
    name.setSpan(
        StyleSpan(if (emojiTextView.typeface.isBold) Typeface.BOLD else Typeface.NORMAL),
        0,
        spannableStringBuilder.length,
        Spannable.SPAN_INCLUSIVE_EXCLUSIVE
    )

    // A group recipient that is not group V2 is struck through only when
    // GroupUtil.isGroupV2ActiveWhenGroupV1Ignore returns true for this context.
    if (GroupUtil.isGroupV2ActiveWhenGroupV1Ignore(context) && recipient.isGroupRecipient && !recipient.isGroupV2) {
        name.setSpan(StrikethroughSpan(), 0, name.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
    }

    // The extra label is added only when the recipient has no name but does have a profile name.
    // The label is drawn at 0.75 size, in a light sans-serif face, in the theme's subject colour.
    // During a call, the caller name replaces the profile string when one exists.
    if (recipient.name == null && !TextUtils.isEmpty(recipient.profileName)) {
        val callerName =
            if (isInCall == true) ActiveCallRoom.currentState?.callerName
            else null
        val extraLabel = SpannableString(callerName ?: recipient.toProfileString())
        extraLabel.setSpan(
            CenterAlignedRelativeSizeSpan(0.75f),
            0,
            extraLabel.length,
            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
        )
        extraLabel.setSpan(
            TypefaceSpan("sans-serif-light"),
            0,
            extraLabel.length,
            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
        )
        val subjectInc = ResUtil.getColor(
            context,
            R.attr.conversation_list_item_subject_color
        )
        extraLabel.setSpan(
            ForegroundColorSpan(subjectInc),
            0,
            extraLabel.length,
            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
        )

        // For self, the builder receives only the plain note-to-self string, so none of the label
        // or name spans are used.
        if (isSelf) {
            spannableStringBuilder.append(context.getString(R.string.note_to_self))
        } else {
            // The order of the two parts follows the view's layout direction: the label comes
            // first for RTL, and the name comes first otherwise.
            if (ViewCompat.getLayoutDirection(emojiTextView) == ViewCompat.LAYOUT_DIRECTION_RTL) {
                spannableStringBuilder.append(extraLabel)
                spannableStringBuilder.append(name)
            } else {
                spannableStringBuilder.append(name)
                spannableStringBuilder.append(extraLabel)
            }
        }
    } else {
        spannableStringBuilder.append(name)
    }

    // With no query, one bold (unread) or normal style spans the whole copied text, and the spans
    // already set on the parts are kept. With a query, the text is flattened to a string, so the
    // strikethrough and label styling are lost and only the bold query matches from
    // setHighlightedSpan remain.
    if (query == null) {
        val builder = SpannableStringBuilder(spannableStringBuilder)
        if (isUnread == true) {
            builder.setSpan(
                StyleSpan(Typeface.BOLD),
                0,
                spannableStringBuilder.length,
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
            )
        } else {
            builder.setSpan(
                StyleSpan(Typeface.NORMAL),
                0,
                spannableStringBuilder.length,
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
            )
        }
        emojiTextView.text = builder
    } else {
        val m = spannableStringBuilder.toString()
        emojiTextView.setHighlightedSpan(m, query)
    }
}

/**
 * Chooses the preview line for a conversation row. The when takes its first matching branch, so
 * the order decides what is shown. For example, a deleted message with an empty body and an image
 * content type shows the deleted text, because that branch comes before the media branch. System
 * events are shown in italics through emphasisAdded, while bot and ordinary bodies are shown as
 * plain text. A start-side drawable is then set on its own, based on the deleted flag and the
 * content type. Null content returns and leaves the view unchanged.
 */
fun setSubjectInConversationList(
    emojiTextView: EmojiTextView,
    content: ConversationListModel?
) {
    if (content == null) {
        return
    }

    val context = emojiTextView.context

    // Check if the recipient is a channel
    val isChannel = content.recipient?.isChannel == true

    when {
        content.isGroupUpdate -> {
            // Cleared messages that are also group updates are handled inside this branch and get
            // the same cleared string as the later isMessagesCleared branch.
            val updateText = if (isChannel) {
                if (content.isMessagesCleared) context.getString(R.string.StorageManagementDetailsActivity_messages_cleared)
                else context.getString(R.string.ThreadRecord_channel_updated)
            } else {
                if (content.isMessagesCleared) context.getString(R.string.StorageManagementDetailsActivity_messages_cleared)
                else context.getString(R.string.ThreadRecord_group_updated)
            }
            emojiTextView.emphasisAdded(updateText)
        }

        content.isGroupQuit -> {
            val quitText = if (isChannel) {
                context.getString(R.string.ThreadRecord_left_the_channel)
            } else {
                context.getString(R.string.ThreadRecord_left_the_group)
            }
            emojiTextView.emphasisAdded(quitText)
        }

        content.isGroupCreatePinUpdate -> emojiTextView.emphasisAdded(
            context.getString(R.string.PinnedMessage__pinned_a_message)
        )

        content.isGroupDeletePinUpdate -> emojiTextView.emphasisAdded(
            context.getString(R.string.PinnedMessage__unpinned_a_message)
        )

        content.isKeyExchange -> emojiTextView.emphasisAdded(
            context.getString(R.string.ConversationListItem_key_exchange_message)
        )

        content.isFailedDecryptType -> emojiTextView.emphasisAdded(
            context.getString(R.string.MessageDisplayHelper_bad_encrypted_message)
        )

        content.isNoRemoteSessionType -> emojiTextView.emphasisAdded(
            context.getString(R.string.MessageDisplayHelper_message_encrypted_for_non_existing_session)
        )

        content.isEndSessionType -> emojiTextView.emphasisAdded(
            context.getString(R.string.ThreadRecord_secure_session_reset)
        )

        content.isLegacyType -> emojiTextView.emphasisAdded(
            context.getString(R.string.MessageRecord_message_encrypted_with_a_legacy_protocol_version_that_is_no_longer_supported)
        )

        content.isDraftMessageType -> emojiTextView.emphasisAdded(
            context.getString(R.string.ThreadRecord_draft) + " " + (content.body ?: "")
        )

        content.isOutgoingAudioCall -> emojiTextView.emphasisAdded(
            context.getString(R.string.ThreadRecord_called)
        )

        content.isOutgoingVideoCall -> emojiTextView.emphasisAdded(
            context.getString(R.string.ThreadRecord_called)
        )

        content.isIncomingAudioCall -> emojiTextView.emphasisAdded(
            context.getString(R.string.ThreadRecord_called_you)
        )

        content.isIncomingVideoCall -> emojiTextView.emphasisAdded(
            context.getString(R.string.ThreadRecord_called_you)
        )

        content.isMissedAudioCall -> emojiTextView.emphasisAdded(
            context.getString(R.string.ThreadRecord_missed_audio_call)
        )

        content.isMissedVideoCall -> emojiTextView.emphasisAdded(
            context.getString(R.string.ThreadRecord_missed_video_call)
        )

        content.isJoinedType -> emojiTextView.emphasisAdded(
            context.getString(R.string.ThreadRecord_s_is_on_signal, content.recipient?.toShortString())
        )

        // expiresIn is divided by 1000 using integer division and then narrowed to Int before
        // formatting. For example, 30500 becomes 30.
        content.isExpirationTimerUpdate ->
            emojiTextView.emphasisAdded(
                context.getString(
                    R.string.ThreadRecord_disappearing_message_time_updated_to_s,
                    ExpirationUtil.getExpirationDisplayValue(context, (content.expiresIn / 1000).toInt())
                )
            )

        content.isScreenshotTaken -> emojiTextView.emphasisAdded(
            context.getString(R.string.ThreadRecord_screenshot_is_taken)
        )

        content.isEmergencyContact -> {
            val emergencyText = if (content.isOutgoing) context.getString(R.string.emergency_info_outgoing)
            else context.getString(R.string.emergency_info_incoming, content.recipient?.toShortString())
            emojiTextView.emphasisAdded(emergencyText)
        }

        // Identity updates are split by the group flag. If the recipient is null, neither
        // comparison is true, so the update falls through to the later branches.
        content.isIdentityUpdate && content.recipient?.isGroupRecipient == true -> emojiTextView.emphasisAdded(
            context.getString(R.string.ThreadRecord_safety_number_changed)
        )

        content.isIdentityUpdate && content.recipient?.isGroupRecipient == false -> emojiTextView.emphasisAdded(
            context.getString(
                R.string.ThreadRecord_your_safety_number_with_s_has_changed,
                content.recipient?.toShortString()
            )
        )

        content.isIdentityVerified -> emojiTextView.emphasisAdded(
            context.getString(R.string.ThreadRecord_you_marked_verified)
        )

        content.isIdentityDefault -> emojiTextView.emphasisAdded(
            context.getString(R.string.ThreadRecord_you_marked_unverified)
        )

        // The deleted text depends on whether the deleted message was ours. Either way, the
        // drawable block at the end adds the not-interested icon.
        content.isMessageDeleted && content.isOurMessageDeleted -> {
            emojiTextView.emphasisAdded(
                context.getString(R.string.ConversationItem_your_deleted_message)
            )
        }

        content.isMessageDeleted && !content.isOurMessageDeleted -> {
            emojiTextView.emphasisAdded(
                context.getString(R.string.ConversationItem_their_deleted_message)
            )
        }

        content.isMessagesCleared -> emojiTextView.emphasisAdded(
            context.getString(R.string.StorageManagementDetailsActivity_messages_cleared)
        )

        // A body that is empty or whitespace-only, with a content type present, is labelled by its
        // media kind. The type checks run in order: text and generic file types both give the file
        // label, and a type that matches none of the checks gives the generic media message label.
        TextUtils.isEmpty(
            (content.body ?: "").trim()) && !TextUtils.isEmpty(
            content.contentType
        ) -> {
            if (MediaUtil.isImageType(content.contentType)) {
                emojiTextView.emphasisAdded(
                    context.getString(R.string.ThreadRecord_image)
                )
            } else if (MediaUtil.isVideoType(content.contentType)) {
                emojiTextView.emphasisAdded(
                    context.getString(R.string.ThreadRecord_video)
                )
            } else if (MediaUtil.isAudioType(content.contentType)) {
                emojiTextView.emphasisAdded(
                    context.getString(R.string.ThreadRecord_audio)
                )
            } else if (MediaUtil.isTextType(content.contentType) || MediaUtil.isFileType(content.contentType)) {
                emojiTextView.emphasisAdded(
                    context.getString(R.string.ThreadRecord_file)
                )
            } else if (MediaUtil.isLocation(content.contentType)) {
                emojiTextView.emphasisAdded(
                    context.getString(R.string.ThreadRecord_location)
                )
            } else if (MediaUtil.isContact(content.contentType)) {
                emojiTextView.emphasisAdded(
                    context.getString(R.string.ThreadRecord_contact)
                )
            } else if (MediaUtil.isTask(content.contentType)) {
                emojiTextView.emphasisAdded(
                    context.getString(R.string.ThreadRecord_task)
                )
            } else if (MediaUtil.isPoll(content.contentType)) {
                emojiTextView.emphasisAdded(
                    context.getString(R.string.ThreadRecord_poll)
                )
            } else if (MediaUtil.isExam(content.contentType)) {
                emojiTextView.emphasisAdded(
                    context.getString(R.string.ThreadRecord_exam)
                )
            } else {
                emojiTextView.emphasisAdded(
                    context.getString(R.string.ThreadRecord_media_message)
                )
            }
        }

        // HTML bodies are parsed and converted to plain text with toString, so only the characters
        // are kept and the styling is dropped. FROM_HTML_MODE_LEGACY is used from API 24 (N) on;
        // older releases use the one-argument overload.
        content.isMasterBotMessage && content.body != null -> {
            emojiTextView.setText(
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) Html.fromHtml(
                    content.body,
                    Html.FROM_HTML_MODE_LEGACY
                )
                    .toString() else Html.fromHtml(
                    content.body
                ).toString()
            )
        }

        // Incoming bot messages are passed through BotSkillTextUtil, with an empty string used
        // when the body is null.
        content.isBotMessage && content.isInboxType -> {
            emojiTextView.setText(
                BotSkillTextUtil.getConversationListBodyBotMessage(
                    context,
                    content.body ?: ""
                )
            )
        }

        // This is reached only when no earlier branch matched. A blank content type together with
        // an empty body still shows the generic media message label.
        StringUtil.isBlank(content.contentType) && TextUtils.isEmpty(
            content.body ?: ""
        ) -> {
            emojiTextView.emphasisAdded(
                context.getString(R.string.ThreadRecord_media_message)
            )
        }

        else -> {
            // Formatted bodies are cut to the first ThreadRecord.LONG_TEXT_SUBSTRING_CHAR_LIMIT
            // characters before FormattedTextUtil parses them. Unformatted bodies are shown in
            // full.
            val body: CharSequence = if (content.isFormattedText) {
                val limitedBody =
                    if ((content.body ?: "").length > ThreadRecord.LONG_TEXT_SUBSTRING_CHAR_LIMIT) {
                        // Limit the body to the first LONG_TEXT_SUBSTRING_CHAR_LIMIT characters
                        (content.body ?: "").substring(
                            0,
                            ThreadRecord.LONG_TEXT_SUBSTRING_CHAR_LIMIT
                        )
                    } else {
                        content.body ?: ""
                    }
                FormattedTextUtil.setFormattedText(limitedBody)
            } else {
                (content.body ?: "")
            }
            emojiTextView.setText(body)
        }
    }

    // The drawable is chosen after the text and independently of the when above. The deleted icon
    // takes precedence over the task and exam icons, and the task and exam icons use the same
    // padding constant. The final branch clears the drawables and padding, because an icon set by
    // an earlier call stays on the view otherwise.
    if (content.isMessageDeleted) {
        emojiTextView.setCompoundDrawablesWithIntrinsicBounds(
            R.drawable.ic_not_interested_gray_14dp,
            0,
            0,
            0
        )
        emojiTextView.compoundDrawablePadding = Constants.DELETED_MESSAGE_PADDING
    } else if (MediaUtil.isTask(content.contentType)) {
        emojiTextView.setCompoundDrawablesWithIntrinsicBounds(
            R.drawable.ic_task_gray_14dp,
            0,
            0,
            0
        )
        emojiTextView.compoundDrawablePadding = Constants.DELETED_MESSAGE_PADDING
    } else if (MediaUtil.isExam(content.contentType)) {
        emojiTextView.setCompoundDrawablesWithIntrinsicBounds(
            R.drawable.ic_exam_gray_14dp,
            0,
            0,
            0
        )
        emojiTextView.compoundDrawablePadding = Constants.DELETED_MESSAGE_PADDING
    } else {
        emojiTextView.setCompoundDrawablesWithIntrinsicBounds(
            0,
            0,
            0,
            0
        )
        emojiTextView.compoundDrawablePadding = 0
    }
}

/**
 * Shows the whole string in italics, replacing any text and spans already on the view.
 */
fun EmojiTextView.emphasisAdded(string: String) {
    val spanned = SpannableString(string)
    spanned.setSpan(StyleSpan(Typeface.ITALIC), 0, string.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
    this.setText(spanned)
}

/**
 * Writes a call log title. recipient must be non-null: the !! on the self check throws before any
 * other branch runs, even when a query is given. A non-null query is shown as the text itself,
 * without highlighting. Otherwise, participants take priority over the recipient's own name.
 */
fun setRecipientNameInCallLogList(
    emojiTextView: EmojiTextView,
    recipient: Recipient?,
    participants: List<Recipient>?,
    query: String?,
) {
    val context = emojiTextView.context

    val isSelf = TextSecurePreferences.getLocalNumber(context) == recipient!!.address.serialize()
    val spannableStringBuilder = SpannableStringBuilder()
    val name =
        SpannableString(if (isSelf) context.getString(R.string.note_to_self) else recipient.toShortAndProfileString())
    name.setSpan(
        StyleSpan(if (emojiTextView.typeface.isBold) Typeface.BOLD else Typeface.NORMAL),
        0,
        name.length,
        Spannable.SPAN_INCLUSIVE_EXCLUSIVE
    )

    if (query != null) {
        emojiTextView.setText(query)
        return
    } else if (participants != null && participants.isNotEmpty()) {
        // For more than two participants, the first name is joined with " & " to a plural string
        // counting the rest. For example, four participants give the first name and a count of 3.
        // With one or two participants, all the names are joined with " & ".
        val text: String = if (participants.size > 2) {
            participants[0].toShortAndProfileString() + " & " +  context.resources.getQuantityString(
                R.plurals.Call_log_list_recipients_text,
                (participants.size - 1),
                (participants.size - 1)
            )
        } else {
            participants.joinToString(" & ") {
                it.toShortAndProfileString()
            }
        }
        emojiTextView.setText(text)
        return
    } else if (recipient.name == null && !TextUtils.isEmpty(recipient.profileName)) {
        // The profile label is styled in the same way as in setRecipientNameInConversationList:
        // 0.75 size, light sans-serif, and the subject colour.
        val extraLabel = SpannableString(recipient.toShortAndProfileString())
        extraLabel.setSpan(
            CenterAlignedRelativeSizeSpan(0.75f),
            0,
            extraLabel.length,
            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
        )
        extraLabel.setSpan(
            TypefaceSpan("sans-serif-light"),
            0,
            extraLabel.length,
            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
        )
        extraLabel.setSpan(
            ForegroundColorSpan(
                ResUtil.getColor(
                    context,
                    R.attr.conversation_list_item_subject_color
                )
            ),
            0,
            extraLabel.length,
            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
        )

        // The self case and the layout-direction ordering follow the same rules as in the
        // conversation list title.
        if (isSelf) {
            spannableStringBuilder.append(context.getString(R.string.note_to_self))
        } else {
            if (ViewCompat.getLayoutDirection(emojiTextView) == ViewCompat.LAYOUT_DIRECTION_RTL) {
                spannableStringBuilder.append(extraLabel)
                spannableStringBuilder.append(name)
            } else {
                spannableStringBuilder.append(name)
                spannableStringBuilder.append(extraLabel)
            }
        }
    } else {
        spannableStringBuilder.append(name)
    }
    emojiTextView.setText(spannableStringBuilder)
}

/**
 * Writes a "Name: " prefix for group rows whose model is not null, whose messages are not cleared
 * and whose sender name is not empty. Drafts get no prefix. When the sender name equals the
 * recipient's name, the "you" string replaces it; otherwise the sender name goes through
 * convertShortForm. The text is always assigned, so every other case clears the view.
 */
fun setSenderNameInConversationLogList(
    emojiTextView: EmojiTextView,
    content: ConversationListModel?
) {

    val isGroup = content?.recipient?.isGroupRecipient == true
    val senderName = content?.senderName

    var title = ""
    if(content != null && isGroup && (!isGroup || !content.isMessagesCleared) && senderName != null && senderName.isNotEmpty()) {
        if (!content.isDraftMessageType) {
            title = if(senderName == content.recipient?.name) emojiTextView.context.getString(R.string.ReactionsRecipientAdapter_you) + ": "
            else senderName.convertShortForm() + ": "
        }
    }
    emojiTextView.text = title
}

/**
 * Fills a contact subtitle. When LDAP info is present, it is parsed as JSON and read from the
 * department, title and pbikId keys. JSONObject.getString throws if a key is missing or the string
 * is not valid JSON; the exception is caught and reported, and the view is left unchanged. Without
 * LDAP info, the trimmed address string is shown if it is not blank, and the view is left
 * untouched otherwise. A null recipient does nothing.
 */
fun setContactTitleInSearchListContact(
    emojiTextView: EmojiTextView,
    recipient: Recipient?,
    isHideDepartment: Boolean,
) {
    if(recipient != null) {
        try {
            if(recipient.getUserLdapInfo() != null) {
                val jsonObj = JSONObject(recipient.getUserLdapInfo()!!)
                var department = jsonObj.getString("department")
                val title = jsonObj.getString("title")
                val pbikId = jsonObj.getString("pbikId")
                // If both values are present, department "Sales" and title "Lead" give
                // "Sales\nLead". A title alone replaces the department, and a department alone is
                // kept as it is. When both are empty, pbikId is used, or an empty string when
                // isHideDepartment is set.
                if((department.length > 0 && title.length > 0)) {
                    department = department + "\n" + title
                } else if(department.length == 0 && title.length > 0) {
                    department = title
                } else if(department.length == 0) {
                    department = if(isHideDepartment) "" else pbikId
                }
                // The view is only ever shown here, never hidden, so blank text keeps its earlier
                // visibility but clears the text.
                if (!TextUtils.isEmpty(department.trim())) {
                    emojiTextView.show()
                    emojiTextView.setText(department)
                } else {
                    emojiTextView.setText("")
                }
            }else {
                if (!TextUtils.isEmpty(recipient.address.toString().trim())) {
                    emojiTextView.show()
                    emojiTextView.setText(recipient.address.toString().trim())
                }
            }
        } catch (e: java.lang.Exception) {
            ExceptionHandlerUtil.captureException(e)
        }
    }
}

/**
 * Shows a nickname followed by an about note in parentheses, for example "Ana (Busy)", with the
 * note drawn in gray at 0.75 size. A null nickname leaves the view untouched. The note is looked
 * up in the status colour database on each call, on the calling thread, and is shown only when the
 * lookup returns text and the about preference is active.
 */
fun setNameAndAbout(
    view: EmojiTextView, nickname: String?, aboutEmoji: String?
) {
    nickname?.let { name ->
        // Retrieve the about message for the emoji from the database

        val database = DatabaseFactory.getStatusColorDatabase(view.context)
        val aboutMessage = database.getLocalizedTextForAbout(aboutEmoji)

        // Check if about message is not empty and about status is active
        if (!aboutMessage.isNullOrEmpty() && TextSecurePreferences.isAboutActive(view.context)) {
            val spannableStringBuilder = SpannableStringBuilder()
            val nameSpannable = SpannableString(name)

            // Create SpannableString for formatted about message
            val aboutSpannable = SpannableString("($aboutMessage)").apply {
                setSpan(ForegroundColorSpan(Color.GRAY), 0, length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
                setSpan(RelativeSizeSpan(0.75f), 0, length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
            }

            spannableStringBuilder.append(nameSpannable)
            spannableStringBuilder.append(" ") // Add space between name and about
            spannableStringBuilder.append(aboutSpannable)

            // Set the formatted text to the view
            view.setText(spannableStringBuilder)
        } else {
            // Set only the nickname if about status is not active or about message is empty
            view.setText(name)
        }
    }
}

/**
 * Shows a non-empty emoji and hides the pill with GONE otherwise. The view is only ever hidden
 * here, never shown, so a pill hidden by an earlier call keeps that visibility when it is given an
 * emoji.
 */
fun setEmojiToReactionPill(view: EmojiTextView, emoji: String?) {
    if (!emoji.isNullOrEmpty()) {
        view.text = emoji
        return
    }
    view.visibility = View.GONE
}
