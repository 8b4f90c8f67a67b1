/*
 * Seals small secrets with an AES-GCM key that lives in the Android key store and never leaves it;
 * SealedData holds the IV and the ciphertext and turns into a string to be kept in preferences.
 */
package org.velreno.securesms.crypto;

import android.security.keystore.KeyGenParameterSpec;
import android.security.keystore.KeyProperties;

import androidx.annotation.NonNull;

import org.velreno.securesms.util.Base64;

import java.io.IOException;
import java.security.GeneralSecurityException;
import java.security.KeyStore;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.SecretKey;
import javax.crypto.spec.GCMParameterSpec;

/**
 * Encrypts small secrets with AES-GCM under one key kept in the Android key store under a fixed
 * alias. seal and unseal both fetch the key through getOrCreateKey, which creates it on first use.
 * Any failure, including a failed tag check, is rethrown as AssertionError, so callers never get a
 * null or partial result. SealedData carries the cipher-chosen IV with the ciphertext and
 * round-trips through serialize and fromString.
 */
public final class KeyStoreHelper {

  private static final String ANDROID_KEY_STORE = "AndroidKeyStore";
  private static final String KEY_ALIAS         = "VelrenoSecret";

  private KeyStoreHelper() {}

  public static @NonNull SealedData seal(@NonNull byte[] input) {
    try {
      Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
      // No IV is supplied: the key store cipher picks a random one at init, and getIV reads it
      // back so unseal can reuse it.
      cipher.init(Cipher.ENCRYPT_MODE, getOrCreateKey());
      byte[] data = cipher.doFinal(input);
      return new SealedData(cipher.getIV(), data);
    } catch (GeneralSecurityException | IOException e) {
      throw new AssertionError(e);
    }
  }

  public static @NonNull byte[] unseal(@NonNull SealedData sealedData) {
    try {
      Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
      // GCM checks the 128-bit tag in doFinal, so any change to the IV or ciphertext makes it
      // throw.
      cipher.init(Cipher.DECRYPT_MODE, getOrCreateKey(), new GCMParameterSpec(128, sealedData.iv));
      return cipher.doFinal(sealedData.data);
    } catch (GeneralSecurityException | IOException e) {
      throw new AssertionError(e);
    }
  }

  /**
   * Synchronized so two first callers cannot both generate a key under the same alias; load(null)
   * must run before the key store can be queried.
   */
  private static synchronized SecretKey getOrCreateKey() throws GeneralSecurityException, IOException {
    KeyStore keyStore = KeyStore.getInstance(ANDROID_KEY_STORE);
    keyStore.load(null);
    if (keyStore.containsAlias(KEY_ALIAS)) {
      return (SecretKey) keyStore.getKey(KEY_ALIAS, null);
    }

    KeyGenerator generator = KeyGenerator.getInstance(KeyProperties.KEY_ALGORITHM_AES, ANDROID_KEY_STORE);
    // The key is limited to GCM with no padding, the same transformation seal and unseal request.
    generator.init(new KeyGenParameterSpec.Builder(KEY_ALIAS, KeyProperties.PURPOSE_ENCRYPT | KeyProperties.PURPOSE_DECRYPT)
                                          .setBlockModes(KeyProperties.BLOCK_MODE_GCM)
                                          .setEncryptionPaddings(KeyProperties.ENCRYPTION_PADDING_NONE)
                                          .build());
    return generator.generateKey();
  }

  public static final class SealedData {

    private final byte[] iv;
    private final byte[] data;

    SealedData(@NonNull byte[] iv, @NonNull byte[] data) {
      this.iv   = iv;
      this.data = data;
    }

    public @NonNull String serialize() {
      // The result has the form "iv:data"; fromString splits at the first colon, which works only
      // while the Base64 text contains no colon.
      return Base64.encodeBytes(iv) + ":" + Base64.encodeBytes(data);
    }

    public static @NonNull SealedData fromString(@NonNull String value) throws IOException {
      int separator = value.indexOf(':');
      // A value with no colon is rejected before any Base64 decoding is attempted.
      if (separator < 0) throw new IOException("Not sealed data");
      return new SealedData(Base64.decode(value.substring(0, separator)), Base64.decode(value.substring(separator + 1)));
    }
  }
}
