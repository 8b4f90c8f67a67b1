/*
 * AES/CBC encryption under this account's signaling key (the key it shares with the server: the
 * AES key is its first 32 bytes), for the payloads the app seals for the server (pins, scheduled
 * messages, auto replies, guest conferences), and under a group's own key for group content.
 * Each instance has its own random IV; senders put it in front of the ciphertext, and
 * decryptData splits it off again.
 */
package org.velreno.securesms.crypto;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import org.velreno.securesms.dependencies.ApplicationDependencies;
import org.velreno.securesms.util.Base64;
import org.velreno.securesms.util.TextSecurePreferences;

import java.io.IOException;
import java.security.GeneralSecurityException;
import java.security.InvalidKeyException;
import java.security.Key;
import java.security.SecureRandom;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class SymmetricCipher {

  private static final String TRANSFORMATION = "AES/CBC/PKCS5Padding";
  private static final int    IV_LENGTH      = 16;

  private final byte[] iv = new byte[IV_LENGTH];

  public SymmetricCipher() {
    new SecureRandom().nextBytes(iv);
  }

  public @NonNull byte[] getIv() {
    return iv;
  }

  /** Runs the cipher in the given Cipher mode over data with the signaling key and this IV. */
  public @NonNull byte[] encryptedData(@NonNull byte[] data, int mode) throws GeneralSecurityException {
    return encryptedData(data, mode, getSignalingKey());
  }

  /** The same with another key (a group's own key). */
  public @NonNull byte[] encryptedData(@NonNull byte[] data, int mode, @NonNull Key key) throws GeneralSecurityException {
    Cipher cipher = Cipher.getInstance(TRANSFORMATION);
    cipher.init(mode, key, new IvParameterSpec(iv));
    return cipher.doFinal(data);
  }

  /**
   * Decrypts what a sender made with encryptedData. A null key means the signaling key, a null iv
   * that the IV is the first 16 bytes of data (mode 1, the layout every sender here uses).
   */
  public @NonNull byte[] decryptData(@NonNull byte[] data, @Nullable Key key, @Nullable byte[] iv, int mode)
      throws GeneralSecurityException
  {
    byte[] cipherText = data;

    if (iv == null) {
      if (data.length < IV_LENGTH) throw new GeneralSecurityException("Data too short: " + data.length);
      iv         = Arrays.copyOfRange(data, 0, IV_LENGTH);
      cipherText = Arrays.copyOfRange(data, IV_LENGTH, data.length);
    }

    Cipher cipher = Cipher.getInstance(TRANSFORMATION);
    cipher.init(Cipher.DECRYPT_MODE, key != null ? key : getSignalingKey(), new IvParameterSpec(iv));
    return cipher.doFinal(cipherText);
  }

  /** A fresh random AES key, for a channel of its own. */
  public @NonNull Key getGenerateSymmetricKey() throws GeneralSecurityException {
    KeyGenerator generator = KeyGenerator.getInstance("AES");
    generator.init(256);
    return generator.generateKey();
  }

  private static Key getSignalingKey() throws GeneralSecurityException {
    String signalingKey = TextSecurePreferences.getSignalingKey(ApplicationDependencies.getApplication());
    if (signalingKey == null) throw new InvalidKeyException("No signaling key");

    try {
      return new SecretKeySpec(Base64.decode(signalingKey), 0, 32, "AES");
    } catch (IOException | IllegalArgumentException e) {
      throw new InvalidKeyException(e);
    }
  }
}
