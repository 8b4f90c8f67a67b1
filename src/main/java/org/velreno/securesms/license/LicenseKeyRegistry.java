/*
 * The public keys that licence tokens are signed with, by key id, and the institution code this
 * build is issued for. Both come from the app's own configuration (R.string.license_institution_code
 * and R.array.license_public_keys, entries "kid:base64 of the X.509 public key"); with no keys or
 * no institution code configured the registry is not configured and LicenseTokenVerifier refuses
 * every token.
 */
package org.velreno.securesms.license;

import android.content.Context;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import org.msb.vatan.R;
import org.velreno.securesms.logging.Log;
import org.velreno.securesms.util.Base64;

import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.spec.X509EncodedKeySpec;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public final class LicenseKeyRegistry {

  private static final String TAG = "LicenseKeyRegistry";

  private static volatile LicenseKeyRegistry instance;

  private final String                 institutionCode;
  private final Map<String, PublicKey> keys;

  LicenseKeyRegistry(@NonNull String institutionCode, @NonNull Map<String, PublicKey> keys) {
    this.institutionCode = institutionCode;
    this.keys            = Collections.unmodifiableMap(new HashMap<>(keys));
  }

  public static @NonNull LicenseKeyRegistry getInstance(@NonNull Context context) {
    if (instance == null) {
      synchronized (LicenseKeyRegistry.class) {
        if (instance == null) instance = fromConfiguration(context.getApplicationContext());
      }
    }
    return instance;
  }

  private static @NonNull LicenseKeyRegistry fromConfiguration(@NonNull Context context) {
    Map<String, PublicKey> keys = new HashMap<>();

    for (String entry : context.getResources().getStringArray(R.array.license_public_keys)) {
      int separator = entry.indexOf(':');
      if (separator <= 0) {
        Log.w(TAG, "Skipping a key entry without a kid");
        continue;
      }
      try {
        byte[] encoded = Base64.decode(entry.substring(separator + 1).trim());
        keys.put(entry.substring(0, separator).trim(), KeyFactory.getInstance("EC").generatePublic(new X509EncodedKeySpec(encoded)));
      } catch (Exception e) {
        Log.w(TAG, "Skipping an unreadable key entry", e);
      }
    }

    return new LicenseKeyRegistry(context.getString(R.string.license_institution_code).trim(), keys);
  }

  public boolean isConfigured() {
    return !keys.isEmpty() && !TextUtils.isEmpty(institutionCode);
  }

  public @Nullable PublicKey publicKeyFor(@NonNull String kid) {
    return keys.get(kid);
  }

  public @NonNull String getInstitutionCode() {
    return institutionCode;
  }
}
