/*
 * Holds direct references to the five views of the guest-conference start layout, found once so
 * callers need no repeated lookups. inflate builds the view tree from the layout resource and
 * passes it to bind. bind looks up each required child in a fixed order, casts the root to
 * CoordinatorLayout, and fails with the missing view's resource name if any child is absent.
 */
package org.velreno.securesms.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.button.MaterialButton;

import org.msb.vatan.R;

public final class ActivityStartGuestConferenceBinding implements ViewBinding {
  @NonNull
  public final CoordinatorLayout rootView;

  @NonNull
  public final LinearLayout buttonsContainer;

  @NonNull
  public final MaterialButton copyButton;

  @NonNull
  public final TextView messageText;

  @NonNull
  public final MaterialButton startButton;

  /**
   * Stores the given views without checking them; bind is the path that tests each one for null
   * before calling here.
   */
  public ActivityStartGuestConferenceBinding(@NonNull CoordinatorLayout rootView,
      @NonNull LinearLayout buttonsContainer, @NonNull MaterialButton copyButton,
      @NonNull TextView messageText, @NonNull MaterialButton startButton) {
    this.rootView = rootView;
    this.buttonsContainer = buttonsContainer;
    this.copyButton = copyButton;
    this.messageText = messageText;
    this.startButton = startButton;
  }

  @Override
  @NonNull
  public CoordinatorLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityStartGuestConferenceBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityStartGuestConferenceBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing parent with attachToParent false lets the parent supply layout parameters while this
    // method decides about attaching. When attachToParent is true, parent must be non-null or
    // addView throws NullPointerException.
    View root = inflater.inflate(R.layout.activity_start_guest_conference, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityStartGuestConferenceBinding bind(@NonNull View rootView) {
    // Look up each required child; the first one missing is reported by its resource name.
    int id;
    // id always holds the ID of the most recent lookup, so after a break it names the view that
    // was absent.
    missingId: {
      id = R.id.buttons_container;
      LinearLayout buttonsContainer = ViewBindings.findChildViewById(rootView, id);
      if (buttonsContainer == null) {
        break missingId;
      }

      id = R.id.copy_button;
      MaterialButton copyButton = ViewBindings.findChildViewById(rootView, id);
      if (copyButton == null) {
        break missingId;
      }

      id = R.id.message_text;
      TextView messageText = ViewBindings.findChildViewById(rootView, id);
      if (messageText == null) {
        break missingId;
      }

      id = R.id.start_button;
      MaterialButton startButton = ViewBindings.findChildViewById(rootView, id);
      if (startButton == null) {
        break missingId;
      }

      // Reached only when all four lookups succeed. The cast throws ClassCastException if the
      // layout's root is not a CoordinatorLayout.
      return new ActivityStartGuestConferenceBinding((CoordinatorLayout) rootView, buttonsContainer,
          copyButton, messageText, startButton);
    }
    // getResourceName returns the package:type/entry form. For example, a missing copy_button
    // gives a message ending in :id/copy_button.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
