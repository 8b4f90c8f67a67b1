/*
 * Whole-group updates, as the leave, hand-over and add-to-group flows make them: the group's new
 * members, admins, title and avatar are stored, members and admins new to the group reach the
 * server through the group's own operations (GroupManagerV2), and an update message is stored in
 * the group's thread.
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
import org.velreno.securesms.groupsv2.GroupActionTypes;
import org.velreno.securesms.groupsv2.GroupManagerV2;
import org.velreno.securesms.mms.OutgoingGroupMediaMessage;
import org.velreno.securesms.recipients.Recipient;
import org.velreno.securesms.sms.MessageSender;
import org.velreno.securesms.util.BitmapUtil;
import org.velreno.securesms.util.GroupUtil;
import org.whispersystems.signalservice.internal.push.SignalServiceProtos.GroupContext;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

public final class GroupManager {

  private GroupManager() {}

  /**
   * Additions reach the server before anything is stored, and the group table changes only after
   * both sends succeed, so a refused add throws IOException and leaves the stored group as it was.
   * Only additions go through GroupManagerV2; members and admins absent from the sets simply drop
   * out when the stored lists are replaced. The result holds the group's recipient and the thread
   * id MessageSender returns for the stored update message.
   */
  public static @NonNull GroupActionResult updateGroup(@NonNull Context context, @NonNull String groupId,
                                                       @NonNull Set<Recipient> members, @Nullable Bitmap avatar,
                                                       @Nullable String name, @NonNull Set<Recipient> admins,
                                                       boolean isAvatarUpdate)
      throws IOException
  {
    GroupDatabase               groupDatabase = DatabaseFactory.getGroupDatabase(context);
    GroupDatabase.GroupRecord   group         = groupDatabase.getGroup(groupId).orNull();
    // An unknown id fails before anything is sent or stored.
    if (group == null) throw new IOException("Unknown group " + groupId);

    List<Address> memberAddresses = addresses(members);
    List<Address> adminAddresses  = addresses(admins);

    // For example, stored members A, B and a new set B, C send ADD for C only; an empty difference
    // sends nothing at all.
    send(context, groupId, GroupActionTypes.ADD, added(memberAddresses, group.getMembers()));
    send(context, groupId, GroupActionTypes.ADDED_ADMIN, added(adminAddresses, group.getAdmins()));

    byte[] avatarBytes = BitmapUtil.toByteArray(avatar);
    // Both stored lists are replaced by the given sets as a whole, not merged with what was there.
    groupDatabase.updateAdminAndMembers(null, groupId, adminAddresses, memberAddresses);
    groupDatabase.updateTitle(null, groupId, name);
    // Without isAvatarUpdate the stored avatar stays, whatever the avatar argument holds.
    if (isAvatarUpdate) groupDatabase.updateAvatar(groupId, avatarBytes);

    // The update message carries the full new member and admin lists rather than the differences,
    // plus the title when one is given.
    GroupContext.Builder groupContext = GroupContext.newBuilder()
                                                    .setId(ByteString.copyFrom(GroupUtil.getDecodedId(groupId)))
                                                    .setType(GroupContext.Type.UPDATE)
                                                    .setIsAvatarUpdate(isAvatarUpdate);
    if (name != null) groupContext.setName(name);
    for (Address member : memberAddresses) groupContext.addMembers(member.serialize());
    for (Address admin : adminAddresses) groupContext.addAdmins(admin.serialize());

    Recipient groupRecipient = Recipient.from(context, Address.fromSerialized(groupId), false);
    long      threadId       = MessageSender.send(context, new OutgoingGroupMediaMessage(groupRecipient, groupContext.build(), null,
                                                                                         System.currentTimeMillis(), 0, null, null),
                                                  -1, null);
    return new GroupActionResult(groupRecipient, threadId);
  }

  private static void send(@NonNull Context context, @NonNull String groupId, @NonNull GroupActionTypes type, @NonNull List<String> addresses)
      throws IOException
  {
    if (addresses.isEmpty()) return;
    // GroupManagerV2 answers a refused operation with thread id -1, which is turned into an
    // IOException naming the action type; the isEmpty check above skips the call when there is
    // nothing to add.
    if (GroupManagerV2.processOutgoingUpdateMessageBase(context, groupId, addresses, type, false, null, null).getThreadId() == -1) {
      throw new IOException("Group update refused: " + type);
    }
  }

  /**
   * The set's iteration order becomes the list's order, and so the order of members and admins in
   * the update message.
   */
  private static @NonNull List<Address> addresses(@NonNull Set<Recipient> recipients) {
    List<Address> addresses = new ArrayList<>(recipients.size());
    for (Recipient recipient : recipients) addresses.add(recipient.getAddress());
    return addresses;
  }

  /**
   * Returns the serialized addresses that are in now but not in before, in the order of now; each
   * check is a linear contains on the before list.
   */
  private static @NonNull List<String> added(@NonNull List<Address> now, @NonNull List<Address> before) {
    List<String> added = new ArrayList<>();
    for (Address address : now) if (!before.contains(address)) added.add(address.serialize());
    return added;
  }

  public static class GroupActionResult {
    private final Recipient groupRecipient;
    private final long      threadId;

    public GroupActionResult(Recipient groupRecipient, long threadId) {
      this.groupRecipient = groupRecipient;
      this.threadId       = threadId;
    }

    public Recipient getGroupRecipient() {
      return groupRecipient;
    }

    public long getThreadId() {
      return threadId;
    }
  }
}
