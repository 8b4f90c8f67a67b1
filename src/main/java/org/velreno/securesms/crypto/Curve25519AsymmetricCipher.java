/*
 * Seals small secrets (group and channel keys) for one member with Curve25519: a fresh ephemeral
 * key pair and the sender's identity key are each agreed with the member's identity key, and the
 * two secrets give an AES-CBC key and an HMAC-SHA256 key. Sealed form: ephemeral public key,
 * sender public key, sender identity key (33 bytes each), IV, ciphertext, MAC. Only the member's
 * identity private key opens it.
 */
package org.velreno.securesms.crypto;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import org.velreno.securesms.logging.Log;
import org.velreno.securesms.util.Base64;
import org.whispersystems.libsignal.ecc.Curve;
import org.whispersystems.libsignal.ecc.ECKeyPair;
import org.whispersystems.libsignal.ecc.ECPrivateKey;
import org.whispersystems.libsignal.ecc.ECPublicKey;
import org.whispersystems.libsignal.kdf.HKDFv3;
import org.whispersystems.libsignal.util.ByteUtil;

import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.Mac;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class Curve25519AsymmetricCipher {

  private static final String TAG = Curve25519AsymmetricCipher.class.getSimpleName();

  private static final byte[] INFO       = "VatanSealedKey".getBytes();
  private static final int    KEY_LENGTH = 33;
  private static final int    IV_LENGTH  = 16;
  private static final int    MAC_LENGTH = 32;

  /**
   * Seals data for the holder of theirPublicKey. ourPublicKey is ourPrivateKey's public half, the
   * key the member may check the sender against; senderKey is carried in the header.
   */
  public @NonNull byte[] encryptBytesForEphemeral(@NonNull byte[] data, @NonNull ECPublicKey theirPublicKey,
                                                  @NonNull ECPrivateKey ourPrivateKey, @NonNull ECPublicKey ourPublicKey,
                                                  @NonNull ECPublicKey senderKey)
  {
    try {
      ECKeyPair ephemeral = Curve.generateKeyPair();
      byte[]    header    = ByteUtil.combine(ephemeral.getPublicKey().serialize(), ourPublicKey.serialize(), senderKey.serialize());
      byte[][]  keys      = deriveKeys(Curve.calculateAgreement(theirPublicKey, ephemeral.getPrivateKey()),
                                       Curve.calculateAgreement(theirPublicKey, ourPrivateKey));
      byte[]    iv        = new byte[IV_LENGTH];
      new SecureRandom().nextBytes(iv);

      Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
      cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(keys[0], "AES"), new IvParameterSpec(iv));

      byte[] body = ByteUtil.combine(header, iv, cipher.doFinal(data));
      return ByteUtil.combine(body, mac(keys[1], body));
    } catch (GeneralSecurityException | org.whispersystems.libsignal.InvalidKeyException e) {
      throw new AssertionError(e);
    }
  }

  /**
   * Opens what encryptBytesForEphemeral sealed (given as Base64) and gives the data as Base64, or
   * null when it was not sealed for ourPrivateKey, was altered, or (when senderKey is given) was
   * sealed by another sender.
   */
  public @Nullable String decryptStringForEphemeral(@NonNull String sealed, @Nullable ECPublicKey senderKey,
                                                    @NonNull ECPrivateKey ourPrivateKey)
  {
    try {
      byte[] data = Base64.decode(sealed);
      int    head = 3 * KEY_LENGTH;

      if (data.length < head + IV_LENGTH + MAC_LENGTH) return null;

      ECPublicKey ephemeral = Curve.decodePoint(data, 0);
      ECPublicKey sender    = Curve.decodePoint(data, KEY_LENGTH);
      ECPublicKey named     = Curve.decodePoint(data, 2 * KEY_LENGTH);

      if (senderKey != null && !senderKey.equals(sender)) {
        Log.w(TAG, "Sealed by another sender.");
        return null;
      }

      byte[][] keys = deriveKeys(Curve.calculateAgreement(ephemeral, ourPrivateKey),
                                 Curve.calculateAgreement(sender, ourPrivateKey));
      byte[]   body = Arrays.copyOfRange(data, 0, data.length - MAC_LENGTH);

      if (!MessageDigest.isEqual(mac(keys[1], body), Arrays.copyOfRange(data, body.length, data.length))) {
        Log.w(TAG, "Bad MAC.");
        return null;
      }

      Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
      cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(keys[0], "AES"), new IvParameterSpec(data, head, IV_LENGTH));

      return Base64.encodeBytes(cipher.doFinal(body, head + IV_LENGTH, body.length - head - IV_LENGTH));
    } catch (Exception e) {
      Log.w(TAG, e);
      return null;
    }
  }

  private static byte[][] deriveKeys(byte[] ephemeralSecret, byte[] staticSecret) {
    byte[] derived = new HKDFv3().deriveSecrets(ByteUtil.combine(ephemeralSecret, staticSecret), INFO, 64);
    return new byte[][] { Arrays.copyOfRange(derived, 0, 32), Arrays.copyOfRange(derived, 32, 64) };
  }

  private static byte[] mac(byte[] key, byte[] data) throws GeneralSecurityException {
    Mac mac = Mac.getInstance("HmacSHA256");
    mac.init(new SecretKeySpec(key, "HmacSHA256"));
    return mac.doFinal(data);
  }
}
