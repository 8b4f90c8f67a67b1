/*
 * The "NetworkConstraint": met while the device has a connected network.
 */
package org.velreno.securesms.jobmanager.impl;

import android.app.Application;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import androidx.annotation.NonNull;

import org.velreno.securesms.jobmanager.Constraint;

public class NetworkConstraint implements Constraint {

  /**
   * The download and upload jobs name their constraint with this same literal string, so the two
   * must stay equal.
   */
  public static final String KEY = "NetworkConstraint";

  private final Application application;

  /**
   * Private, so instances come only from Factory, which supplies the Application.
   */
  private NetworkConstraint(@NonNull Application application) {
    this.application = application;
  }

  @Override
  public boolean isMet() {
    return isMet(application);
  }

  /**
   * Static, so any Context can check the network without a constraint instance. A missing
   * ConnectivityManager or no active network counts as not met, and an active network must also
   * report connected.
   */
  public static boolean isMet(@NonNull Context context) {
    ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
    NetworkInfo         activeNetworkInfo   = connectivityManager != null ? connectivityManager.getActiveNetworkInfo() : null;

    return activeNetworkInfo != null && activeNetworkInfo.isConnected();
  }

  public static final class Factory implements Constraint.Factory<NetworkConstraint> {

    private final Application application;

    public Factory(@NonNull Application application) {
      this.application = application;
    }

    @Override
    public NetworkConstraint create() {
      return new NetworkConstraint(application);
    }
  }
}
