/*
 * One message in the conversation screen: its text (formatting markers shown as styles, links
 * clickable; a bot's answer with its skill tags as buttons), its attachments' names and its time
 * and state; an exam, task or poll as its card or option list, a group update as the chat list
 * describes it. Outgoing messages lean to the end, incoming ones to the start.
 */
package org.velreno.securesms.conversation;

import android.content.Context;
import android.graphics.Typeface;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.StyleSpan;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import org.msb.vatan.R;
import org.velreno.securesms.attachments.Attachment;
import org.velreno.securesms.bots.BotMessageManager;
import org.velreno.securesms.bots.BotSkillTextUtil;
import org.velreno.securesms.components.ThumbnailView.DeliveryStatus;
import org.velreno.securesms.database.DatabaseFactory;
import org.velreno.securesms.database.model.MediaMmsMessageRecord;
import org.velreno.securesms.database.model.MessageRecord;
import org.velreno.securesms.database.model.MmsMessageRecord;
import org.velreno.securesms.exam.ExamModel;
import org.velreno.securesms.exam.ExamView;
import org.velreno.securesms.mms.Slide;
import org.velreno.securesms.poll.PollMessageManager;
import org.velreno.securesms.poll.PollModel;
import org.velreno.securesms.poll.PollOption;
import org.velreno.securesms.poll.PollOptionsMap;
import org.velreno.securesms.poll.PollViewOptionsAdapterKt;
import org.velreno.securesms.poll.task.TaskView;
import org.velreno.securesms.recipients.Recipient;
import org.velreno.securesms.util.DateUtils;
import org.velreno.securesms.util.FormattedTextUtil;
import org.velreno.securesms.util.JsonUtils;
import org.velreno.securesms.util.LinkifierSpannableExtensionsKt;
import org.velreno.securesms.util.Util;
import org.velreno.securesms.util.concurrent.SignalExecutors;
import org.whispersystems.signalservice.internal.push.BotSkillResponse;
import org.whispersystems.signalservice.internal.push.BotTag;
import org.whispersystems.signalservice.internal.util.JsonUtil;

import java.io.IOException;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

public class ConversationItem extends LinearLayout {

  /**
   * Each bind sets the visibility of all six views, so a reused row keeps nothing of its previous
   * message's kind.
   */
  private TextView     bodyText;
  private ExamView     examView;
  private TaskView     taskView;
  private RecyclerView pollOptions;
  private TextView     attachmentsText;
  private TextView     dateText;

  /**
   * The record of the latest bind; onPollVote reads the poll id and thread from it.
   */
  private @Nullable MessageRecord messageRecord;

  public ConversationItem(@NonNull Context context) {
    super(context);
  }

  public ConversationItem(@NonNull Context context, @Nullable AttributeSet attrs) {
    super(context, attrs);
  }

  @Override
  protected void onFinishInflate() {
    super.onFinishInflate();
    bodyText        = findViewById(R.id.conversation_item_body);
    examView        = findViewById(R.id.conversation_item_exam);
    taskView        = findViewById(R.id.conversation_item_task);
    pollOptions     = findViewById(R.id.conversation_item_poll_options);
    attachmentsText = findViewById(R.id.conversation_item_attachments);
    dateText        = findViewById(R.id.conversation_item_date);
    // Needed for the clickable spans in the body, links and bot tags, to respond to taps.
    bodyText.setMovementMethod(LinkMovementMethod.getInstance());
  }

  public @Nullable MessageRecord getMessageRecord() {
    return messageRecord;
  }

  public void bind(@NonNull MessageRecord messageRecord, @NonNull Recipient conversationRecipient, @NonNull Locale locale) {
    this.messageRecord = messageRecord;

    setGravity(messageRecord.isOutgoing() ? Gravity.END : Gravity.START);

    // Only media MMS records carry exam or poll ids; any other record gets null ids and shows as
    // plain body text.
    String    examUuid = messageRecord instanceof MediaMmsMessageRecord ? ((MediaMmsMessageRecord) messageRecord).getExamUuid() : null;
    String    pollUuid = messageRecord instanceof MediaMmsMessageRecord ? ((MediaMmsMessageRecord) messageRecord).getPollUuid() : null;
    ExamModel exam     = TextUtils.isEmpty(examUuid) ? null : DatabaseFactory.getExamDatabase(getContext()).getExam(examUuid);
    PollModel poll     = TextUtils.isEmpty(pollUuid) ? null : DatabaseFactory.getPollDatabase(getContext()).getPoll(pollUuid);
    // A stored poll with an empty uuid is treated as no poll at all.
    if (poll != null && poll.getUuid().isEmpty()) poll = null;
    boolean   isTask   = poll != null && poll.isTask();

    // A poll's question stands in for the body; for an exam or a task the body view is hidden
    // altogether.
    bodyText.setText(poll != null ? poll.getQuestion() : getBody(messageRecord, conversationRecipient, locale));
    bodyText.setVisibility(exam != null || isTask ? View.GONE : View.VISIBLE);
    examView.setVisibility(exam != null ? View.VISIBLE : View.GONE);
    taskView.setVisibility(isTask ? View.VISIBLE : View.GONE);
    pollOptions.setVisibility(poll != null && !isTask ? View.VISIBLE : View.GONE);
    dateText.setVisibility(isTask ? View.GONE : View.VISIBLE);

    // An exam takes precedence over a poll when a record names both, since the branches are
    // exclusive.
    if (exam != null) {
      examView.setExamResources(exam, messageRecord.getTimestamp(), locale, messageRecord.getThreadId(), messageRecord.isOutgoing());
    } else if (isTask) {
      // A task row hides the date line, so its time and delivery state go to the task view
      // instead.
      taskView.setTaskResources(poll, messageRecord.getTimestamp(), getDeliveryStatus(messageRecord), messageRecord.isFavorite(), locale,
                                Collections.emptySet(), messageRecord.getThreadId(), false, messageRecord.isOutgoing());
    } else if (poll != null) {
      // A row reused for another poll gets that poll's own options adapter; the same poll keeps its adapter.
      if (!poll.getUuid().equals(pollOptions.getTag())) pollOptions.setAdapter(null);
      pollOptions.setTag(poll.getUuid());
      PollViewOptionsAdapterKt.getOrCreatePollViewOptionsAdapter(getContext(), pollOptions, getPollOptions(poll), poll.isMultiSelect(),
                                                                 Collections.emptySet(), messageRecord.isOutgoing(), this::onPollVote);
    }

    StringBuilder attachments = new StringBuilder();
    // One line per slide: its file name, or its content type when it has none, plus a note while
    // the download is pending; two slides give two lines.
    if (messageRecord instanceof MmsMessageRecord) {
      for (Slide slide : ((MmsMessageRecord) messageRecord).getSlideDeck().getSlides()) {
        Attachment attachment = slide.asAttachment();
        if (attachments.length() > 0) attachments.append('\n');
        attachments.append(attachment.getFileName() != null ? attachment.getFileName() : attachment.getContentType());
        if (slide.isPendingDownload()) attachments.append(' ').append(getContext().getString(R.string.ConversationItem_pending_download));
      }
    }
    attachmentsText.setText(attachments);
    attachmentsText.setVisibility(attachments.length() > 0 ? View.VISIBLE : View.GONE);

    // Failed is checked before pending, so a failed message shows the error text in place of its
    // time.
    String time = DateUtils.getTimeString(getContext(), locale, messageRecord.getTimestamp());
    if (messageRecord.isFailed())       time = getContext().getString(R.string.ConversationItem_error_not_sent_tap_for_details);
    else if (messageRecord.isPending()) time = getContext().getString(R.string.ConversationItem_sending);
    dateText.setText(time);
  }

  private @NonNull CharSequence getBody(@NonNull MessageRecord messageRecord, @NonNull Recipient recipient, @NonNull Locale locale) {
    String body = messageRecord.getBody();

    // A group update shows no body of its own; a cleared-messages record, a channel and a group
    // each get their own text.
    if (messageRecord.isGroupUpdate()) {
      // The chat list's description of the same record, in its italics.
      int             description = messageRecord.isClearMessages() ? R.string.StorageManagementDetailsActivity_messages_cleared
                                  : recipient.isChannel()            ? R.string.ThreadRecord_channel_updated
                                                                     : R.string.ThreadRecord_group_updated;
      SpannableString text        = new SpannableString(getContext().getString(description));
      text.setSpan(new StyleSpan(Typeface.ITALIC), 0, text.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
      return text;
    }

    // Only incoming messages from a bot are tried as a skill answer: the description comes first,
    // then one line per tag, with the tags made clickable; no tags or a parse failure falls
    // through to the plain text below.
    if (!messageRecord.isOutgoing() && (recipient.isStandartBot() || recipient.isMasterBot())) {
      try {
        BotSkillResponse response = JsonUtil.fromJson(body, BotSkillResponse.class);
        if (response.getTags() != null) {
          StringBuilder text = new StringBuilder(response.getDescription() != null ? response.getDescription() : "");
          for (BotTag tag : response.getTags()) text.append('\n').append(tag.getTag());
          return BotSkillTextUtil.getClickableSpan(locale, new SpannableString(text.toString().trim()), response.getTags(), recipient, getContext());
        }
      } catch (Exception e) {
        // Not a skill answer: shown as the text it is.
      }
    }

    // Formatting markers are turned into styles first, then links are detected on that result.
    SpannableString formatted = messageRecord.isFormattedText() ? FormattedTextUtil.setFormattedText(body) : new SpannableString(body);
    LinkifierSpannableExtensionsKt.addDetectedLinks(formatted);
    return formatted;
  }

  private @NonNull DeliveryStatus getDeliveryStatus(@NonNull MessageRecord messageRecord) {
    // Checked in order: incoming or failed shows no status, then pending, read, delivered, and
    // otherwise sent.
    if (!messageRecord.isOutgoing() || messageRecord.isFailed()) return DeliveryStatus.NONE;
    else if (messageRecord.isPending())                          return DeliveryStatus.PENDING;
    else if (messageRecord.isRemoteRead())                       return DeliveryStatus.READ;
    else if (messageRecord.isDelivered())                        return DeliveryStatus.DELIVERED;
    else                                                         return DeliveryStatus.SENT;
  }

  private @NonNull List<PollOption> getPollOptions(@NonNull PollModel poll) {
    try {
      // Options JSON that cannot be read gives an empty option list instead of an error.
      return JsonUtils.fromJson(poll.getOptionsObject(), PollOptionsMap.class).getOptions();
    } catch (IOException e) {
      return Collections.emptyList();
    }
  }

  /**
   * A tap on an option of the bound poll: the option list shows the vote at once, the vote goes to
   * the service, and the conversation is read again, showing what was stored (the earlier votes
   * when the service refused it).
   */
  private void onPollVote(@NonNull List<PollOption> options, @NonNull HashMap<Integer, Boolean> votes) {
    // The context, poll id and thread are taken before going to the background, because this row
    // may be bound to another message meanwhile.
    Context app      = getContext().getApplicationContext();
    String  pollUuid = ((MediaMmsMessageRecord) messageRecord).getPollUuid();
    long    threadId = messageRecord.getThreadId();
    SignalExecutors.BOUNDED.execute(() -> {
      if (PollMessageManager.sendVote(app, pollUuid, threadId, votes) != -1) {
        Util.runOnMain(() -> Toast.makeText(app, R.string.PollView__vote_error_message, Toast.LENGTH_SHORT).show());
      }
      // Done on the background thread after the vote call, so the reread sees what sendVote
      // stored.
      DatabaseFactory.getThreadDatabase(app).notifyConversationListeners(threadId);
    });
  }

  /**
   * A skill tag of a bot's answer: tapping it sends the tag to the bot as the user's message and
   * puts the bot's answer to it in the conversation.
   */
  public static class BotMessageClickableSpan extends ClickableSpan {

    private final BotTag    tag;
    private final Recipient recipient;
    private final Context   context;

    public BotMessageClickableSpan(@NonNull BotTag tag, @NonNull Recipient recipient, @NonNull Context context) {
      this.tag       = tag;
      this.recipient = recipient;
      this.context   = context;
    }

    @Override
    public void onClick(@NonNull View widget) {
      Context app = context.getApplicationContext();
      SignalExecutors.BOUNDED.execute(() -> {
        // The thread is looked up off the main thread; the tag is sent as the user's message
        // before the bot's answer, so that is their order in the conversation.
        long threadId = DatabaseFactory.getThreadDatabase(app).getThreadIdFor(recipient);
        BotMessageManager.createOutGoingMessage(recipient, tag.getTag(), app);
        // The bot's answer is the tag's own description, added as an incoming message.
        BotMessageManager.createIncomingResponseMessage(recipient, (int) threadId, app, tag.getDescription());
      });
    }

    @Override
    public void updateDrawState(@NonNull TextPaint paint) {
      super.updateDrawState(paint);
      // The default link underline is removed, so a tag reads as a plain text button.
      paint.setUnderlineText(false);
    }
  }
}
