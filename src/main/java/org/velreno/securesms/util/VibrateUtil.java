/*
 * Short haptic feedback for taps that change something, such as a vote.
 */
package org.velreno.securesms.util;

import android.content.Context;
import android.os.Build;
import android.os.VibrationEffect;
import android.os.Vibrator;

import androidx.annotation.NonNull;

public final class VibrateUtil {

  private static final long TICK_MILLIS = 20;

  private VibrateUtil() {}

  /** A strong tick: the predefined heavy click where the device has it, else a short buzz. */
  public static void vibrateTickStrong(@NonNull Context context) {
    Vibrator vibrator = ServiceUtil.getVibrator(context);
    if (vibrator == null || !vibrator.hasVibrator()) return;

    if (Build.VERSION.SDK_INT >= 29) {
      vibrator.vibrate(VibrationEffect.createPredefined(VibrationEffect.EFFECT_HEAVY_CLICK));
    } else {
      vibrator.vibrate(VibrationEffect.createOneShot(TICK_MILLIS, VibrationEffect.DEFAULT_AMPLITUDE));
    }
  }
}
