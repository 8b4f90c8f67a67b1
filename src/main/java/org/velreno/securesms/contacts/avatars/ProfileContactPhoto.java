/*
 * A profile avatar stored on this device (AvatarHelper's file for the address). avatarObject names
 * the version of the avatar, so a new avatar for the same address gets a fresh cache entry.
 */
package org.velreno.securesms.contacts.avatars;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import org.velreno.securesms.database.Address;
import org.velreno.securesms.profiles.AvatarHelper;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.security.MessageDigest;

public class ProfileContactPhoto implements ContactPhoto {

  private final @NonNull Address address;
  private final @NonNull String  avatarObject;

  public ProfileContactPhoto(@NonNull Address address, @NonNull String avatarObject) {
    this.address      = address;
    this.avatarObject = avatarObject;
  }

  @Override
  public @NonNull InputStream openInputStream(@NonNull Context context) throws IOException {
    return AvatarHelper.getInputStreamFor(context, address);
  }

  /** The avatar file's uri, null when no avatar is stored. */
  @Override
  public @Nullable Uri getUri(@NonNull Context context) {
    File file = AvatarHelper.getAvatarFile(context, address);
    return file.exists() ? Uri.fromFile(file) : null;
  }

  @Override
  public @Nullable Bitmap getBitmap(@NonNull Context context) {
    File file = AvatarHelper.getAvatarFile(context, address);
    return file.exists() ? BitmapFactory.decodeFile(file.getPath()) : null;
  }

  @Override
  public void updateDiskCacheKey(@NonNull MessageDigest messageDigest) {
    messageDigest.update(address.serialize().getBytes());
    messageDigest.update(avatarObject.getBytes());
  }

  @Override
  public boolean equals(Object other) {
    if (!(other instanceof ProfileContactPhoto)) return false;
    ProfileContactPhoto that = (ProfileContactPhoto) other;
    return address.equals(that.address) && avatarObject.equals(that.avatarObject);
  }

  @Override
  public int hashCode() {
    return address.hashCode() ^ avatarObject.hashCode();
  }
}
