/*
 * The base of the jobs that send stored messages through the service: onPushSend() does the
 * sending once the network is there.
 */
package org.velreno.securesms.jobs;

import androidx.annotation.NonNull;

import org.velreno.securesms.database.Address;
import org.whispersystems.signalservice.api.push.SignalServiceAddress;

public abstract class PushSendJob extends BaseJob {

  protected PushSendJob(@NonNull Parameters parameters) {
    super(parameters);
  }

  @Override
  protected void onRun() throws Exception {
    onPushSend();
  }

  protected abstract void onPushSend() throws Exception;

  protected @NonNull SignalServiceAddress getPushAddress(@NonNull Address address) {
    return new SignalServiceAddress(address.serialize());
  }
}
