// Stand-in for the service library's live-location cipher. Live locations travel as Content the
// server relays as sent; opening one hands that Content on.
package org.whispersystems.signalservice.api.crypto;

import android.content.Context;

import org.whispersystems.libsignal.InvalidMessageException;
import org.whispersystems.signalservice.api.messages.SignalServiceEnvelope;

public final class LocationCipher {

  private LocationCipher() {}

  public static byte[] decrypt(Context context, SignalServiceEnvelope envelope, byte[] content) throws InvalidMessageException {
    if (content == null || content.length == 0) throw new InvalidMessageException("Empty live location");
    return content;
  }
}
