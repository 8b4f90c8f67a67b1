/*
 * The maker of this device, for the screens that open a maker's own settings or file manager.
 */
package org.velreno.securesms.components.reminder;

import android.os.Build;

public final class ReminderUtil {

  public enum DEVICE_MODEL { SAMSUNG, OTHER }

  private ReminderUtil() {}

  public static DEVICE_MODEL getCurrentDeviceModel() {
    return "samsung".equalsIgnoreCase(Build.MANUFACTURER) ? DEVICE_MODEL.SAMSUNG : DEVICE_MODEL.OTHER;
  }
}
