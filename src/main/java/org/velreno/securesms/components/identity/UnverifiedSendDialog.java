/*
 * Asks whether to send to contacts the user marked unverified; sending anyway clears the mark
 * (the keys go back to the default status) and runs the callback on the main thread.
 */
package org.velreno.securesms.components.identity;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;

import org.msb.vatan.R;
import org.velreno.securesms.database.DatabaseFactory;
import org.velreno.securesms.database.IdentityDatabase;
import org.velreno.securesms.database.IdentityDatabase.IdentityRecord;
import org.velreno.securesms.util.Util;
import org.velreno.securesms.util.concurrent.SignalExecutors;

import java.util.List;

public class UnverifiedSendDialog extends AlertDialog.Builder {

  public UnverifiedSendDialog(@NonNull Context context, @NonNull String message, @NonNull List<IdentityRecord> records,
                              @NonNull Runnable resendListener)
  {
    super(context);
    setTitle(R.string.UnverifiedSendDialog_send_message);
    setMessage(message);
    setPositiveButton(R.string.UnverifiedSendDialog_send, (dialog, which) -> SignalExecutors.BOUNDED.execute(() -> {
      IdentityDatabase identities = DatabaseFactory.getIdentityDatabase(context);
      for (IdentityRecord record : records) {
        identities.setVerified(record.getAddress(), record.getIdentityKey(), IdentityDatabase.VerifiedStatus.DEFAULT);
      }
      Util.runOnMain(resendListener);
    }));
    setNegativeButton(android.R.string.cancel, null);
  }
}
