/*
 * Shows bottom sheets by adding them to the fragment manager, which still works after the host
 * saved its state (show() would throw then).
 */
package org.velreno.securesms.util;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentManager;

import com.google.android.material.bottomsheet.BottomSheetDialogFragment;

public final class BottomSheetUtil {

  private BottomSheetUtil() {}

  public static void show(@NonNull FragmentManager manager, @Nullable String tag, @NonNull BottomSheetDialogFragment dialog) {
    manager.beginTransaction().add(dialog, tag).commitAllowingStateLoss();
  }
}
