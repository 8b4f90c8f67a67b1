/*
 * Builds a group message as an OutgoingMediaMessage and hands it to OutgoingSecureMediaMessage.
 * One constructor takes a group context that is already encoded as the body, plus a poll uuid. The
 * other encodes a GroupContext protobuf itself and keeps it along with a readable summary, so
 * isGroupUpdate and isGroupQuit can read its type. Both constructors fix the subscription id at
 * -1, the distribution type at 2 and the edit timestamp at -1, and set the server timestamp to the
 * sent time.
 */
package org.velreno.securesms.mms;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

import org.velreno.securesms.attachments.Attachment;
import org.velreno.securesms.contactshare.Contact;
import org.velreno.securesms.recipients.Recipient;
import org.velreno.securesms.util.Base64;
import org.whispersystems.signalservice.internal.push.SignalServiceProtos.GroupContext;

/**
 * A message to a group: a group update or quit (its group context, encoded as the body, with a
 * readable summary of the change), or a poll or exam sent to the group.
 */
public class OutgoingGroupMediaMessage extends OutgoingSecureMediaMessage {

  /**
   * The group context is null for messages built by the first constructor, so for those
   * isGroupUpdate and isGroupQuit both answer false.
   */
  private final @Nullable GroupContext group;
  private final @Nullable String       groupBody;
  private final @Nullable String       pollUuid;
  /**
   * The exam uuid is the only field that can change after construction, and it stays null until
   * setExamUuid is called.
   */
  private @Nullable String             examUuid;

  public OutgoingGroupMediaMessage(@NonNull Recipient recipient, @NonNull String encodedGroupContext,
                                   @Nullable List<Attachment> avatar, long sentTimeMillis, long expiresIn,
                                   @Nullable QuoteModel quote, @Nullable List<Contact> contacts, @Nullable String pollUuid)
  {
    // A null avatar list becomes a new empty list. The body is stored exactly as passed in, with
    // no encoding.
    super(new OutgoingMediaMessage(recipient, encodedGroupContext, avatar != null ? avatar : new LinkedList<>(), sentTimeMillis,
                                   -1, expiresIn, 2, quote, contacts, null, false, null, false, false, -1, null,
                                   null, null, false, sentTimeMillis, null, false));
    this.group     = null;
    this.groupBody = null;
    this.pollUuid  = pollUuid;
  }

  public OutgoingGroupMediaMessage(@NonNull Recipient recipient, @NonNull GroupContext group, @Nullable Attachment avatar,
                                   long sentTimeMillis, long expiresIn, @Nullable QuoteModel quote, @Nullable String groupBody)
  {
    // The body is the Base64 form of the protobuf bytes. A single avatar is wrapped in a mutable
    // one-element list, and a null avatar gives an empty list.
    super(new OutgoingMediaMessage(recipient, Base64.encodeBytes(group.toByteArray()),
                                   avatar != null ? new LinkedList<>(Collections.singletonList(avatar)) : new LinkedList<>(),
                                   sentTimeMillis, -1, expiresIn, 2, quote, null, null, false, null, false, false, -1,
                                   null, null, null, false, sentTimeMillis, null, false));
    this.group     = group;
    this.groupBody = groupBody;
    this.pollUuid  = null;
  }

  @Override
  public boolean isGroup() {
    return true;
  }

  public boolean isGroupUpdate() {
    // Both this check and isGroupQuit compare the stored context's type, so a context with any
    // other type answers false to both.
    return group != null && group.getType() == GroupContext.Type.UPDATE;
  }

  public boolean isGroupQuit() {
    return group != null && group.getType() == GroupContext.Type.QUIT;
  }

  public @Nullable GroupContext getGroupContext() {
    return group;
  }

  /** The readable summary of a group update, stored in group_body. */
  public @Nullable String getGroupBody() {
    return groupBody;
  }

  public @Nullable String getPollUuid() {
    return pollUuid;
  }

  public @Nullable String getExamUuid() {
    return examUuid;
  }

  public void setExamUuid(@Nullable String examUuid) {
    this.examUuid = examUuid;
  }
}
