/*
 * Updates a (v1) group from this device: stores its members, admins, title and avatar, and sends
 * the members a group update message (its group context) through the message sender.
 */
package org.velreno.securesms.groups;

import android.content.Context;
import android.graphics.Bitmap;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.protobuf.ByteString;

import org.velreno.securesms.database.Address;
import org.velreno.securesms.database.DatabaseFactory;
import org.velreno.securesms.database.GroupDatabase;
import org.velreno.securesms.mms.OutgoingGroupMediaMessage;
import org.velreno.securesms.recipients.Recipient;
import org.velreno.securesms.sms.MessageSender;
import org.velreno.securesms.util.BitmapUtil;
import org.velreno.securesms.util.GroupUtil;
import org.velreno.securesms.util.TextSecurePreferences;
import org.whispersystems.signalservice.internal.push.SignalServiceProtos.GroupContext;

import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

public final class GroupManager {

  private GroupManager() {}

  /** The local number is always kept among the members. */
  public static @NonNull GroupActionResult updateGroup(@NonNull Context context, @NonNull String groupId, @NonNull Set<Recipient> members,
                                                       @Nullable Bitmap avatar, @Nullable String name, @NonNull Set<Recipient> admins,
                                                       boolean silent)
      throws IOException
  {
    GroupDatabase groupDatabase = DatabaseFactory.getGroupDatabase(context);
    byte[]        avatarBytes   = BitmapUtil.toByteArray(avatar);

    Set<Address> memberAddresses = new LinkedHashSet<>();
    for (Recipient member : members) memberAddresses.add(member.getAddress());
    memberAddresses.add(Address.fromSerialized(TextSecurePreferences.getLocalNumber(context)));

    List<Address> adminAddresses = new ArrayList<>();
    for (Recipient admin : admins) adminAddresses.add(admin.getAddress());

    groupDatabase.updateAdminAndMembers(null, groupId, adminAddresses, new ArrayList<>(memberAddresses));
    groupDatabase.updateTitle(null, groupId, name);
    groupDatabase.updateAvatar(groupId, avatarBytes);

    List<String> numbers = new ArrayList<>();
    for (Address address : memberAddresses) numbers.add(address.serialize());

    GroupContext.Builder groupContext = GroupContext.newBuilder()
                                                    .setId(ByteString.copyFrom(GroupUtil.getDecodedId(groupId)))
                                                    .setType(GroupContext.Type.UPDATE)
                                                    .addAllMembers(numbers);
    if (name != null) groupContext.setName(name);

    Recipient                 groupRecipient = Recipient.from(context, Address.fromSerialized(groupId), false);
    OutgoingGroupMediaMessage message        = new OutgoingGroupMediaMessage(groupRecipient, groupContext.build(), null,
                                                                             System.currentTimeMillis(), 0, null, null);
    long threadId = MessageSender.send(context, message, -1, null);
    return new GroupActionResult(groupRecipient, threadId);
  }

  /** The group an update acted on and the thread its update message went to (-1 when it failed). */
  public static class GroupActionResult {
    private final Recipient groupRecipient;
    private final long      threadId;

    public GroupActionResult(@NonNull Recipient groupRecipient, long threadId) {
      this.groupRecipient = groupRecipient;
      this.threadId       = threadId;
    }

    public @NonNull Recipient getGroupRecipient() {
      return groupRecipient;
    }

    public long getThreadId() {
      return threadId;
    }
  }
}
