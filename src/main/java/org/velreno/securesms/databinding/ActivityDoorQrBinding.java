/*
 * Gives typed access to the door QR screen: a card, a content container, the QR image, a progress
 * bar and two text views under a ConstraintLayout root. inflate produces the view tree and passes
 * it to bind. bind resolves the six children one after another and either constructs the holder or
 * reports the first child it could not find. The constructor stores references without checking
 * them and relies on bind to pass only views it found.
 */
package org.velreno.securesms.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.card.MaterialCardView;

import org.msb.vatan.R;
import org.velreno.securesms.components.SquareImageView;

public final class ActivityDoorQrBinding implements ViewBinding {
  @NonNull
  public final ConstraintLayout rootView;

  @NonNull
  public final MaterialCardView cardQr;

  @NonNull
  public final LinearLayout contentContainer;

  @NonNull
  public final SquareImageView ivDoorQrcode;

  @NonNull
  public final ProgressBar progressQr;

  @NonNull
  public final AppCompatTextView tvDoorQrNumber;

  @NonNull
  public final AppCompatTextView tvPersonName;

  public ActivityDoorQrBinding(@NonNull ConstraintLayout rootView,
      @NonNull MaterialCardView cardQr, @NonNull LinearLayout contentContainer,
      @NonNull SquareImageView ivDoorQrcode, @NonNull ProgressBar progressQr,
      @NonNull AppCompatTextView tvDoorQrNumber, @NonNull AppCompatTextView tvPersonName) {
    this.rootView = rootView;
    this.cardQr = cardQr;
    this.contentContainer = contentContainer;
    this.ivDoorQrcode = ivDoorQrcode;
    this.progressQr = progressQr;
    this.tvDoorQrNumber = tvDoorQrNumber;
    this.tvPersonName = tvPersonName;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityDoorQrBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityDoorQrBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing false here and calling addView separately still lets parent supply layout params
    // while leaving attachment to the caller's flag. A true flag with a null parent fails on
    // addView.
    View root = inflater.inflate(R.layout.activity_door_qr, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityDoorQrBinding bind(@NonNull View rootView) {
    int id;
    // id is reassigned before each lookup so that after a break it still holds the id that failed.
    // When all six are found the block returns and the code below is never reached.
    missingId: {
      id = R.id.cardQr;
      MaterialCardView cardQr = ViewBindings.findChildViewById(rootView, id);
      if (cardQr == null) {
        break missingId;
      }

      id = R.id.contentContainer;
      LinearLayout contentContainer = ViewBindings.findChildViewById(rootView, id);
      if (contentContainer == null) {
        break missingId;
      }

      id = R.id.ivDoorQrcode;
      SquareImageView ivDoorQrcode = ViewBindings.findChildViewById(rootView, id);
      if (ivDoorQrcode == null) {
        break missingId;
      }

      id = R.id.progressQr;
      ProgressBar progressQr = ViewBindings.findChildViewById(rootView, id);
      if (progressQr == null) {
        break missingId;
      }

      id = R.id.tvDoorQrNumber;
      AppCompatTextView tvDoorQrNumber = ViewBindings.findChildViewById(rootView, id);
      if (tvDoorQrNumber == null) {
        break missingId;
      }

      id = R.id.tvPersonName;
      AppCompatTextView tvPersonName = ViewBindings.findChildViewById(rootView, id);
      if (tvPersonName == null) {
        break missingId;
      }

      // Casting rootView to ConstraintLayout fails with ClassCastException if bind is handed a
      // view of another type.
      return new ActivityDoorQrBinding((ConstraintLayout) rootView, cardQr, contentContainer,
          ivDoorQrcode, progressQr, tvDoorQrNumber, tvPersonName);
    }
    // getResourceName turns the numeric id into its readable resource name for the exception
    // message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
