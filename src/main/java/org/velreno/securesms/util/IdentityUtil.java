/*
 * Saving a contact's identity key as the kw2 checks accept it, and the texts of the dialogs that
 * ask the user to send to unverified or changed identities.
 */
package org.velreno.securesms.util;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import org.msb.vatan.R;
import org.velreno.securesms.crypto.SessionUtil;
import org.velreno.securesms.database.Address;
import org.velreno.securesms.database.DatabaseFactory;
import org.velreno.securesms.database.IdentityDatabase;
import org.velreno.securesms.database.IdentityDatabase.IdentityRecord;
import org.velreno.securesms.recipients.Recipient;
import org.whispersystems.libsignal.IdentityKey;
import org.whispersystems.libsignal.SessionCipher;
import org.whispersystems.libsignal.util.guava.Optional;

import java.util.List;

public class IdentityUtil {

  /**
   * A first key is saved as first use; a changed key replaces the stored one, no longer first use
   * and not approved (a verified contact turns unverified), and the contact's sessions are archived.
   */
  public static void saveIdentity(@NonNull Context context, @NonNull String number, @NonNull IdentityKey identityKey) {
    synchronized (SessionCipher.SESSION_LOCK) {
      IdentityDatabase         identities = DatabaseFactory.getIdentityDatabase(context);
      Address                  address    = Address.fromExternal(context, number);
      Optional<IdentityRecord> stored     = identities.getIdentity(address);

      if (!stored.isPresent()) {
        identities.saveIdentity(address, identityKey, IdentityDatabase.VerifiedStatus.DEFAULT, true, System.currentTimeMillis(), false);
      } else if (!stored.get().getIdentityKey().equals(identityKey)) {
        IdentityDatabase.VerifiedStatus status = stored.get().getVerifiedStatus() == IdentityDatabase.VerifiedStatus.DEFAULT
                                                 ? IdentityDatabase.VerifiedStatus.DEFAULT : IdentityDatabase.VerifiedStatus.UNVERIFIED;
        identities.saveIdentity(address, identityKey, status, false, System.currentTimeMillis(), false);
        SessionUtil.archiveSessionsExcept(context, address.serialize(), null);
      }
    }
  }

  public static @Nullable String getUnverifiedSendDialogDescription(@NonNull Context context, @NonNull List<Recipient> unverified) {
    if (unverified.isEmpty()) return null;
    return context.getString(R.string.IdentityUtil_unverified_send_description, names(unverified));
  }

  public static @Nullable String getUntrustedSendDialogDescription(@NonNull Context context, @NonNull List<Recipient> untrusted) {
    if (untrusted.isEmpty()) return null;
    return context.getString(R.string.IdentityUtil_untrusted_send_description, names(untrusted));
  }

  private static String names(List<Recipient> recipients) {
    StringBuilder names = new StringBuilder();
    for (Recipient recipient : recipients) {
      if (names.length() > 0) names.append(", ");
      names.append(recipient.toShortString());
    }
    return names.toString();
  }
}
