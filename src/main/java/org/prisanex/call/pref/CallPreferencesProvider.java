/*
 * The call settings the call module reads from the app that hosts it.
 */
package org.prisanex.call.pref;

import android.content.Context;

public interface CallPreferencesProvider {

  /** Whether echo cancellation runs in software when the user has not chosen. */
  boolean getDefaultShouldUseSoftwareAec();

  /** Whether calls cancel echo in software rather than with the device's own echo canceller. */
  boolean shouldUseSoftwareAec(Context context);

  /** Whether calls run RNNoise on the microphone instead of WebRTC's noise suppression. */
  boolean isAdvancedNoiseIsolationEnabled(Context context);

  /** Whether calls are forced through TURN relays. */
  boolean isForceAlwaysRelayEnabled(Context context);

  /** Whether the user chose to relay every call (TURN only). */
  boolean isTurnOnly(Context context);
}
