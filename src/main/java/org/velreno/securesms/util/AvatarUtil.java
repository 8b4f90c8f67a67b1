/*
 * Keeps the avatar a server message carries (Base64 of the image; empty for none) as the local
 * avatar of an address, and names it on the recipient so that its pictures are redrawn.
 */
package org.velreno.securesms.util;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import org.velreno.securesms.database.Address;
import org.velreno.securesms.database.RecipientDatabase;
import org.velreno.securesms.logging.Log;
import org.velreno.securesms.profiles.AvatarHelper;
import org.velreno.securesms.recipients.Recipient;

import java.io.IOException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public final class AvatarUtil {

  private static final String TAG = Log.tag(AvatarUtil.class);

  private AvatarUtil() {}

  public static void setEncodedAvatar(@NonNull Context context, @Nullable String encodedAvatar, @NonNull Address address,
                                      @NonNull RecipientDatabase recipientDatabase, @NonNull Recipient recipient)
  {
    try {
      byte[] avatar = encodedAvatar == null || encodedAvatar.isEmpty() ? null : Base64.decode(encodedAvatar);
      String id     = avatar == null ? null : Hex.toStringCondensed(MessageDigest.getInstance("SHA-256").digest(avatar));

      RecipientDatabase.RecipientSettings settings = recipientDatabase.getRecipientSettings(address).orNull();
      if (id != null && settings != null && id.equals(settings.getProfileAvatar())) return;

      AvatarHelper.setAvatar(context, address, avatar);
      recipientDatabase.setProfileAvatar(recipient, id);
    } catch (IOException | NoSuchAlgorithmException e) {
      Log.w(TAG, "Could not keep the avatar of " + address, e);
    }
  }
}
