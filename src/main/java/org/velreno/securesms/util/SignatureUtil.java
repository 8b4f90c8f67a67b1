/*
 * The organisation's pinned sign keys (settings in values/strings_msg.xml): the sign server's
 * public key, which signs account info and identity keys, and the admin panel's, which signs
 * panel key wraps; and the check of an account info's signature.
 */
package org.velreno.securesms.util;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import org.msb.vatan.R;
import org.velreno.securesms.crypto.kw2.PanelKey;
import org.whispersystems.curve25519.Curve25519;
import org.whispersystems.signalservice.internal.push.AccountInfo;

import java.io.IOException;
import java.nio.charset.StandardCharsets;

public class SignatureUtil {

  /** The sign server's raw 32-byte Curve25519 public key, or null when none is set. */
  public static @Nullable byte[] getSignPublicKey(@NonNull Context context) {
    String value = context.getString(R.string.sign_public_key);
    if (value.isEmpty()) return null;
    try {
      byte[] key = Base64.decode(value);
      return key.length == 32 ? key : null;
    } catch (IOException e) {
      return null;
    }
  }

  /** The admin panel's raw 32-byte key (hex), or null when panel wraps are off. */
  public static @Nullable byte[] getPanelSignPublicKey(@NonNull Context context) {
    return PanelKey.parse(context.getString(R.string.panel_sign_public_key));
  }

  /** True when the account info's signature over "name,lastname,number" verifies against the key. */
  public static boolean isVerified(@NonNull AccountInfo accountInfo, @Nullable byte[] publicKey) {
    if (publicKey == null || accountInfo.getSignature() == null || accountInfo.getNumber() == null) return false;
    String text = (accountInfo.getName() == null ? "" : accountInfo.getName()) + "," +
                  (accountInfo.getLastname() == null ? "" : accountInfo.getLastname()) + "," +
                  accountInfo.getNumber();
    try {
      return Curve25519.getInstance(Curve25519.BEST).verifySignature(publicKey, text.getBytes(StandardCharsets.UTF_8),
                                                                    Base64.decode(accountInfo.getSignature()));
    } catch (IOException | IllegalArgumentException e) {
      return false;
    }
  }
}
