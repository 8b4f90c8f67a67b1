/*
 * Renders approval-pending system messages as RecyclerView rows, each showing title, text, sender,
 * approver, a recipient description and an optional timestamp, and passes approve or reject taps
 * to the caller's callbacks. The ListAdapter diffs submitted lists by id for row identity and by
 * equality for content, so a row rebinds only when its model changes. The companion helpers build
 * the recipient text: a line chosen by recipient type, then, when recipient details are present, a
 * bold bulleted list and a count of recipients not listed.
 */
package org.velreno.securesms.v2.scenes.approvalsystemmessages.presentation.adapter

import android.content.Context
import android.text.SpannableStringBuilder
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.view.isGone
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import java.util.Locale
import org.msb.vatan.R
import org.velreno.securesms.databinding.ItemPendingApprovalSystemMessageBinding
import org.velreno.securesms.util.DateUtils
import org.velreno.securesms.util.SpanUtil
import org.velreno.securesms.util.ThemeUtil
import org.velreno.securesms.v2.scenes.approvalsystemmessages.model.RecipientDetail
import org.velreno.securesms.v2.scenes.approvalsystemmessages.model.SystemMessageRecipientType
import org.velreno.securesms.v2.scenes.approvalsystemmessages.model.SystemMessageUiModel

/**
 * Both callbacks receive the model that was bound to the row when its button was tapped.
 */
class PendingApprovalSystemMessagesAdapter(
    private val onApproveClick: (SystemMessageUiModel) -> Unit,
    private val onRejectClick: (SystemMessageUiModel) -> Unit,
) : ListAdapter<SystemMessageUiModel, PendingApprovalSystemMessagesAdapter.PendingApprovalSystemMessageViewHolder>(
    DIFF_CALLBACK
) {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): PendingApprovalSystemMessageViewHolder {
        val binding = ItemPendingApprovalSystemMessageBinding.inflate(LayoutInflater.from(parent.context), parent, false)
        return PendingApprovalSystemMessageViewHolder(binding)
    }

    override fun onBindViewHolder(holder: PendingApprovalSystemMessageViewHolder, position: Int) {
        holder.bind(getItem(position))
    }

    /**
     * Declared inner so bind can reach the adapter's two callbacks.
     */
    inner class PendingApprovalSystemMessageViewHolder(
        private val binding: ItemPendingApprovalSystemMessageBinding
    ) : RecyclerView.ViewHolder(binding.root) {

        /**
         * Rows are recycled, so every text field and both listeners are set on each call,
         * replacing whatever an earlier model left behind.
         */
        fun bind(systemMessage: SystemMessageUiModel) {
            val context = binding.root.context
            binding.pendingSystemMessageTitle.text = systemMessage.title
            binding.pendingSystemMessageText.text = systemMessage.systemMessage
            binding.pendingSystemMessageSender.text = context.getString(
                R.string.system_messages__sender_format,
                systemMessage.sender
            )
            binding.pendingSystemMessageApprover.text = context.getString(
                R.string.system_messages__approver_format,
                systemMessage.approver
            )
            binding.pendingSystemMessageRecipient.text = buildRecipientDescription(context, systemMessage)

            // A zero or negative time hides the view and skips formatting; the old text stays set
            // but is not shown.
            binding.pendingSystemMessageTimestamp.isGone = systemMessage.createdAtEpochMillis <= 0L
            if (systemMessage.createdAtEpochMillis > 0L) {
                // The stored millis go through the server-diff helper before formatting, so the
                // shown time is the helper's result rather than the raw value.
                val timestamp = DateUtils.getCalculatedServerTimestampWithServerDiff(context, systemMessage.createdAtEpochMillis)
                binding.pendingSystemMessageTimestamp.text = DateUtils.getTimeString(
                    context,
                    Locale.getDefault(),
                    timestamp
                )
            }

            // Setting the listeners here again makes each lambda capture the current model, not
            // the model this view held before recycling.
            binding.pendingSystemMessageApproveButton.setOnClickListener {
                onApproveClick(systemMessage)
            }
            binding.pendingSystemMessageRejectButton.setOnClickListener {
                onRejectClick(systemMessage)
            }
        }
    }

    companion object {
        private val DIFF_CALLBACK = object : DiffUtil.ItemCallback<SystemMessageUiModel>() {
            override fun areItemsTheSame(oldItem: SystemMessageUiModel, newItem: SystemMessageUiModel): Boolean {
                // Matching ids mark the same row, which lets DiffUtil animate a move or change
                // instead of a remove and insert.
                return oldItem.id == newItem.id
            }

            override fun areContentsTheSame(oldItem: SystemMessageUiModel, newItem: SystemMessageUiModel): Boolean {
                // == calls the model's equals, so any differing field counts as changed content
                // and triggers a rebind.
                return oldItem == newItem
            }
        }

        fun buildRecipientDescription(context: Context, systemMessage: SystemMessageUiModel): CharSequence {
            val unknown = context.getString(R.string.system_messages__recipient_unknown)
            // A null or blank name falls back to the localized unknown text, which most of the
            // branches below use.
            val recipientName = systemMessage.recipientName?.takeIf { it.isNotBlank() } ?: unknown

            val primaryLine = when (systemMessage.recipientType) {
                SystemMessageRecipientType.PERSON -> context.getString(
                    R.string.system_messages__recipient_person_format,
                    recipientName
                )
                SystemMessageRecipientType.GROUP -> context.getString(
                    R.string.system_messages__recipient_group_format,
                    recipientName
                )
                SystemMessageRecipientType.ORGANIZATION -> context.getString(
                    R.string.system_messages__recipient_organization_format,
                    recipientName
                )
                // This branch's format takes no argument, so the name is not shown.
                SystemMessageRecipientType.EXCEL_LIST -> context.getString(
                    R.string.system_messages__recipient_excel_list_format
                )
                SystemMessageRecipientType.OPERATING_SYSTEM -> context.getString(
                    R.string.system_messages__recipient_operating_system_format,
                    mapOsName(recipientName)
                )
                // Unlike the other branches, this one uses the raw trimmed name rather than the
                // fallback; trimEnd drops trailing whitespace the format leaves when that name is
                // empty.
                SystemMessageRecipientType.ALL_USERS -> context.getString(
                    R.string.system_messages__recipient_all_users,
                    systemMessage.recipientName.orEmpty().trim()
                ).trimEnd()
                SystemMessageRecipientType.ALL_EXCEPT -> context.getString(
                    R.string.system_messages__recipient_all_except_format,
                    recipientName
                )
                SystemMessageRecipientType.SELECTED_USERS -> context.getString(
                    R.string.system_messages__recipient_selected_users_format,
                    recipientName
                )
            }

            // Without a detail list the description is only the type line.
            val details = systemMessage.recipients ?: return primaryLine
            // The name field is read as a total count here; a value that is not an integer gives 0
            // and no suffix. Example: name "12" with 5 details gives remaining 7 and a "more" line
            // for 7.
            val selectedCount = systemMessage.recipientName?.toIntOrNull() ?: 0
            val remaining = if (selectedCount > details.size) selectedCount - details.size else 0
            val suffix = if (remaining > 0) {
                "\n" + context.getString(R.string.system_messages__recipient_more_format, remaining)
            } else {
                ""
            }

            // Two newlines leave a blank line between the type line and the detail list.
            return SpannableStringBuilder(primaryLine)
                .append("\n\n")
                .append(formatRecipientDetails(context, details))
                .append(suffix)
        }

        /**
         * Matching ignores case, so "IOS" becomes "iOS"; any other value comes back unchanged,
         * keeping its own casing.
         */
        fun mapOsName(value: String): String {
            val lower = value.lowercase()
            return when (lower) {
                "android" -> "Android"
                "ios" -> "iOS"
                else -> value
            }
        }

        fun formatRecipientDetails(context: Context, details: List<RecipientDetail>): CharSequence {
            val color = ThemeUtil.getThemedColor(context, R.attr.signal_text_primary)
            val builder = SpannableStringBuilder()

            details.forEachIndexed { index, detail ->
                if (index > 0) builder.append("\n\n")
                // trim removes the trailing space when the last name is empty.
                val nameLine = "\u2022 ${detail.name} ${detail.lastname}".trim()
                val spanned = SpanUtil.color(color, SpanUtil.bold(nameLine))
                builder.append(spanned)

                // A null or blank title or department is dropped; with both present the line reads
                // "title - department", and with neither no subtitle line is added.
                val subtitle = listOfNotNull(
                    detail.title?.takeIf { it.isNotBlank() },
                    detail.department?.takeIf { it.isNotBlank() }
                ).joinToString(" - ")
                if (subtitle.isNotBlank()) {
                    builder.append("\n").append(subtitle)
                }
            }

            return builder
        }
    }
}
