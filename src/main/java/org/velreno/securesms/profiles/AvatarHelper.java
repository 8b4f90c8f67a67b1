/*
 * The local copies of profile avatars: one file per address in the app's private avatars folder.
 */
package org.velreno.securesms.profiles;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import org.velreno.securesms.database.Address;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class AvatarHelper {

  private static final String AVATAR_DIRECTORY = "avatars";

  public static @NonNull InputStream getInputStreamFor(@NonNull Context context, @NonNull Address address) throws IOException {
    return new FileInputStream(getAvatarFile(context, address));
  }

  public static @NonNull File getAvatarFile(@NonNull Context context, @NonNull Address address) {
    File directory = context.getDir(AVATAR_DIRECTORY, Context.MODE_PRIVATE);
    return new File(directory, address.serialize());
  }

  /** Stores the avatar of the address; null or empty data removes it. */
  public static void setAvatar(@NonNull Context context, @NonNull Address address, @Nullable byte[] data) throws IOException {
    File file = getAvatarFile(context, address);

    if (data == null || data.length == 0) {
      if (file.exists() && !file.delete()) throw new IOException("Could not delete " + file);
      return;
    }

    try (OutputStream out = new FileOutputStream(file)) {
      out.write(data);
    }
  }
}
