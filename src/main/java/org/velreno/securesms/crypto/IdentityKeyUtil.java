/*
 * Keeps this account's identity key pair in the "SecureSMS-Preferences" file under the keys
 * FullBackupImporter restores it to, making the pair the first time it is needed.
 */
package org.velreno.securesms.crypto;

import android.content.Context;
import android.content.SharedPreferences;

import androidx.annotation.NonNull;

import com.google.protobuf.ByteString;

import org.whispersystems.libsignal.IdentityKey;
import org.whispersystems.libsignal.IdentityKeyPair;
import org.whispersystems.libsignal.InvalidKeyException;
import org.whispersystems.libsignal.ecc.Curve;
import org.whispersystems.libsignal.ecc.DjbECPublicKey;
import org.whispersystems.libsignal.ecc.ECKeyPair;
import org.whispersystems.libsignal.ecc.ECPrivateKey;
import org.velreno.securesms.backup.BackupProto;
import org.velreno.securesms.util.Base64;

import java.io.IOException;

/**
 * Keeps this account's identity key pair as two Base64 strings in a private preferences file.
 * getIdentityKeyPair creates and stores a pair on first need, then decodes both entries on every
 * call. getBackupRecord builds on it, so it can create the pair too. hasIdentityKey counts a key
 * only when both entries exist. Generation runs only inside the synchronized getIdentityKeyPair,
 * so two first callers cannot store two different pairs.
 */
public class IdentityKeyUtil {

  private static final String PREFERENCES_NAME   = "SecureSMS-Preferences";
  private static final String IDENTITY_PUBLIC_KEY  = "pref_identity_public_v3";
  private static final String IDENTITY_PRIVATE_KEY = "pref_identity_private_v3";

  public static boolean hasIdentityKey(@NonNull Context context) {
    SharedPreferences preferences = getPreferences(context);
    // A file holding only one of the two entries counts as having no key; the next
    // getIdentityKeyPair then writes a fresh pair over the remaining entry.
    return preferences.contains(IDENTITY_PUBLIC_KEY) && preferences.contains(IDENTITY_PRIVATE_KEY);
  }

  public static synchronized @NonNull IdentityKeyPair getIdentityKeyPair(@NonNull Context context) {
    if (!hasIdentityKey(context)) generateIdentityKeys(context);

    SharedPreferences preferences = getPreferences(context);
    try {
      // The stored public key is IdentityKey's serialized form, with its type byte first, so it is
      // decoded from offset 0.
      IdentityKey  publicKey  = new IdentityKey(Base64.decode(preferences.getString(IDENTITY_PUBLIC_KEY, null)), 0);
      ECPrivateKey privateKey = Curve.decodePrivatePoint(Base64.decode(preferences.getString(IDENTITY_PRIVATE_KEY, null)));

      return new IdentityKeyPair(publicKey, privateKey);
    } catch (InvalidKeyException | IOException e) {
      // Stored entries are taken to be well formed, so a corrupt or unreadable entry ends the
      // process instead of returning a key.
      throw new AssertionError(e);
    }
  }

  /** The identity key pair as a backup frame: the public key's 32 bytes without their type byte. */
  public static @NonNull BackupProto.Backup.KeyPair.Builder getBackupRecord(@NonNull Context context) {
    IdentityKeyPair keyPair = getIdentityKeyPair(context);
    return BackupProto.Backup.KeyPair.newBuilder()
                                     .setPublicKey(ByteString.copyFrom(((DjbECPublicKey) keyPair.getPublicKey().getPublicKey()).getPublicKey()))
                                     .setPrivKey(ByteString.copyFrom(keyPair.getPrivateKey().serialize()));
  }

  private static void generateIdentityKeys(@NonNull Context context) {
    ECKeyPair   keyPair   = Curve.generateKeyPair();
    IdentityKey publicKey = new IdentityKey(keyPair.getPublicKey());

    // commit() writes synchronously, so the read right after generation in getIdentityKeyPair sees
    // the new pair.
    getPreferences(context).edit()
                           .putString(IDENTITY_PUBLIC_KEY, Base64.encodeBytes(publicKey.serialize()))
                           .putString(IDENTITY_PRIVATE_KEY, Base64.encodeBytes(keyPair.getPrivateKey().serialize()))
                           .commit();
  }

  private static SharedPreferences getPreferences(@NonNull Context context) {
    // Mode 0 is Context.MODE_PRIVATE.
    return context.getSharedPreferences(PREFERENCES_NAME, 0);
  }
}
