/*
 * Makes the account manager of this account: the service client for account-side calls.
 */
package org.velreno.securesms.push;

import android.content.Context;

import androidx.annotation.NonNull;

import org.velreno.securesms.dependencies.ApplicationDependencyProvider;
import org.whispersystems.signalservice.api.SignalServiceAccountManager;

public class AccountManagerFactory {

  /**
   * Each call builds a new manager from a freshly made network configuration and the app's user
   * agent. Nothing is cached here, so a caller that wants a shared manager must keep it.
   */
  public static @NonNull SignalServiceAccountManager createManager(@NonNull Context context) {
    return new SignalServiceAccountManager(new SignalServiceNetworkAccess(context).getConfiguration(),
                                           new ApplicationDependencyProvider.DynamicCredentialsProvider(context),
                                           ApplicationDependencyProvider.USER_AGENT);
  }
}
