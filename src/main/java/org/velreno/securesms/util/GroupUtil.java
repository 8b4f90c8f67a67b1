/*
 * Group and channel ids. The server and the messages carry a group's "reduced" id: the hex of its
 * id bytes. Addresses, threads and the group table use the "extended" id: the reduced id behind
 * the group prefix or the channel prefix.
 */
package org.velreno.securesms.util;

import android.content.Context;

import androidx.annotation.NonNull;

import org.velreno.securesms.util.Hex;

import java.io.IOException;

public class GroupUtil {

  private static final String ENCODED_GROUP_PREFIX   = "__textsecure_group__!";
  private static final String ENCODED_CHANNEL_PREFIX = "__text_unsecure_channel__!";

  public static @NonNull String getEncodedIdChannelOrGroup(@NonNull byte[] groupId, boolean isChannel) {
    return getExtendedId(Hex.toStringCondensed(groupId), isChannel);
  }

  /** The id bytes of an extended (or reduced) id. */
  public static @NonNull byte[] getDecodedId(String groupId) throws IOException {
    return Hex.fromStringCondensed(getReducedGroupOrChannelId(groupId));
  }

  /** The id without its group or channel prefix; a reduced id comes back as it is. */
  public static @NonNull String getReducedGroupOrChannelId(String groupId) {
    if (groupId.startsWith(ENCODED_GROUP_PREFIX))   return groupId.substring(ENCODED_GROUP_PREFIX.length());
    if (groupId.startsWith(ENCODED_CHANNEL_PREFIX)) return groupId.substring(ENCODED_CHANNEL_PREFIX.length());
    return groupId;
  }

  public static @NonNull String getExtendedId(String groupId, boolean isChannel) {
    return isChannel ? getExtendedChannelId(groupId) : getExtendedGroupId(groupId);
  }

  public static @NonNull String getExtendedGroupId(String groupId) {
    return ENCODED_GROUP_PREFIX + getReducedGroupOrChannelId(groupId);
  }

  public static @NonNull String getExtendedChannelId(String groupId) {
    return ENCODED_CHANNEL_PREFIX + getReducedGroupOrChannelId(groupId);
  }

  public static boolean isEncodedChannel(String groupId) {
    return groupId.startsWith(ENCODED_CHANNEL_PREFIX);
  }

  /** Whether this install keeps V2 groups only, ignoring V1 groups (a backup restore then skips them). */
  public static boolean isGroupV2ActiveWhenGroupV1Ignore(@NonNull Context context) {
    return TextSecurePreferences.isGroupV1Ignored(context);
  }

  public static boolean isEncodedChannelOrGroup(@NonNull String groupId) {
    return groupId.startsWith(ENCODED_GROUP_PREFIX) || isEncodedChannel(groupId);
  }
}
