/*
 * Logs four lifecycle callbacks at debug level (create, start, stop and destroy), each just before
 * the superclass handles it. Every line uses LoggingFragment's own tag, with the concrete
 * subclass's tag in brackets.
 */
package org.velreno.securesms;

import android.os.Bundle;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import org.velreno.securesms.logging.Log;

/**
 * A fragment that logs its lifecycle under its subclass's tag.
 */
public abstract class LoggingFragment extends Fragment {

  private static final String TAG = Log.tag(LoggingFragment.class);

  @Override
  public void onCreate(@Nullable Bundle savedInstanceState) {
    logEvent("onCreate()");
    super.onCreate(savedInstanceState);
  }

  @Override
  public void onStart() {
    logEvent("onStart()");
    super.onStart();
  }

  @Override
  public void onStop() {
    logEvent("onStop()");
    super.onStop();
  }

  @Override
  public void onDestroy() {
    logEvent("onDestroy()");
    super.onDestroy();
  }

  private void logEvent(String event) {
    // Log.tag(getClass()) is taken from the runtime class, so a subclass named Sub logs lines like
    // "[Sub-tag] onStart()" without overriding anything.
    Log.d(TAG, "[" + Log.tag(getClass()) + "] " + event);
  }
}
