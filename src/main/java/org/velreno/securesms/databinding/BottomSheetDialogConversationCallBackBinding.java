/*
 * Binds the call-back bottom sheet layout: a button, a user-name text view and two divider views
 * under a ConstraintLayout root. inflate builds the view tree and passes it to bind. bind resolves
 * the four children by id in declaration order and fails with the first id it cannot find. The
 * resulting object only holds the view references.
 */
package org.velreno.securesms.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import org.msb.vatan.R;

public final class BottomSheetDialogConversationCallBackBinding implements ViewBinding {
  @NonNull
  public final ConstraintLayout rootView;

  @NonNull
  public final AppCompatButton btnCallBackCall;

  @NonNull
  public final AppCompatTextView tvCallBackUserName;

  @NonNull
  public final View vCallBackDivider;

  @NonNull
  public final View vCallBackDividerTickle;

  public BottomSheetDialogConversationCallBackBinding(@NonNull ConstraintLayout rootView,
      @NonNull AppCompatButton btnCallBackCall, @NonNull AppCompatTextView tvCallBackUserName,
      @NonNull View vCallBackDivider, @NonNull View vCallBackDividerTickle) {
    this.rootView = rootView;
    this.btnCallBackCall = btnCallBackCall;
    this.tvCallBackUserName = tvCallBackUserName;
    this.vCallBackDivider = vCallBackDivider;
    this.vCallBackDividerTickle = vCallBackDividerTickle;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static BottomSheetDialogConversationCallBackBinding inflate(
      @NonNull LayoutInflater inflater) {
    // Delegates with no parent and no attaching, so the returned root has no layout params and
    // belongs to no hierarchy.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static BottomSheetDialogConversationCallBackBinding inflate(
      @NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent here only supplies layout params. Attaching is done separately below, so root is
    // always the inflated layout root.
    View root = inflater.inflate(R.layout.bottom_sheet_dialog_conversation_call_back, parent, false);
    if (attachToParent) {
      // If parent is null while attachToParent is true, this line throws a NullPointerException.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static BottomSheetDialogConversationCallBackBinding bind(@NonNull View rootView) {
    // Remembers the id being looked up so a missing view can be reported by name.
    int id;
    // A lookup that returns null breaks to the throw below with id set to the view that was not
    // found, and the remaining lookups are skipped.
    missingId: {
      id = R.id.btnCallBackCall;
      // The found view is cast to the declared type on assignment. A view of another class under
      // this id therefore fails with ClassCastException, not with the missing-view message.
      AppCompatButton btnCallBackCall = ViewBindings.findChildViewById(rootView, id);
      if (btnCallBackCall == null) {
        break missingId;
      }

      id = R.id.tvCallBackUserName;
      AppCompatTextView tvCallBackUserName = ViewBindings.findChildViewById(rootView, id);
      if (tvCallBackUserName == null) {
        break missingId;
      }

      id = R.id.vCallBackDivider;
      View vCallBackDivider = ViewBindings.findChildViewById(rootView, id);
      if (vCallBackDivider == null) {
        break missingId;
      }

      id = R.id.vCallBackDividerTickle;
      View vCallBackDividerTickle = ViewBindings.findChildViewById(rootView, id);
      if (vCallBackDividerTickle == null) {
        break missingId;
      }

      // The root must be a ConstraintLayout, or this cast throws.
      return new BottomSheetDialogConversationCallBackBinding((ConstraintLayout) rootView,
          btnCallBackCall, tvCallBackUserName, vCallBackDivider, vCallBackDividerTickle);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
