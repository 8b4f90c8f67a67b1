/*
 * Tells the server, off the main thread, that the user accepted the privacy policy; a failure is
 * only logged, since the acceptance is already kept on the device.
 */
package org.velreno.securesms;

import android.os.AsyncTask;

import org.velreno.securesms.dependencies.ApplicationDependencies;
import org.velreno.securesms.logging.Log;

import java.io.IOException;

public class PrivacyPolicyAcceptAsyncTask extends AsyncTask<Void, Void, Void> {

  private static final String TAG = "PrivacyPolicyAccept";

  @Override
  protected Void doInBackground(Void... voids) {
    try {
      ApplicationDependencies.getSignalServiceAccountManager().acceptPrivacyPolicy();
    } catch (IOException e) {
      Log.w(TAG, "Privacy policy acceptance could not be sent", e);
    }
    return null;
  }
}
