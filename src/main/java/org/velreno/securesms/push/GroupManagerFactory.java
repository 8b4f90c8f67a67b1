/*
 * Makes the group manager of this account: the service client for group and channel operations.
 */
package org.velreno.securesms.push;

import android.content.Context;

import androidx.annotation.NonNull;

import org.velreno.securesms.dependencies.ApplicationDependencyProvider;
import org.whispersystems.signalservice.api.SignalServiceGroupManager;

public class GroupManagerFactory {

  public static @NonNull SignalServiceGroupManager createManager(@NonNull Context context) {
    return new SignalServiceGroupManager(new SignalServiceNetworkAccess(context).getConfiguration(),
                                         new ApplicationDependencyProvider.DynamicCredentialsProvider(context),
                                         ApplicationDependencyProvider.USER_AGENT);
  }
}
