/*
 * Shows the history of system messages in a RecyclerView. Each row has a title, body, sender,
 * approver, recipient description, optional timestamp and colored status. ListAdapter compares
 * each submitted list with the old one through DIFF_CALLBACK and matches rows by id. The view
 * holder fills a row from its model and calls buildRecipientDescription. That function picks a
 * text for the recipient type. When a recipient list is present, it adds a bulleted block from
 * formatRecipientDetails and a count of recipients not listed.
 */
package org.velreno.securesms.v2.scenes.approvalsystemmessages.presentation.adapter

import android.content.Context
import android.text.SpannableStringBuilder
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.core.content.ContextCompat
import androidx.core.view.isVisible
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import java.util.Locale
import org.msb.vatan.R
import org.velreno.securesms.databinding.ItemApprovalSystemMessageHistoryBinding
import org.velreno.securesms.util.DateUtils
import org.velreno.securesms.util.SpanUtil
import org.velreno.securesms.util.ThemeUtil
import org.velreno.securesms.v2.scenes.approvalsystemmessages.model.RecipientDetail
import org.velreno.securesms.v2.scenes.approvalsystemmessages.model.SystemMessageRecipientType
import org.velreno.securesms.v2.scenes.approvalsystemmessages.model.SystemMessageStatus
import org.velreno.securesms.v2.scenes.approvalsystemmessages.model.SystemMessageUiModel

class SystemMessagesHistoryAdapter : ListAdapter<SystemMessageUiModel, SystemMessagesHistoryAdapter.SystemMessageHistoryViewHolder>(DIFF_CALLBACK) {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): SystemMessageHistoryViewHolder {
        val binding = ItemApprovalSystemMessageHistoryBinding.inflate(LayoutInflater.from(parent.context), parent, false)
        return SystemMessageHistoryViewHolder(binding)
    }

    override fun onBindViewHolder(holder: SystemMessageHistoryViewHolder, position: Int) {
        holder.bind(getItem(position))
    }

    inner class SystemMessageHistoryViewHolder(private val binding: ItemApprovalSystemMessageHistoryBinding) : RecyclerView.ViewHolder(binding.root) {
        fun bind(item: SystemMessageUiModel) {
            val context = binding.root.context
            binding.systemMessageHistoryTitle.text = item.title
            binding.systemMessageHistoryText.text = item.systemMessage
            binding.systemMessageHistorySender.text = context.getString(R.string.system_messages__sender_format, item.sender)
            binding.systemMessageHistoryApprover.text = context.getString(R.string.system_messages__approver_format, item.approver)
            binding.systemMessageHistoryRecipient.text = buildRecipientDescription(context, item)
            // A createdAtEpochMillis of zero or less counts as missing, so the timestamp view is
            // hidden and not formatted. Visibility is set on every bind because the same holder
            // may be reused for a row that does have a time.
            val hasTimestamp = item.createdAtEpochMillis > 0
            binding.systemMessageHistoryTimestamp.isVisible = hasTimestamp
            if (hasTimestamp) {
                // The stored time goes through
                // DateUtils.getCalculatedServerTimestampWithServerDiff first, then is formatted
                // with the device's default locale.
                val timestamp = DateUtils.getCalculatedServerTimestampWithServerDiff(context, item.createdAtEpochMillis)
                binding.systemMessageHistoryTimestamp.text = DateUtils.getTimeString(context, Locale.getDefault(), timestamp)
            }

            // This when is used as an expression and has no else branch, so it must cover every
            // SystemMessageStatus. A new status will not compile until it gets a text and color
            // pair here.
            val (statusTextRes, statusColorRes) = when (item.status) {
                SystemMessageStatus.APPROVED -> R.string.system_messages__status_approved to R.color.green
                SystemMessageStatus.REJECTED -> R.string.system_messages__status_rejected to R.color.red
                SystemMessageStatus.PENDING -> R.string.system_messages__status_pending to R.color.signal_accent_green
            }
            binding.systemMessageHistoryStatus.setText(statusTextRes)
            binding.systemMessageHistoryStatus.setTextColor(ContextCompat.getColor(context, statusColorRes))
        }
    }

    companion object {
        val DIFF_CALLBACK = object : DiffUtil.ItemCallback<SystemMessageUiModel>() {
            // Rows are matched by id, so an entry whose status changes is updated in place rather
            // than removed and inserted.
            override fun areItemsTheSame(oldItem: SystemMessageUiModel, newItem: SystemMessageUiModel): Boolean =
                oldItem.id == newItem.id

            // Uses the model's equals, so any difference it reports causes the row to be bound
            // again.
            override fun areContentsTheSame(oldItem: SystemMessageUiModel, newItem: SystemMessageUiModel): Boolean =
                oldItem == newItem
        }

        /**
         * Returns a plain String when model.recipients is null. Otherwise it returns a
         * SpannableStringBuilder holding the base text, a blank line, the formatted recipients and
         * an optional remaining-count line.
         */
        fun buildRecipientDescription(
            context: Context,
            model: SystemMessageUiModel
        ): CharSequence {
            val fallback = context.getString(R.string.system_messages__recipient_unknown)
            // A null or blank recipientName falls back to the unknown-recipient text. For example,
            // "   " gives the fallback.
            val recipientText = model.recipientName?.takeIf { it.isNotBlank() } ?: fallback
            val baseMessage = when (model.recipientType) {
                // ALL_USERS uses the trimmed raw name, or an empty string when it is null, not the
                // fallback. trimEnd drops trailing whitespace left when that argument is empty.
                SystemMessageRecipientType.ALL_USERS -> context.getString(
                    R.string.system_messages__recipient_all_users,
                    model.recipientName.orEmpty().trim()
                ).trimEnd()

                SystemMessageRecipientType.GROUP -> context.getString(
                    R.string.system_messages__recipient_group_format,
                    recipientText
                )

                // EXCEL_LIST ignores the recipient name entirely.
                SystemMessageRecipientType.EXCEL_LIST -> context.getString(
                    R.string.system_messages__recipient_excel_list_format
                )

                // The OS name is normalized by mapOsName. For example, "ANDROID" becomes
                // "Android", while the fallback text passes through unchanged.
                SystemMessageRecipientType.OPERATING_SYSTEM -> context.getString(
                    R.string.system_messages__recipient_operating_system_format,
                    mapOsName(recipientText)
                )

                SystemMessageRecipientType.ORGANIZATION -> context.getString(
                    R.string.system_messages__recipient_organization_format,
                    recipientText
                )

                SystemMessageRecipientType.PERSON -> context.getString(
                    R.string.system_messages__recipient_person_format,
                    recipientText
                )

                SystemMessageRecipientType.SELECTED_USERS -> context.getString(
                    R.string.system_messages__recipient_selected_users_format,
                    recipientText
                )

                SystemMessageRecipientType.ALL_EXCEPT -> context.getString(
                    R.string.system_messages__recipient_all_except_format,
                    recipientText
                )
            }

            // Without a recipient list, only the base text is returned.
            val details = model.recipients ?: return baseMessage

            // recipientName is also read as a declared total; null or non-numeric text counts as
            // 0. For example, "12" with 5 details gives remaining 7 and a "more" line. "3" with 5
            // details gives 0 and no extra line.
            val declaredCount = model.recipientName?.toIntOrNull() ?: 0
            val actualCount = details.size
            val remaining = if (declaredCount > actualCount) declaredCount - actualCount else 0

            val additionalInfo = if (remaining > 0) {
                "\n" + context.getString(R.string.system_messages__recipient_more_format, remaining)
            } else {
                ""
            }

            return SpannableStringBuilder(baseMessage)
                .append("\n\n")
                .append(formatRecipientDetails(context, details))
                .append(additionalInfo)
        }

        /**
         * Kotlin's lowercase() is locale-independent, so matching ignores case the same way on
         * every device. Unknown values are returned exactly as given.
         */
        fun mapOsName(value: String): String = when (value.lowercase()) {
            "android" -> "Android"
            "ios" -> "iOS"
            else -> value
        }

        /**
         * Builds one entry per recipient, with a blank line between entries. An empty list gives
         * an empty builder.
         */
        fun formatRecipientDetails(context: Context, details: List<RecipientDetail>): CharSequence {
            val primaryColor = ThemeUtil.getThemedColor(context, R.attr.signal_text_primary)
            return SpannableStringBuilder().apply {
                details.forEachIndexed { index, recipient ->
                    if (index > 0) {
                        append("\n\n")
                    }

                    // trim removes the trailing space when lastname is empty. The bullet keeps the
                    // start of the string non-blank.
                    val fullName = "• ${recipient.name} ${recipient.lastname}".trim()

                    // A null or blank title or department is skipped. Both present gives "title -
                    // department", and neither gives no second line.
                    val infoLine = listOfNotNull(
                        recipient.title?.takeIf { it.isNotBlank() },
                        recipient.department?.takeIf { it.isNotBlank() }
                    ).joinToString(" - ")

                    // The name line is bold and uses the theme's primary text color. The info line
                    // below it keeps the default style.
                    append(
                        SpanUtil.color(
                            primaryColor,
                            SpanUtil.bold(fullName)
                        )
                    )

                    if (infoLine.isNotBlank()) {
                        append("\n")
                        append(infoLine)
                    }
                }
            }
        }
    }
}
