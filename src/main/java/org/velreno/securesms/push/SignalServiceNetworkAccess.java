/*
 * Where the service is: the configuration every service client of the app is made with. The
 * address is the "signal_service_url" setting.
 */
package org.velreno.securesms.push;

import android.content.Context;

import androidx.annotation.NonNull;

import org.msb.vatan.R;
import org.whispersystems.signalservice.internal.configuration.SignalServiceConfiguration;

public class SignalServiceNetworkAccess {

  private final SignalServiceConfiguration configuration;

  public SignalServiceNetworkAccess(@NonNull Context context) {
    this.configuration = new SignalServiceConfiguration(context.getString(R.string.signal_service_url));
  }

  public @NonNull SignalServiceConfiguration getConfiguration() {
    return configuration;
  }
}
