/*
 * Shows whether an admin key is stored and lets the user scan a new one from a QR code. The scan
 * button asks for camera permission, then puts the scan fragment on the back stack. The fragment
 * reports to onQrDataFound, which checks the scanned key against the signing public key. A key
 * that passes is stored in private preferences, and the handler then calls onBackPressed. retrieve
 * and save use the same preference file and key, so the message text follows the last stored
 * value.
 */
package org.velreno.securesms;

import android.Manifest;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;

import org.msb.vatan.R;
import org.velreno.securesms.logging.Log;
import org.velreno.securesms.permissions.Permissions;
import org.velreno.securesms.qr.ScanListener;
import org.velreno.securesms.util.Base64;
import org.velreno.securesms.util.DynamicTheme;
import org.velreno.securesms.util.ExceptionHandlerUtil;
import org.velreno.securesms.util.ServiceUtil;
import org.velreno.securesms.util.SignatureUtil;
import org.velreno.securesms.util.Util;
import org.whispersystems.curve25519.Curve25519;

public class ScanAdminKeyActivity extends PassphraseRequiredActivity implements ScanListener {

  /**
   * Applied in onPreCreate and refreshed in onResume.
   */
  public final DynamicTheme dynamicTheme = new DynamicTheme();

  public TextView messageText;
  public Button signScanButton;

  /**
   * Holds the last raw scan, set even when that key later fails the check.
   */
  public String scanResult;

  public Context context;
  public SignatureScanFragment signatureScanFragment;

  @Override
  public void onPreCreate() {
      dynamicTheme.onCreate(this);
  }

  @Override
  public void onCreate(Bundle state, boolean ready) {
      // Created once here and reused on every press of the scan button.
      signatureScanFragment = new SignatureScanFragment();
      context = getApplicationContext();

      getSupportActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_HOME | ActionBar.DISPLAY_SHOW_TITLE);
      getSupportActionBar().setTitle(R.string.app_name);

      setContentView(R.layout.scan_admin_key_activity);

      // Set before the fragment can be shown, so every result reaches onQrDataFound.
      signatureScanFragment.setScanListener(this);
      initializeResources();
  }

  @Override
  public void onResume() {
      super.onResume();
      dynamicTheme.onResume(this);
  }

  @Override
  public void onBackPressed() {
      if (getFragmentManager().getBackStackEntryCount() == 0) {
          super.onBackPressed();
      } else {
          getFragmentManager().popBackStack();
      }
  }

  @Override
  public void onDestroy() {
      super.onDestroy();
  }

  private void initializeResources() {
    messageText = findViewById(R.id.scan_admin_key_activity_message);
    signScanButton = findViewById(R.id.scan_admin_key_activity_scan);

    // Only a null from retrieve shows the not-found message; any stored string counts as found.
    if (retrieve(context) == null) {
      messageText.setText(getResources().getString(R.string.scan_admin_key_activity__message_key_is_not_found));
    }
    else {
      messageText.setText(getResources().getString(R.string.scan_admin_key_activity__message_key_is_found));
    }

    signScanButton.setOnClickListener(new SignScanButtonListener());
  }

  @Override
  public void onQrDataFound(final String data) {
    // The whole handler is posted to the main thread, since it updates messageText and shows
    // toasts.
    Util.runOnMain(() -> {
      // A 50 ms vibration signals that a code was read.
      ServiceUtil.getVibrator(this).vibrate(50L);

      scanResult = data;

      // An empty scan skips checking and saving but still reaches onBackPressed below.
      if (!data.equals("")) {
        boolean isValid = false;

        // The scanned key is valid if a signature made with it verifies against the stored public key
        try {
          // Any exception from decoding, signing or the public-key lookup falls to the catch and
          // marks the key invalid.
          byte[] response = Curve25519.getInstance(Curve25519.BEST).calculateSignature(Base64.decode(scanResult), "".getBytes());
          byte[] publicKey = SignatureUtil.getSignPublicKey(context);

          // Without a stored public key nothing can be verified, so the key is rejected.
          if (publicKey != null) {
            isValid = Curve25519.getInstance(Curve25519.BEST).verifySignature(publicKey, "".getBytes(), response);
          } else {
            isValid = false;
          }
        } catch (Exception e) {
          Log.w("ScanAdminKeyActivity", e);
          isValid = false;
        }

        // Because && short-circuits, save runs only after the check passes; a failed commit also
        // lands in the invalid-key branch.
        if (isValid && save(context, scanResult)) {
          Toast.makeText(context, R.string.scan_admin_key_activity__success,
                         Toast.LENGTH_SHORT).show();
          messageText.setText(getResources().getString(R.string.scan_admin_key_activity__message_key_is_found));
        } else {
          Toast.makeText(context, R.string.scan_admin_key_activity__invalid_admin_key,
                         Toast.LENGTH_LONG).show();
          ExceptionHandlerUtil.captureException(new Throwable("Scanning admin key is failed!"));
        }
      }

      // Runs after every result: valid, invalid or empty.
      onBackPressed();
    });
  }

  public class SignScanButtonListener implements View.OnClickListener {
    @Override
    public void onClick(View v) {
      // commitAllowingStateLoss lets the transaction go ahead even if state was already saved, for
      // example while the permission dialog was up.
      Permissions.with(ScanAdminKeyActivity.this)
                 .request(Manifest.permission.CAMERA)
                 .ifNecessary()
                 .withPermanentDenialDialog(getString(R.string.DeviceActivity_signal_needs_the_camera_permission_in_order_to_scan_a_qr_code))
                 .onAllGranted(() -> getSupportFragmentManager().beginTransaction()
                                                                .replace(android.R.id.content, signatureScanFragment)
                                                                .addToBackStack(null)
                                                                .commitAllowingStateLoss())
                 .onAnyDenied(() -> Toast.makeText(ScanAdminKeyActivity.this, R.string.DeviceActivity_unable_to_scan_a_qr_code_without_the_camera_permission,
                        Toast.LENGTH_LONG).show())
                 .execute();
    }
  }

  /**
   * Reads the same file and key that save writes; returns null when nothing has been saved.
   */
  public final String retrieve(Context context) {
    final SharedPreferences prefs = context.getSharedPreferences("admin_key", Context.MODE_PRIVATE);
    return prefs.getString("pref_admin_key", null);
  }

  public final boolean save(Context context, String value) {
    SharedPreferences prefs = context.getSharedPreferences("admin_key", Context.MODE_PRIVATE);
    SharedPreferences.Editor editor = prefs.edit();
    editor.putString("pref_admin_key", value);

    // commit writes synchronously and returns false on failure, which onQrDataFound treats as a
    // failed scan.
    return editor.commit();
  }
}
