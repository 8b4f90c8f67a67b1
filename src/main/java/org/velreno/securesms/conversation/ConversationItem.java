/*
 * One message in the conversation screen: its text (formatting markers shown as styles, links
 * clickable; a bot's answer with its skill tags as buttons), its attachments' names and its time
 * and state. Outgoing messages lean to the end, incoming ones to the start.
 */
package org.velreno.securesms.conversation;

import android.content.Context;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import org.msb.vatan.R;
import org.velreno.securesms.attachments.Attachment;
import org.velreno.securesms.bots.BotMessageManager;
import org.velreno.securesms.bots.BotSkillTextUtil;
import org.velreno.securesms.database.DatabaseFactory;
import org.velreno.securesms.database.model.MessageRecord;
import org.velreno.securesms.database.model.MmsMessageRecord;
import org.velreno.securesms.mms.Slide;
import org.velreno.securesms.recipients.Recipient;
import org.velreno.securesms.util.DateUtils;
import org.velreno.securesms.util.FormattedTextUtil;
import org.velreno.securesms.util.LinkifierSpannableExtensionsKt;
import org.velreno.securesms.util.concurrent.SignalExecutors;
import org.whispersystems.signalservice.internal.push.BotSkillResponse;
import org.whispersystems.signalservice.internal.push.BotTag;
import org.whispersystems.signalservice.internal.util.JsonUtil;

import java.util.Locale;

public class ConversationItem extends LinearLayout {

  private TextView bodyText;
  private TextView attachmentsText;
  private TextView dateText;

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
    attachmentsText = findViewById(R.id.conversation_item_attachments);
    dateText        = findViewById(R.id.conversation_item_date);
    bodyText.setMovementMethod(LinkMovementMethod.getInstance());
  }

  public @Nullable MessageRecord getMessageRecord() {
    return messageRecord;
  }

  public void bind(@NonNull MessageRecord messageRecord, @NonNull Recipient conversationRecipient, @NonNull Locale locale) {
    this.messageRecord = messageRecord;

    setGravity(messageRecord.isOutgoing() ? Gravity.END : Gravity.START);
    bodyText.setText(getBody(messageRecord, conversationRecipient, locale));

    StringBuilder attachments = new StringBuilder();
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

    String time = DateUtils.getTimeString(getContext(), locale, messageRecord.getTimestamp());
    if (messageRecord.isFailed())       time = getContext().getString(R.string.ConversationItem_error_not_sent_tap_for_details);
    else if (messageRecord.isPending()) time = getContext().getString(R.string.ConversationItem_sending);
    dateText.setText(time);
  }

  private @NonNull CharSequence getBody(@NonNull MessageRecord messageRecord, @NonNull Recipient recipient, @NonNull Locale locale) {
    String body = messageRecord.getBody();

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

    SpannableString formatted = messageRecord.isFormattedText() ? FormattedTextUtil.setFormattedText(body) : new SpannableString(body);
    LinkifierSpannableExtensionsKt.addDetectedLinks(formatted);
    return formatted;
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
        long threadId = DatabaseFactory.getThreadDatabase(app).getThreadIdFor(recipient);
        BotMessageManager.createOutGoingMessage(recipient, tag.getTag(), app);
        BotMessageManager.createIncomingResponseMessage(recipient, (int) threadId, app, tag.getDescription());
      });
    }

    @Override
    public void updateDrawState(@NonNull TextPaint paint) {
      super.updateDrawState(paint);
      paint.setUnderlineText(false);
    }
  }
}
