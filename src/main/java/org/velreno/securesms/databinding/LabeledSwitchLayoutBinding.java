/*
 * Finds and holds the all label, the missed label and the switch inside a RelativeLayout, using
 * view binding rather than data binding. inflate creates the view tree and passes its root to
 * bind. bind looks up each child by id and returns a binding, or throws a NullPointerException
 * naming the first view it cannot find.
 */
package org.velreno.securesms.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.SwitchCompat;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import org.msb.vatan.R;

/**
 * Binding for labeled_switch_layout: a switch between an "all" label and a "missed" label.
 */
public final class LabeledSwitchLayoutBinding implements ViewBinding {
  /**
   * The RelativeLayout root that getRoot returns.
   */
  @NonNull
  public final RelativeLayout rootView;

  @NonNull
  public final TextView allTextView;

  @NonNull
  public final TextView missedTextView;

  @NonNull
  public final SwitchCompat switchView;

  public LabeledSwitchLayoutBinding(@NonNull RelativeLayout rootView,
      @NonNull TextView allTextView, @NonNull TextView missedTextView,
      @NonNull SwitchCompat switchView) {
    this.rootView = rootView;
    this.allTextView = allTextView;
    this.missedTextView = missedTextView;
    this.switchView = switchView;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static LabeledSwitchLayoutBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static LabeledSwitchLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Always inflates with false and adds the view itself, because inflating with true would
    // return the parent rather than the new root that bind needs.
    View root = inflater.inflate(R.layout.labeled_switch_layout, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LabeledSwitchLayoutBinding bind(@NonNull View rootView) {
    // Holds the id being searched for; after a failed lookup it still names the view that was
    // missing.
    int id;
    // A lookup that comes back null jumps out of this block to the error path; reaching the return
    // means all three views were found.
    missingId: {
      id = R.id.all_text_view;
      TextView allTextView = ViewBindings.findChildViewById(rootView, id);
      if (allTextView == null) {
        break missingId;
      }

      id = R.id.missed_text_view;
      TextView missedTextView = ViewBindings.findChildViewById(rootView, id);
      if (missedTextView == null) {
        break missingId;
      }

      id = R.id.switch_view;
      SwitchCompat switchView = ViewBindings.findChildViewById(rootView, id);
      if (switchView == null) {
        break missingId;
      }

      // The cast needs the root to be a RelativeLayout; any other root type throws
      // ClassCastException.
      return new LabeledSwitchLayoutBinding((RelativeLayout) rootView, allTextView, missedTextView,
          switchView);
    }
    // Example: if missed_text_view is absent, id is still R.id.missed_text_view and
    // getResourceName gives its full package:id/missed_text_view name for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
