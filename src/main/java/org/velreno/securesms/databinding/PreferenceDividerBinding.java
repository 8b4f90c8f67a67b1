/*
 * Wraps a layout whose root is the divider view itself, so the binding holds only that root.
 * inflate creates the view without attaching it, adds it to the parent when asked, and passes it
 * to bind.
 */
package org.velreno.securesms.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import org.msb.vatan.R;

/**
 * Binding for preference_divider, a layout that is one divider view and nothing else.
 */
public final class PreferenceDividerBinding implements ViewBinding {
  @NonNull
  public final View rootView;

  public PreferenceDividerBinding(@NonNull View rootView) {
    this.rootView = rootView;
  }

  @Override
  @NonNull
  public View getRoot() {
    return rootView;
  }

  @NonNull
  public static PreferenceDividerBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static PreferenceDividerBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates with false and adds the view itself, so the root and not the parent reaches bind.
    View root = inflater.inflate(R.layout.preference_divider, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static PreferenceDividerBinding bind(@NonNull View rootView) {
    // Checked despite the annotation, so a null from a caller that ignores it fails here with the
    // message rootView.
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    return new PreferenceDividerBinding(rootView);
  }
}
