package org.velreno.securesms.bots;

import android.content.Context;
import android.text.TextUtils;

import java.io.IOException;
import java.util.Collections;
import java.util.List;

import org.msb.vatan.R;
import org.velreno.securesms.attachments.AttachmentId;
import org.velreno.securesms.attachments.DatabaseAttachment;
import org.velreno.securesms.database.Address;
import org.velreno.securesms.database.DatabaseFactory;
import org.velreno.securesms.database.MessagingDatabase;
import org.velreno.securesms.database.MmsDatabase;
import org.velreno.securesms.database.MmsSmsColumns;
import org.velreno.securesms.database.MmsSmsDatabase;
import org.velreno.securesms.database.NoSuchMessageException;
import org.velreno.securesms.database.SmsDatabase;
import org.velreno.securesms.database.ThreadDatabase;
import org.velreno.securesms.database.model.DisplayRecord;
import org.velreno.securesms.database.model.MessageRecord;
import org.velreno.securesms.database.model.MmsMessageRecord;
import org.velreno.securesms.dependencies.ApplicationDependencies;
import org.velreno.securesms.jobs.AttachmentDownloadJob;
import org.velreno.securesms.logging.Log;
import org.velreno.securesms.mms.IncomingMediaMessage;
import org.velreno.securesms.mms.MmsException;
import org.velreno.securesms.mms.Slide;
import org.velreno.securesms.recipients.Recipient;
import org.velreno.securesms.sms.IncomingEncryptedMessage;
import org.velreno.securesms.sms.IncomingTextMessage;
import org.velreno.securesms.sms.OutgoingEncryptedMessage;
import org.velreno.securesms.util.DateUtils;
import org.velreno.securesms.util.Util;
import org.whispersystems.libsignal.util.guava.Optional;
import org.whispersystems.signalservice.api.SignalServiceAccountManager;
import org.whispersystems.signalservice.api.messages.SignalServiceAttachment;
import org.whispersystems.signalservice.api.messages.SignalServiceAttachmentPointer;
import org.whispersystems.signalservice.internal.push.BotDTO;
import org.whispersystems.signalservice.internal.push.BotSkillResponse;
import org.whispersystems.signalservice.internal.push.BotTag;
import org.whispersystems.signalservice.internal.util.JsonUtil;

/**
 * Manages messages in thread that need to be related to bot skills
 */
public class BotMessageManager {

  private static final String TAG = BotMessageManager.class.getSimpleName();

  /**
   * Inserts an outgoing message to the bot's thread and marks it as sent, delivered and read
   * @param recipient Holds the bot information
   * @param body The message text
   * @param context Should not be null
   */
  public static void createOutGoingMessage(Recipient recipient, String body, Context context) {
    SmsDatabase smsDatabase = DatabaseFactory.getSmsDatabase(context);
    MmsSmsDatabase mmsSmsDatabase = DatabaseFactory.getMmsSmsDatabase(context);
    ThreadDatabase threadDatabase = DatabaseFactory.getThreadDatabase(context);
    long threadId = threadDatabase.getThreadIdFor(recipient);
    try {
      OutgoingEncryptedMessage outgoingMessage = new OutgoingEncryptedMessage(recipient, body, 0L, false);
      long serverTimestamp = DateUtils.getServerTimestamp(context);
      // The message is stored in the outbox first so that it gets a row id. The steps below change
      // its state through that id.
      long messageId = smsDatabase.insertMessageOutbox(null, threadId, outgoingMessage, System.currentTimeMillis(), null, -1, serverTimestamp, false);
      DisplayRecord messageRecord = smsDatabase.getSmsMessage(messageId);
      // Receipt counters find the message by sender address and sent date, so the key is built
      // from the stored record rather than the outgoing object.
      MessagingDatabase.SyncMessageId syncMessageId = new MessagingDatabase.SyncMessageId(messageRecord.getRecipient().getAddress(), messageRecord.getDateSent());
      // Marking it sent before adding the delivery and read receipts makes the message show as
      // fully delivered and read. No network send takes place.
      smsDatabase.markAsSent(messageId, true);
      mmsSmsDatabase.incrementDeliveryReceiptCount(syncMessageId, System.currentTimeMillis());
      mmsSmsDatabase.incrementReadReceiptCount(syncMessageId, System.currentTimeMillis());
      // Refreshes the thread summary so that the list shows the new last message.
      threadDatabase.update(null, threadId, true);
    } catch (NoSuchMessageException e) {
      Log.e(TAG, e);
    }
  }

  /**
   * Creates a messages in a given thread as a response to selecting a skill tag as input message
   * @param recipient Holds the bot information
   * @param threadId Sent to the bot server along with the request
   * @param context Should not be null
   * @param description Description that will be sent to the bot server according to the selected tag
   */
  public static void createIncomingResponseMessage(Recipient recipient, int threadId, Context context, String description) {
    BotSkillResponse response = getTagResponse(recipient.getAddress(), threadId, description);
    // A null response (the request failed) or one with neither a description nor tags falls back
    // to the "no skills" message.
    if (response == null || (TextUtils.isEmpty(response.getDescription()) && (response.getTags() == null || response.getTags().isEmpty()))) {
      createNonSkillMessage(context, recipient);
    } else {
      // An attachment id of -1 means there is no attachment. Any other value takes the media path.
      boolean isSecure = response.getAttachmentId() != -1;
      createIncomingMessage(context, recipient, response, isSecure);
    }
  }

  /**
   * Creates a bot message when bot not supported any thinges
   * @param context Shouldn't not be null
   * @param recipient
   */
  public static void createNonSkillMessage(Context context, Recipient recipient) {
    BotSkillResponse response = createBotMessageWithoutTag(context.getString(R.string.BotMessageManager_Unfortunately_I_do_not_have_the_skills_to_assist_you));
    createIncomingMessage(context, recipient, response, false);
  }

  /**
   * Created the No_TAG response for non available bot commands
   * @param botDescription
   */
  public static BotSkillResponse createBotMessageWithoutTag(String botDescription) {
    BotSkillResponse response = new BotSkillResponse();
    response.setDescription(botDescription);
    response.setTags(Collections.<BotTag>emptyList());
    return response;
  }

  /**
   * Send request the the bot server for a skill tag response
   *
   * @param botAddress the address of the bot
   * @param threadId   used for the data server
   * @param description  on selecting the tag, this description will be sent to bot server
   */
  public static BotSkillResponse getTagResponse(Address botAddress, int threadId, String description) {
    SignalServiceAccountManager accountManager = ApplicationDependencies.getSignalServiceAccountManager();
    try {
      BotDTO data = new BotDTO(botAddress.serialize(), "", "", threadId, false, description);
      BotSkillResponse response = accountManager.navigateSkillBot(data);
      // Null tags become an empty list, so callers can iterate without a null check. A null return
      // still means an IO failure.
      if (response.getTags() == null) {
        response.setTags(Collections.<BotTag>emptyList());
      }
      return response;
    } catch (IOException e) {
      Log.e(TAG, e);
      return null;
    }
  }

  /**
   * Re-sends the skills tags and navigation (in case of lost)
   * @param context should not be null
   * @param recipient Holds a bot information
   */
  public static void resendSkillsAsMessage(Context context, Recipient recipient) {
    SignalServiceAccountManager accountManager = ApplicationDependencies.getSignalServiceAccountManager();
    try {
      // Requests the bot's skills with thread id 0 and no description. An empty or missing tag
      // list posts the "no skills" message instead.
      BotDTO data = new BotDTO(recipient.getAddress().serialize(), "", "", 0, false, null);
      BotSkillResponse response = accountManager.navigateSkillBot(data);
      if (response.getTags() != null && !response.getTags().isEmpty()) {
        createIncomingMessage(context, recipient, response, false);
      } else {
        createNonSkillMessage(context, recipient);
      }
    } catch (IOException e) {
      Log.e(TAG, e);
    }
  }

  /**
   * Retrieve the latest tags from server, and create a new message if none present
   * @param context
   * @param recipient
   * @param threadId
   * @return
   */
  public static List<BotTag> getServerSkills(Context context, Recipient recipient, long threadId) {
    String phoneNumber = recipient.getAddress().serialize();
    // Stays empty when the request fails or the server sends no tags.
    List<BotTag> Tags = Collections.emptyList();
    SignalServiceAccountManager accountManager = ApplicationDependencies.getSignalServiceAccountManager();
    try {
      BotDTO data = new BotDTO(phoneNumber, "", "", 0, false, null);
      BotSkillResponse response = accountManager.navigateSkillBot(data);
      if (response.getTags() != null) {
        Tags = response.getTags();
      }
      // Create a new message
      long conversationCount = DatabaseFactory.getMmsSmsDatabase(context).getConversationCount(threadId);
      // The bot's message is only seeded into an empty thread, so repeated calls do not add
      // duplicate messages.
      if (conversationCount == 0) {
        // The response is stored as returned; it may have null tags even though the returned list
        // is never null.
        createIncomingMessage(context, recipient, response, false);
      }
    } catch (IOException e) {
      Log.e(TAG, e);
    }
    return Tags;
  }

  /**
   * Creates an incoming bot message in the recipient's thread
   * @param context Not null hopefully
   * @param recipient Holds the bot information
   * @param response holds all the relevant information (tags, description)
   * @param isEncrypted whether the response is inserted as a media message with an attachment
   */
  public static void createIncomingMessage(Context context, Recipient recipient, BotSkillResponse response, boolean isEncrypted) {
    MmsDatabase mmsDatabase = DatabaseFactory.getMmsDatabase(context);
    ThreadDatabase threadDatabase = DatabaseFactory.getThreadDatabase(context);
    long threadId = threadDatabase.getThreadIdFor(recipient);

    IncomingTextMessage textMessage;
    IncomingEncryptedMessage encryptedMessage;
    // Inject a new Media/Text Message to the DB
    if (isEncrypted) {
      try {
        IncomingMediaMessage mediaMessage = handleMediaMessageForBot(recipient.getAddress(), System.currentTimeMillis(), response);
        Optional<MessagingDatabase.InsertResult> result = mmsDatabase.insertSecureDecryptedMessageInbox(null, mediaMessage, threadId);

        if (result.isPresent()) {
         MessageRecord messageRecord = mmsDatabase.getMessageRecord(result.get().getMessageId());
         // Only the first slide is used. handleMediaMessageForBot always builds exactly one
         // attachment.
         Slide slide = ((MmsMessageRecord) messageRecord).getSlideDeck().getSlides().get(0);
         AttachmentId attachmentId = ((DatabaseAttachment) slide.asAttachment()).getAttachmentId();
         // The inserted message holds only a pointer, so a download job is queued to fetch the
         // attachment.
         ApplicationDependencies.getJobManager().add(new AttachmentDownloadJob(messageRecord.getId(), attachmentId, false));
         }
       } catch (NoSuchMessageException | MmsException e) {
         // On failure the message is skipped, but the thread is still refreshed below.
         Log.e(TAG, e.getLocalizedMessage());
       }
    } else {
      long timestamp = System.currentTimeMillis();
      // The whole response is stored as the JSON body. BotSkillTextUtil parses it back to get the
      // description and tags.
      String responseJson = JsonUtil.toJson(response);
      textMessage = handleIncomingTextMessageForBot(timestamp, responseJson, recipient);
      encryptedMessage = new IncomingEncryptedMessage(textMessage, responseJson);
      SmsDatabase smsDatabase = DatabaseFactory.getSmsDatabase(context);
      smsDatabase.insertMessageInbox(null, encryptedMessage, MmsSmsColumns.Types.getIncomingEncryptedMessageType(), -1, false, false, false);

    }
    // Runs on both paths, including after a failed media insert.
    threadDatabase.update(null, threadId, true);
  }

  /**
   * Creates an <code>IncomingTextMessage</code> from a given <code>recipient</code> at a given <code>timestamp</code>
   * @param timestamp Hold the set time if the created message
   * @param responseJson The message content as serialized json
   * @param recipient Hold the sender information
   * @return the created message
   */
  public static IncomingTextMessage handleIncomingTextMessageForBot(long timestamp, String responseJson, Recipient recipient) {
    // The body is trimmed before it is stored. The same timestamp is used for both the sent and
    // received times.
    return new IncomingTextMessage(recipient.getAddress(),
      1,
      timestamp,
      responseJson.trim(),
      Optional.absent(),
      0,
      "",
      timestamp,
      true,
      false);
  }


  /**
   *  Creates an incoming media message that holds the description and the attachment sent from the server.
   *
   * @param address The address of the bot
   * @param timestamp Same as the <code>createIncomingMessage()</code>
   * @param response Holds the description and attachment information
   * @return <code>IncomingMediaMessage</code> that will be inserted to the database
   */
  public static IncomingMediaMessage handleMediaMessageForBot(Address address, long timestamp, BotSkillResponse response) {
    return new IncomingMediaMessage(address,
      timestamp,
      -1,
      0,
      false,
      false,
      Optional.fromNullable(""),
      Optional.fromNullable(response.getDescription()),
      Optional.absent(),
      createSignalServiceAttachmentMessages(response),
      Optional.absent(),
      Optional.absent(),
      Optional.absent(),
      "",
      Optional.absent(),
      Optional.absent(),
      timestamp,
      true,
      false);
  }

  /**
   * Crate the <code>SignalServiceAttachmentPointer</code> of the desire bot attachment
   * @param response should hold all relevant information about the response
   * @return the attachments list
   */
  public static Optional<List<SignalServiceAttachment>> createSignalServiceAttachmentMessages(BotSkillResponse response) {
    // The key is 64 fresh random bytes rather than server data. The size is narrowed from long to
    // int, which the pointer requires.
    final List<SignalServiceAttachment> attachmentPointers = Collections.singletonList(new SignalServiceAttachmentPointer(response.getAttachmentId(),
      response.getContentType(),
      Util.getSecretBytes(64),
      "",
      Optional.of(Integer.valueOf((int) response.getAttachmentSize())),
      Optional.<byte[]>absent(),
      0,
      0,
      Optional.<String>absent(),
      Optional.of(response.getAttachmentName()),
      false,
      0,
      Optional.absent(),
      false,
      -1,
      null,
      null));
    return Optional.of(attachmentPointers);
  }
}
