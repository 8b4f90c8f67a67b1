package org.velreno.securesms.permissions;

import android.app.AlertDialog;
import android.content.Context;

import androidx.annotation.DrawableRes;
import androidx.annotation.NonNull;

/**
 * The dialog that says why the app asks for a permission: the message under the permission's
 * icon. The caller adds its buttons.
 */
public final class RationaleDialog {

  private RationaleDialog() {}

  public static AlertDialog.Builder createFor(@NonNull Context context, @NonNull String message, @DrawableRes int... drawables) {
    AlertDialog.Builder builder = new AlertDialog.Builder(context).setMessage(message);

    if (drawables != null && drawables.length > 0) {
      builder.setIcon(drawables[0]);
    }

    return builder;
  }
}
