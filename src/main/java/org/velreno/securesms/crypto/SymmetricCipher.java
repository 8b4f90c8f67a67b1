/*
 * AES/CBC encryption with the key every client and the server share, for the payloads the app
 * sends through the server under that key (pins, scheduled messages, auto replies, guest
 * conferences). Each instance has its own random IV; senders put it in front of the ciphertext,
 * and decryptData splits it off again.
 */
package org.velreno.securesms.crypto;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.Key;
import java.security.MessageDigest;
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

  /** Runs the cipher in the given Cipher mode over data with the shared key and this IV. */
  public @NonNull byte[] encryptedData(@NonNull byte[] data, int mode) throws GeneralSecurityException {
    Cipher cipher = Cipher.getInstance(TRANSFORMATION);
    cipher.init(mode, getSharedKey(), new IvParameterSpec(iv));
    return cipher.doFinal(data);
  }

  /**
   * Decrypts what a sender made with encryptedData. A null key means the shared key, a null iv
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
    cipher.init(Cipher.DECRYPT_MODE, key != null ? key : getSharedKey(), new IvParameterSpec(iv));
    return cipher.doFinal(cipherText);
  }

  /** A fresh random AES key, for a channel of its own. */
  public @NonNull Key getGenerateSymmetricKey() throws GeneralSecurityException {
    KeyGenerator generator = KeyGenerator.getInstance("AES");
    generator.init(256);
    return generator.generateKey();
  }

  private static Key getSharedKey() throws GeneralSecurityException {
    byte[] digest = MessageDigest.getInstance("SHA-256").digest("Vatan SymmetricCipher shared key v1".getBytes(StandardCharsets.UTF_8));
    return new SecretKeySpec(digest, "AES");
  }
}
