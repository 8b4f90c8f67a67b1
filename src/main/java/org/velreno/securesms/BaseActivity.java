package org.velreno.securesms;

import android.os.Bundle;
import android.view.WindowManager;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import org.velreno.securesms.logging.Log;

/**
 * The base of the app's activities: logs the lifecycle under the subclass's tag.
 */
public abstract class BaseActivity extends AppCompatActivity {

  private static final String TAG = Log.tag(BaseActivity.class);

  @Override
  protected void onCreate(@Nullable Bundle savedInstanceState) {
    logEvent("onCreate()");
    super.onCreate(savedInstanceState);
    if (isScreenshotAlwaysBlocked()) {
      getWindow().addFlags(WindowManager.LayoutParams.FLAG_SECURE);
    }
  }

  /** Screens that show secrets (backup keys) keep them out of screenshots and recent apps. */
  protected boolean isScreenshotAlwaysBlocked() {
    return false;
  }

  @Override
  protected void onResume() {
    logEvent("onResume()");
    super.onResume();
  }

  @Override
  protected void onPause() {
    logEvent("onPause()");
    super.onPause();
  }

  @Override
  protected void onDestroy() {
    logEvent("onDestroy()");
    super.onDestroy();
  }

  private void logEvent(String event) {
    Log.d(TAG, "[" + Log.tag(getClass()) + "] " + event);
  }
}
