/*
 * Opens what the server seals with this account's signaling key in its MAC'd form (master bot
 * messages): a version byte, a 16-byte IV, the AES-CBC ciphertext and the first 10 bytes of an
 * HMAC-SHA256 over all before it. The signaling key is the AES key (32 bytes) and the MAC key
 * (20 bytes).
 */
package org.velreno.securesms.util;

import androidx.annotation.NonNull;

import java.io.IOException;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.Mac;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class CipherUtil {

  private static final int CIPHER_KEY_SIZE = 32;
  private static final int MAC_KEY_SIZE    = 20;
  private static final int MAC_SIZE        = 10;
  private static final int VERSION_LENGTH  = 1;
  private static final int IV_LENGTH       = 16;

  public static @NonNull SecretKeySpec getCipherKey(@NonNull String signalingKey) throws IOException {
    return new SecretKeySpec(Arrays.copyOfRange(Base64.decode(signalingKey), 0, CIPHER_KEY_SIZE), "AES");
  }

  public static @NonNull SecretKeySpec getMacKey(@NonNull String signalingKey) throws IOException {
    byte[] key = Base64.decode(signalingKey);
    if (key.length < CIPHER_KEY_SIZE + MAC_KEY_SIZE) throw new IOException("Signaling key too short: " + key.length);
    return new SecretKeySpec(Arrays.copyOfRange(key, CIPHER_KEY_SIZE, CIPHER_KEY_SIZE + MAC_KEY_SIZE), "HmacSHA256");
  }

  /** Throws when the sealed bytes are too short or their MAC is not the one the key makes. */
  public static void verifyMac(@NonNull byte[] sealed, @NonNull SecretKeySpec macKey) throws IOException {
    if (sealed.length < VERSION_LENGTH + IV_LENGTH + MAC_SIZE) throw new IOException("Too short: " + sealed.length);

    try {
      Mac mac = Mac.getInstance("HmacSHA256");
      mac.init(macKey);
      mac.update(sealed, 0, sealed.length - MAC_SIZE);

      byte[] ours   = Arrays.copyOf(mac.doFinal(), MAC_SIZE);
      byte[] theirs = Arrays.copyOfRange(sealed, sealed.length - MAC_SIZE, sealed.length);

      if (!MessageDigest.isEqual(ours, theirs)) throw new IOException("Bad MAC");
    } catch (GeneralSecurityException e) {
      throw new IOException(e);
    }
  }

  public static @NonNull byte[] getPlaintext(@NonNull byte[] sealed, @NonNull SecretKeySpec cipherKey) throws GeneralSecurityException {
    Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
    cipher.init(Cipher.DECRYPT_MODE, cipherKey, new IvParameterSpec(sealed, VERSION_LENGTH, IV_LENGTH));
    return cipher.doFinal(sealed, VERSION_LENGTH + IV_LENGTH, sealed.length - VERSION_LENGTH - IV_LENGTH - MAC_SIZE);
  }
}
