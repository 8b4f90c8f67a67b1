/*
 * Asks whether to send to contacts whose key changed; sending anyway approves the new keys and
 * runs the callback.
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

/**
 * This is a builder: the caller still has to call show, and nothing is written until Send is
 * tapped.
 */
public class UntrustedSendDialog extends AlertDialog.Builder {

  public UntrustedSendDialog(@NonNull Context context, @NonNull String message, @NonNull List<IdentityRecord> records,
                             @NonNull Runnable resendListener)
  {
    super(context);
    setTitle(R.string.UntrustedSendDialog_send_message);
    setMessage(message);
    // Approvals are written on a background executor. The callback goes back to the main thread
    // only after every record in the list has been approved.
    setPositiveButton(R.string.UntrustedSendDialog_send, (dialog, which) -> SignalExecutors.BOUNDED.execute(() -> {
      IdentityDatabase identities = DatabaseFactory.getIdentityDatabase(context);
      for (IdentityRecord record : records) {
        identities.setApproval(record.getAddress(), true);
      }
      Util.runOnMain(resendListener);
    }));
    // Cancel only dismisses the dialog: no key is approved and the callback never runs.
    setNegativeButton(android.R.string.cancel, null);
  }
}
