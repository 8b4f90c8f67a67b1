/*
 * This account's profile key: 32 random bytes, made the first time they are needed and kept in
 * TextSecurePreferences (logging out clears them).
 */
package org.velreno.securesms.crypto;

import android.content.Context;

import androidx.annotation.NonNull;

import org.velreno.securesms.util.Base64;
import org.velreno.securesms.util.TextSecurePreferences;

import java.io.IOException;
import java.security.SecureRandom;

public class ProfileKeyUtil {

  public static synchronized @NonNull byte[] getProfileKey(@NonNull Context context) {
    try {
      String encoded = TextSecurePreferences.getProfileKey(context);

      if (encoded == null) {
        byte[] profileKey = new byte[32];
        new SecureRandom().nextBytes(profileKey);

        encoded = Base64.encodeBytes(profileKey);
        TextSecurePreferences.setProfileKey(context, encoded);
      }

      return Base64.decode(encoded);
    } catch (IOException e) {
      throw new AssertionError(e);
    }
  }
}
