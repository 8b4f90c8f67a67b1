/*
 * The base of the app's screens: onPreCreate() runs before the activity is created (themes,
 * languages), then onCreate(savedInstanceState, ready) builds the screen.
 */
package org.velreno.securesms;

import android.os.Bundle;

import androidx.annotation.Nullable;

import org.ApplicationContext;
import org.velreno.securesms.recovery.RecoveryActivity;

public abstract class PassphraseRequiredActivity extends BaseActivity {

  @Override
  protected final void onCreate(@Nullable Bundle savedInstanceState) {
    onPreCreate();
    super.onCreate(savedInstanceState);
    if (ApplicationContext.isRecoveryPending()) {
      startActivity(RecoveryActivity.intent(this));
      finish();
      return;
    }
    onCreate(savedInstanceState, true);
  }

  protected void onPreCreate() {
  }

  protected void onCreate(@Nullable Bundle savedInstanceState, boolean ready) {
  }
}
