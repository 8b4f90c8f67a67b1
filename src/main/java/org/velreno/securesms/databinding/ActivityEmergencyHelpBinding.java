/*
 * Binds the emergency help screen's views under a CoordinatorLayout root: a toolbar and app bar,
 * action buttons, an info text, the emergency contacts list with its empty-state text, and a
 * loading overlay with a progress indicator. inflate builds the tree from the layout resource, and
 * bind resolves each of the fourteen children by id in a fixed order. bind either returns a holder
 * with every reference set or throws a NullPointerException naming the first child not found.
 * Callers then read the public final fields directly; these never change after construction.
 */
package org.velreno.securesms.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.button.MaterialButton;
import com.google.android.material.progressindicator.CircularProgressIndicator;

import org.msb.vatan.R;

public final class ActivityEmergencyHelpBinding implements ViewBinding {
  @NonNull
  public final CoordinatorLayout rootView;

  @NonNull
  public final ImageButton btnAddEmergencyContact;

  @NonNull
  public final MaterialButton btnAlarm;

  @NonNull
  public final MaterialButton btnCall112;

  @NonNull
  public final MaterialButton btnFlashlight;

  @NonNull
  public final MaterialButton btnIAmSafe;

  @NonNull
  public final MaterialButton btnReportEmergency;

  @NonNull
  public final MaterialButton btnStrobe;

  @NonNull
  public final AppBarLayout emergencyAppbar;

  @NonNull
  public final TextView emergencyCardInfoText;

  @NonNull
  public final TextView emergencyContactsEmpty;

  /**
   * The RecyclerView and the empty-state TextView are both bound, and nothing here sets their
   * visibility, so the code holding this binding decides which one shows.
   */
  @NonNull
  public final RecyclerView emergencyContactsList;

  @NonNull
  public final Toolbar emergencyToolbar;

  /**
   * Overlay and progress indicator are only references here; showing or hiding them while sending
   * is left to the code holding this binding.
   */
  @NonNull
  public final FrameLayout sendLoadingOverlay;

  @NonNull
  public final CircularProgressIndicator sendProgress;

  public ActivityEmergencyHelpBinding(@NonNull CoordinatorLayout rootView,
      @NonNull ImageButton btnAddEmergencyContact, @NonNull MaterialButton btnAlarm,
      @NonNull MaterialButton btnCall112, @NonNull MaterialButton btnFlashlight,
      @NonNull MaterialButton btnIAmSafe, @NonNull MaterialButton btnReportEmergency,
      @NonNull MaterialButton btnStrobe, @NonNull AppBarLayout emergencyAppbar,
      @NonNull TextView emergencyCardInfoText, @NonNull TextView emergencyContactsEmpty,
      @NonNull RecyclerView emergencyContactsList, @NonNull Toolbar emergencyToolbar,
      @NonNull FrameLayout sendLoadingOverlay, @NonNull CircularProgressIndicator sendProgress) {
    this.rootView = rootView;
    this.btnAddEmergencyContact = btnAddEmergencyContact;
    this.btnAlarm = btnAlarm;
    this.btnCall112 = btnCall112;
    this.btnFlashlight = btnFlashlight;
    this.btnIAmSafe = btnIAmSafe;
    this.btnReportEmergency = btnReportEmergency;
    this.btnStrobe = btnStrobe;
    this.emergencyAppbar = emergencyAppbar;
    this.emergencyCardInfoText = emergencyCardInfoText;
    this.emergencyContactsEmpty = emergencyContactsEmpty;
    this.emergencyContactsList = emergencyContactsList;
    this.emergencyToolbar = emergencyToolbar;
    this.sendLoadingOverlay = sendLoadingOverlay;
    this.sendProgress = sendProgress;
  }

  @Override
  @NonNull
  public CoordinatorLayout getRoot() {
    // Returns the CoordinatorLayout root passed to the constructor, typed as such rather than as a
    // plain View.
    return rootView;
  }

  @NonNull
  public static ActivityEmergencyHelpBinding inflate(@NonNull LayoutInflater inflater) {
    // The one-argument form inflates without a parent, so the root gets no parent-derived layout
    // params and is not attached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityEmergencyHelpBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // parent is only consulted for layout params here. Attachment happens in the next step, and a
    // true flag with a null parent throws at addView.
    View root = inflater.inflate(R.layout.activity_emergency_help, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityEmergencyHelpBinding bind(@NonNull View rootView) {
    int id;
    // The fourteen lookups run in the order listed. If btn_flashlight and send_progress were both
    // absent, the block stops at btn_flashlight and only that name appears in the message.
    missingId: {
      // findChildViewById searches the root's descendants for the id and returns null when nothing
      // matches, which triggers the break.
      id = R.id.btn_add_emergency_contact;
      ImageButton btnAddEmergencyContact = ViewBindings.findChildViewById(rootView, id);
      if (btnAddEmergencyContact == null) {
        break missingId;
      }

      id = R.id.btn_alarm;
      MaterialButton btnAlarm = ViewBindings.findChildViewById(rootView, id);
      if (btnAlarm == null) {
        break missingId;
      }

      id = R.id.btn_call_112;
      MaterialButton btnCall112 = ViewBindings.findChildViewById(rootView, id);
      if (btnCall112 == null) {
        break missingId;
      }

      id = R.id.btn_flashlight;
      MaterialButton btnFlashlight = ViewBindings.findChildViewById(rootView, id);
      if (btnFlashlight == null) {
        break missingId;
      }

      id = R.id.btn_i_am_safe;
      MaterialButton btnIAmSafe = ViewBindings.findChildViewById(rootView, id);
      if (btnIAmSafe == null) {
        break missingId;
      }

      id = R.id.btn_report_emergency;
      MaterialButton btnReportEmergency = ViewBindings.findChildViewById(rootView, id);
      if (btnReportEmergency == null) {
        break missingId;
      }

      id = R.id.btn_strobe;
      MaterialButton btnStrobe = ViewBindings.findChildViewById(rootView, id);
      if (btnStrobe == null) {
        break missingId;
      }

      id = R.id.emergency_appbar;
      AppBarLayout emergencyAppbar = ViewBindings.findChildViewById(rootView, id);
      if (emergencyAppbar == null) {
        break missingId;
      }

      id = R.id.emergency_card_info_text;
      TextView emergencyCardInfoText = ViewBindings.findChildViewById(rootView, id);
      if (emergencyCardInfoText == null) {
        break missingId;
      }

      id = R.id.emergency_contacts_empty;
      TextView emergencyContactsEmpty = ViewBindings.findChildViewById(rootView, id);
      if (emergencyContactsEmpty == null) {
        break missingId;
      }

      id = R.id.emergency_contacts_list;
      RecyclerView emergencyContactsList = ViewBindings.findChildViewById(rootView, id);
      if (emergencyContactsList == null) {
        break missingId;
      }

      id = R.id.emergency_toolbar;
      Toolbar emergencyToolbar = ViewBindings.findChildViewById(rootView, id);
      if (emergencyToolbar == null) {
        break missingId;
      }

      id = R.id.send_loading_overlay;
      FrameLayout sendLoadingOverlay = ViewBindings.findChildViewById(rootView, id);
      if (sendLoadingOverlay == null) {
        break missingId;
      }

      id = R.id.send_progress;
      CircularProgressIndicator sendProgress = ViewBindings.findChildViewById(rootView, id);
      if (sendProgress == null) {
        break missingId;
      }

      // Reached only when every lookup succeeded; the cast requires the inflated root to be a
      // CoordinatorLayout.
      return new ActivityEmergencyHelpBinding((CoordinatorLayout) rootView,
          btnAddEmergencyContact, btnAlarm, btnCall112, btnFlashlight, btnIAmSafe,
          btnReportEmergency, btnStrobe, emergencyAppbar, emergencyCardInfoText,
          emergencyContactsEmpty, emergencyContactsList, emergencyToolbar, sendLoadingOverlay,
          sendProgress);
    }
    // Runs only after a break, with id holding the failing child's id. getResourceName turns it
    // into the package-qualified name shown in the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
