/*
 * The base of the jobs that send stored messages through the service: onPushSend() does the
 * sending once the network is there. Gives its jobs the attachment pointers of uploaded
 * attachments, the Content bytes of a message, and the group and channel send (sealed with the
 * group key for the members, with a transcript for this account's other devices).
 */
package org.velreno.securesms.jobs;

import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.google.protobuf.ByteString;

import org.velreno.securesms.attachments.Attachment;
import org.velreno.securesms.channel.ChannelManager;
import org.velreno.securesms.database.Address;
import org.velreno.securesms.dependencies.ApplicationDependencies;
import org.velreno.securesms.groupsv2.GroupManagerV2;
import org.velreno.securesms.linkPreview.LinkPreview;
import org.velreno.securesms.mms.OutgoingMediaMessage;
import org.velreno.securesms.util.Base64;
import org.velreno.securesms.util.GroupUtil;
import org.whispersystems.libsignal.util.guava.Optional;
import org.whispersystems.signalservice.api.messages.SignalServiceAttachment;
import org.whispersystems.signalservice.api.messages.SignalServiceAttachmentPointer;
import org.whispersystems.signalservice.api.messages.SignalServiceDataMessage;
import org.whispersystems.signalservice.api.messages.SignalServiceGroup;
import org.whispersystems.signalservice.api.push.SignalServiceAddress;
import org.whispersystems.signalservice.internal.push.OutgoingPushMessageList;
import org.whispersystems.signalservice.internal.push.SignalServiceProtos;

import java.io.IOException;
import java.util.LinkedList;
import java.util.List;

/**
 * The class adds no fields of its own; sendToGroup reads only the context it inherits from
 * BaseJob, which it passes to the group and channel managers.
 */
public abstract class PushSendJob extends BaseJob {

  protected PushSendJob(@NonNull Parameters parameters) {
    super(parameters);
  }

  @Override
  protected void onRun() throws Exception {
    // onRun only forwards to onPushSend, so any exception thrown there leaves onRun unchanged.
    onPushSend();
  }

  /**
   * Called on each run; subclasses read their stored message here, send it with the helpers below
   * and record the outcome.
   */
  protected abstract void onPushSend() throws Exception;

  protected @NonNull SignalServiceAddress getPushAddress(@NonNull Address address) {
    // The serialized form of the local address is used unchanged as the service identifier, so
    // whatever address.serialize() returns for a contact becomes the destination name.
    return new SignalServiceAddress(address.serialize());
  }

  /**
   * Pointers to the server copies of the uploaded attachments; quoted ones only when asked for.
   * Link preview images travel among the attachments.
   */
  protected @NonNull List<SignalServiceAttachment> getAttachmentPointersFor(@NonNull List<Attachment> attachments, boolean includeQuotes,
                                                                            boolean hasLinkPreview)
      throws IOException
  {
    // A LinkedList keeps the pointers in the order of the input attachments, and
    // createMessageContent later encodes them in that order.
    List<SignalServiceAttachment> pointers = new LinkedList<>();

    for (Attachment attachment : attachments) {
      // Quoted attachments are left out unless the caller sets includeQuotes.
      if (attachment.isQuote() && !includeQuotes) continue;
      // An attachment with no location or no key cannot become a pointer, so it is skipped; the
      // result can therefore be shorter than the input, or empty.
      if (TextUtils.isEmpty(attachment.getLocation()) || TextUtils.isEmpty(attachment.getKey())) continue;

      // The location string is parsed as the numeric server id, so it must hold only digits or
      // Long.parseLong throws NumberFormatException. The key is stored as Base64 and decoded to
      // raw bytes. The digest goes the other way, from bytes to a Base64 string, and is absent
      // when null. The size is narrowed to int.
      pointers.add(new SignalServiceAttachmentPointer(Long.parseLong(attachment.getLocation()), attachment.getContentType(),
                                                      Base64.decode(attachment.getKey()), null,
                                                      Optional.of((int) attachment.getSize()), Optional.absent(),
                                                      attachment.getWidth(), attachment.getHeight(),
                                                      Optional.fromNullable(attachment.getDigest() != null ? Base64.encodeBytes(attachment.getDigest()) : null),
                                                      Optional.fromNullable(attachment.getFileName()), attachment.isVoiceNote(), 0,
                                                      Optional.fromNullable(attachment.getCaption()), true, -1,
                                                      attachment.getBlurHash(), attachment.getFileServerUrl()));
    }

    return pointers;
  }

  /** The message's link preview, if it has one; its image travels among the attachments. */
  protected @NonNull Optional<LinkPreview> getLinkFor(@NonNull OutgoingMediaMessage message) {
    // Only the first link preview is used; an empty list gives absent instead of reaching get(0).
    return message.getLinkPreviews().isEmpty() ? Optional.absent() : Optional.of(message.getLinkPreviews().get(0));
  }

  /** The Content bytes of a message, or of the transcript of it sent to destination. */
  protected static @NonNull byte[] createMessageContent(@NonNull SignalServiceDataMessage message, @NonNull Optional<String> syncDestination) {
    // Timestamp, expire timer, dangerous URLs and the three flags are always written; the fields
    // below are set only when present, so an absent optional leaves its proto field unset.
    SignalServiceProtos.DataMessage.Builder data = SignalServiceProtos.DataMessage.newBuilder()
                                                                                  .setTimestamp(message.getTimestamp())
                                                                                  .setExpireTimer(message.getExpiresInSeconds())
                                                                                  .addAllDangerousUrls(message.getDangerousUrls())
                                                                                  .setIsFormattedText(message.isFormattedText())
                                                                                  .setIsGroupV2(message.isGroupV2())
                                                                                  .setIsBroadcast(message.isBroadcast());

    if (message.getBody().isPresent())       data.setBody(message.getBody().get());
    if (message.getProfileKey().isPresent()) data.setProfileKey(ByteString.copyFrom(message.getProfileKey().get()));

    // Only the group id goes into the GroupContext, always with type DELIVER; no member list or
    // name is written here.
    if (message.getGroupInfo().isPresent()) {
      data.setGroup(SignalServiceProtos.GroupContext.newBuilder()
                                                    .setId(ByteString.copyFrom(message.getGroupInfo().get().getGroupId()))
                                                    .setType(SignalServiceProtos.GroupContext.Type.DELIVER));
    }

    // An absent attachment list is read as empty, so a message without attachments adds none.
    for (SignalServiceAttachment attachment : message.getAttachments().or(new LinkedList<>())) {
      // Attachments that are not pointers are dropped from the encoded message.
      if (!attachment.isPointer()) continue;
      SignalServiceAttachmentPointer            pointer = attachment.asPointer();
      // The numeric pointer id is written as its decimal string, e.g. 42 becomes "42".
      SignalServiceProtos.AttachmentPointer.Builder out = SignalServiceProtos.AttachmentPointer.newBuilder()
                                                                                               .setId(String.valueOf(pointer.getId()))
                                                                                               .setContentType(pointer.getContentType())
                                                                                               .setKey(ByteString.copyFrom(pointer.getKey()));
      if (pointer.getSize().isPresent())     out.setSize(pointer.getSize().get());
      if (pointer.getFileName().isPresent()) out.setFileName(pointer.getFileName().get());
      if (pointer.getDigest().isPresent())   out.setDigest(ByteString.copyFrom(pointer.getDigest().get()));
      if (pointer.getCaption().isPresent())  out.setCaption(pointer.getCaption().get());
      // Width, height and the voice-note flag are always set, even when they are zero or false.
      out.setWidth(pointer.getWidth()).setHeight(pointer.getHeight()).setVoiceNote(pointer.getVoiceNote());
      data.addAttachments(out);
    }

    SignalServiceProtos.Content.Builder content = SignalServiceProtos.Content.newBuilder();

    // With a destination, the same DataMessage is wrapped in SyncMessage.Sent with that
    // destination and the message's own timestamp, forming a transcript; without one, it becomes
    // the Content's DataMessage directly.
    if (syncDestination.isPresent()) {
      content.setSyncMessage(SignalServiceProtos.SyncMessage.newBuilder()
                                                            .setSent(SignalServiceProtos.SyncMessage.Sent.newBuilder()
                                                                                                         .setDestination(syncDestination.get())
                                                                                                         .setTimestamp(message.getTimestamp())
                                                                                                         .setMessage(data)));
    } else {
      content.setDataMessage(data);
    }

    // Callers get serialized Content bytes, which the group and channel managers then seal.
    return content.build().toByteArray();
  }

  /**
   * Sends a message to the members of a group or channel (groupAddress): sealed with its key by
   * GroupManagerV2 or ChannelManager, with a transcript for this account's other devices.
   */
  protected void sendToGroup(@NonNull Address groupAddress, @NonNull SignalServiceDataMessage message) throws IOException {
    // The full encoded group string decides between channel and group and becomes the transcript's
    // destination; the reduced form addresses the send.
    String               groupId   = groupAddress.toGroupString();
    boolean              isChannel = GroupUtil.isEncodedChannel(groupId);
    String               reduced   = GroupUtil.getReducedGroupOrChannelId(groupId);
    // The reduced id is used both as the address name and as its optional second part.
    SignalServiceAddress group     = new SignalServiceAddress(reduced, Optional.of(reduced));

    // Only timestamp, body, attachments, expiration, dangerous URLs and formatting are copied from
    // message; anything else on it, such as a profile key, does not reach the content. groupV2 is
    // true only for groups, and the group info carries the decoded id together with the channel
    // flag.
    SignalServiceDataMessage withGroup = SignalServiceDataMessage.newBuilder()
                                                                 .withTimestamp(message.getTimestamp())
                                                                 .withBody(message.getBody().orNull())
                                                                 .withAttachments(message.getAttachments().orNull())
                                                                 .withExpiration(message.getExpiresInSeconds())
                                                                 .withDangerousUrls(message.getDangerousUrls())
                                                                 .asFormattedText(message.isFormattedText())
                                                                 .withGroupV2(!isChannel)
                                                                 .asGroupMessage(new SignalServiceGroup(GroupUtil.getDecodedId(groupId), isChannel))
                                                                 .build();

    // Both byte arrays come from the same rebuilt message, so members and this account's other
    // devices get the same timestamp and body; only the transcript names groupId as its
    // destination.
    byte[] content    = createMessageContent(withGroup, Optional.absent());
    byte[] transcript = createMessageContent(withGroup, Optional.of(groupId));

    List<OutgoingPushMessageList> lists = new LinkedList<>();
    // Channels and groups are sealed by different managers; each pair's lists, for members and for
    // the transcript, are joined before sending.
    if (isChannel) {
      lists.addAll(ChannelManager.processOutgoingMessage(context, group, message.getTimestamp(), content, false, 0));
      lists.addAll(ChannelManager.processSyncOutgoingMessage(context, group, message.getTimestamp(), transcript, false, 0));
    } else {
      lists.addAll(GroupManagerV2.processOutgoingMessage(context, group, message.getTimestamp(), content, false, 0));
      lists.addAll(GroupManagerV2.processSyncOutgoingMessage(context, group, message.getTimestamp(), transcript, false, 0));
    }

    // Every list goes out in one sendGroupMessages call; an IOException from it reaches the
    // caller.
    ApplicationDependencies.getSignalServiceMessageSender().sendGroupMessages(lists);
  }
}
