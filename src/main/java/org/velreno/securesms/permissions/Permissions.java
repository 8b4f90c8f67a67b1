/*
 * Runs one runtime permission request from start to finish. A PermissionsBuilder collects the
 * permissions, the dialogs and the listeners, and execute() may first narrow the set to the
 * missing permissions and show the rationale dialog. requestNow then files a PermissionsRequest in
 * the static pending map under a fresh request code and asks the host. When the host forwards its
 * result, onRequestPermissionsResult takes that entry out and sorts each refused permission as
 * denied or permanently denied. PermissionsRequest then runs the granted action or onDenied.
 * ActivityHost and FragmentHost hide which kind of screen makes the request.
 */
package org.velreno.securesms.permissions;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.provider.Settings;

import androidx.annotation.DrawableRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import org.msb.vatan.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Runtime permissions: asks for a set of permissions from an activity or fragment, first showing
 * why when a rationale is given, and runs the caller's action for the outcome. A permission the
 * user refused for good (the system no longer asks) gets the permanent-denial dialog, which leads
 * to the app's system settings. The activity or fragment hands its onRequestPermissionsResult on
 * to {@link #onRequestPermissionsResult}.
 */
public final class Permissions {

  /**
   * Request code to the request waiting for its result. requestNow adds each entry and
   * onRequestPermissionsResult removes it. All access synchronizes on this map, which also guards
   * nextRequestCode.
   */
  private static final Map<Integer, PermissionsRequest> pending = new HashMap<>();

  /**
   * Each request takes the current value and increments it under the pending lock, so requests in
   * flight never share a code.
   */
  private static int nextRequestCode = 0x2300;

  private Permissions() {}

  public static PermissionsBuilder with(@NonNull Activity activity) {
    return new PermissionsBuilder(new ActivityHost(activity));
  }

  public static PermissionsBuilder with(@NonNull Fragment fragment) {
    return new PermissionsBuilder(new FragmentHost(fragment));
  }

  /**
   * Stops at the first permission that is not granted. With no arguments the loop never runs and
   * the result is true.
   */
  public static boolean hasAll(@NonNull Context context, String... permissions) {
    for (String permission : permissions) {
      if (ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
        return false;
      }
    }
    return true;
  }

  /**
   * Opens this app's page in the system settings. FLAG_ACTIVITY_NEW_TASK lets a non-activity
   * context start it.
   */
  public static Intent getApplicationSettingsIntent(@NonNull Context context) {
    Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
    intent.setData(Uri.fromParts("package", context.getPackageName(), null));
    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    return intent;
  }

  public static void onRequestPermissionsResult(@NonNull Activity activity, int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
    onRequestPermissionsResult(new ActivityHost(activity), requestCode, permissions, grantResults);
  }

  public static void onRequestPermissionsResult(@NonNull Fragment fragment, int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
    onRequestPermissionsResult(new FragmentHost(fragment), requestCode, permissions, grantResults);
  }

  private static void onRequestPermissionsResult(@NonNull PermissionHost host, int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
    PermissionsRequest request;

    synchronized (pending) {
      // remove, not get, so each result is handled once; a repeated or foreign request code finds
      // null and is ignored below.
      request = pending.remove(requestCode);
    }

    if (request == null) return;

    List<String> denied            = new ArrayList<>();
    List<String> permanentlyDenied = new ArrayList<>();

    // Index i pairs each permission with its grant result, and a permission with no result counts
    // as refused. A refused permission for which the system would still show a rationale is an
    // ordinary denial; otherwise it is permanent. Example: CAMERA granted and RECORD_AUDIO refused
    // with rationale still shown gives denied=[RECORD_AUDIO], permanentlyDenied=[], so allGranted
    // is false and only the denied path runs.
    for (int i = 0; i < permissions.length; i++) {
      if (i < grantResults.length && grantResults[i] == PackageManager.PERMISSION_GRANTED) continue;

      if (host.shouldShowRationale(permissions[i])) denied.add(permissions[i]);
      else                                          permanentlyDenied.add(permissions[i]);
    }

    // An interrupted request comes back with no permissions at all: nothing was granted.
    boolean allGranted = permissions.length > 0 && denied.isEmpty() && permanentlyDenied.isEmpty();

    // The host passed in is the one that delivered the result, which may be a new instance, not
    // the builder's own.
    request.onResult(host, allGranted, permanentlyDenied);
  }

  public static class PermissionsBuilder {

    private final PermissionHost host;

    /**
     * Defaults: nothing requested, dialogs cancellable, no rationale, no permanent-denial dialog.
     */
    private String[] requestedPermissions = new String[0];
    private boolean  ifNecessary;
    private boolean  cancellable          = true;
    private String   rationaleMessage;
    private int[]    rationaleIcons       = new int[0];
    private String   permanentDenialMessage;
    private Runnable permanentDenialListener;
    private Runnable allGrantedListener;
    private Runnable anyDeniedListener;
    private Runnable anyPermanentlyDeniedListener;

    PermissionsBuilder(@NonNull PermissionHost host) {
      this.host = host;
    }

    /**
     * Replaces any earlier list instead of adding to it.
     */
    public PermissionsBuilder request(String... permissions) {
      this.requestedPermissions = permissions;
      return this;
    }

    /**
     * Asks only for what is not granted yet; when all is granted, runs the granted action at once.
     */
    public PermissionsBuilder ifNecessary() {
      this.ifNecessary = true;
      return this;
    }

    public PermissionsBuilder isCancellable(boolean cancellable) {
      this.cancellable = cancellable;
      return this;
    }

    public PermissionsBuilder withRationaleDialog(@NonNull String message, @DrawableRes int... icons) {
      this.rationaleMessage = message;
      this.rationaleIcons   = icons;
      return this;
    }

    public PermissionsBuilder withPermanentDenialDialog(@NonNull String message) {
      return withPermanentDenialDialogListener(message, null);
    }

    /**
     * As withPermanentDenialDialog; the listener runs when that dialog is dismissed without going
     * to the settings.
     */
    public PermissionsBuilder withPermanentDenialDialogListener(@NonNull String message, @Nullable Runnable listener) {
      this.permanentDenialMessage  = message;
      this.permanentDenialListener = listener;
      return this;
    }

    public PermissionsBuilder onAllGranted(@NonNull Runnable listener) {
      this.allGrantedListener = listener;
      return this;
    }

    public PermissionsBuilder onAnyDenied(@NonNull Runnable listener) {
      this.anyDeniedListener = listener;
      return this;
    }

    public PermissionsBuilder onAnyPermanentlyDenied(@NonNull Runnable listener) {
      this.anyPermanentlyDeniedListener = listener;
      return this;
    }

    /**
     * Starts the request. Returns the rationale dialog when one is shown first, else null.
     */
    public @Nullable AlertDialog execute() {
      String[] toRequest = requestedPermissions;

      if (ifNecessary) {
        List<String> missing = new ArrayList<>();
        // Checks permissions one at a time so that only the missing ones are kept.
        for (String permission : requestedPermissions) {
          if (!hasAll(host.getContext(), permission)) missing.add(permission);
        }
        toRequest = missing.toArray(new String[0]);

        // Nothing is missing, so no request code is taken and no system prompt or result follows.
        if (toRequest.length == 0) {
          run(allGrantedListener);
          return null;
        }
      }

      // Final copy so the dialog's button lambda can capture it.
      final String[] permissions = toRequest;

      // Continue requests the permissions and Not now runs the denied action without asking.
      // Cancelling this dialog, where allowed, has no listener, so neither path runs.
      if (rationaleMessage != null) {
        AlertDialog dialog = RationaleDialog.createFor(host.getContext(), rationaleMessage, rationaleIcons)
                                            .setCancelable(cancellable)
                                            .setPositiveButton(R.string.Permissions_continue, (d, which) -> requestNow(permissions))
                                            .setNegativeButton(R.string.Permissions_not_now, (d, which) -> run(anyDeniedListener))
                                            .show();
        return dialog;
      }

      requestNow(permissions);
      return null;
    }

    private void requestNow(@NonNull String[] permissions) {
      int requestCode;

      // The entry is stored before the host asks, so a result that comes back quickly already
      // finds it.
      synchronized (pending) {
        requestCode = nextRequestCode++;
        pending.put(requestCode, new PermissionsRequest(this));
      }

      host.requestPermissions(permissions, requestCode);
    }

    /**
     * The permanent-denial dialog appears only when something was permanently denied and a message
     * was set. The listener below runs at once, without waiting for the dialog.
     */
    void onDenied(@NonNull PermissionHost host, @NonNull List<String> permanentlyDenied) {
      if (!permanentlyDenied.isEmpty() && permanentDenialMessage != null) {
        new AlertDialog.Builder(host.getContext())
            .setTitle(R.string.Permissions_permission_required)
            .setMessage(permanentDenialMessage)
            .setCancelable(cancellable)
            .setPositiveButton(R.string.Permissions_settings, (d, which) -> host.getContext().startActivity(getApplicationSettingsIntent(host.getContext())))
            .setNegativeButton(android.R.string.cancel, (d, which) -> run(permanentDenialListener))
            .setOnCancelListener(d -> run(permanentDenialListener))
            .show();
      }

      // When something is permanently denied and onAnyPermanentlyDenied is set, it runs instead of
      // onAnyDenied. In every other case onAnyDenied runs, if set.
      if (!permanentlyDenied.isEmpty() && anyPermanentlyDeniedListener != null) {
        run(anyPermanentlyDeniedListener);
      } else {
        run(anyDeniedListener);
      }
    }

    /**
     * Listeners are optional, so a null one is skipped.
     */
    private static void run(@Nullable Runnable runnable) {
      if (runnable != null) runnable.run();
    }
  }

  private static final class PermissionsRequest {

    /**
     * The request holds its builder until the result arrives, so its listeners and dialog settings
     * stay in reach.
     */
    private final PermissionsBuilder builder;

    PermissionsRequest(@NonNull PermissionsBuilder builder) {
      this.builder = builder;
    }

    void onResult(@NonNull PermissionHost host, boolean allGranted, @NonNull List<String> permanentlyDenied) {
      if (allGranted) {
        PermissionsBuilder.run(builder.allGrantedListener);
      } else {
        builder.onDenied(host, permanentlyDenied);
      }
    }
  }

  /**
   * Hides whether an activity or a fragment context, request and rationale check are used.
   */
  private interface PermissionHost {
    Context getContext();
    void requestPermissions(String[] permissions, int requestCode);
    boolean shouldShowRationale(String permission);
  }

  private static final class ActivityHost implements PermissionHost {

    private final Activity activity;

    ActivityHost(@NonNull Activity activity) {
      this.activity = activity;
    }

    @Override
    public Context getContext() {
      return activity;
    }

    @Override
    public void requestPermissions(String[] permissions, int requestCode) {
      ActivityCompat.requestPermissions(activity, permissions, requestCode);
    }

    @Override
    public boolean shouldShowRationale(String permission) {
      return ActivityCompat.shouldShowRequestPermissionRationale(activity, permission);
    }
  }

  private static final class FragmentHost implements PermissionHost {

    private final Fragment fragment;

    FragmentHost(@NonNull Fragment fragment) {
      this.fragment = fragment;
    }

    @Override
    public Context getContext() {
      // requireContext throws IllegalStateException when the fragment is not attached, for
      // instance if a dialog is shown after it has left.
      return fragment.requireContext();
    }

    @Override
    @SuppressWarnings("deprecation")
    public void requestPermissions(String[] permissions, int requestCode) {
      // The result goes to the fragment's own onRequestPermissionsResult, which must pass it to
      // the Fragment overload above.
      fragment.requestPermissions(permissions, requestCode);
    }

    @Override
    public boolean shouldShowRationale(String permission) {
      return fragment.shouldShowRequestPermissionRationale(permission);
    }
  }
}
