/*
 * Binds the call_preview layout, an icon and three text views, to a parent supplied by the caller.
 * Unlike the other bindings, its inflate always adds the layout to that parent and then binds the
 * parent itself. As a result, getRoot returns the parent rather than a view created by the layout.
 * bind looks up the four children by id and throws on the first one that is missing.
 */
package org.velreno.securesms.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import org.msb.vatan.R;

public final class CallPreviewBinding implements ViewBinding {
  /**
   * Typed as plain View because it holds whatever view bind received, which after inflate is the
   * parent container.
   */
  @NonNull
  public final View rootView;

  @NonNull
  public final AppCompatImageView ivCallPreviewIcon;

  @NonNull
  public final AppCompatTextView tvCallDate;

  @NonNull
  public final AppCompatTextView tvCallDesc;

  @NonNull
  public final AppCompatTextView tvCallType;

  public CallPreviewBinding(@NonNull View rootView,
      @NonNull AppCompatImageView ivCallPreviewIcon, @NonNull AppCompatTextView tvCallDate,
      @NonNull AppCompatTextView tvCallDesc, @NonNull AppCompatTextView tvCallType) {
    this.rootView = rootView;
    this.ivCallPreviewIcon = ivCallPreviewIcon;
    this.tvCallDate = tvCallDate;
    this.tvCallDesc = tvCallDesc;
    this.tvCallType = tvCallType;
  }

  @Override
  @NonNull
  public View getRoot() {
    return rootView;
  }

  @NonNull
  public static CallPreviewBinding inflate(@NonNull LayoutInflater inflater,
      @NonNull ViewGroup parent) {
    // The check is explicit because @NonNull is not enforced at run time; the exception message
    // carries the parameter name.
    if (parent == null) {
      throw new NullPointerException("parent");
    }
    // The two-argument inflate attaches the inflated content to parent, so the children can then
    // be found from parent.
    inflater.inflate(R.layout.call_preview, parent);
    // Binding on parent, not on the inflate result, is what makes rootView the caller's container.
    return bind(parent);
  }

  @NonNull
  public static CallPreviewBinding bind(@NonNull View rootView) {
    // Remembers the id being looked up so a missing view can be reported by name.
    int id;
    // The first lookup that returns null exits this block with id naming the missing view.
    missingId: {
      id = R.id.ivCallPreviewIcon;
      AppCompatImageView ivCallPreviewIcon = ViewBindings.findChildViewById(rootView, id);
      if (ivCallPreviewIcon == null) {
        break missingId;
      }

      id = R.id.tvCallDate;
      AppCompatTextView tvCallDate = ViewBindings.findChildViewById(rootView, id);
      if (tvCallDate == null) {
        break missingId;
      }

      id = R.id.tvCallDesc;
      AppCompatTextView tvCallDesc = ViewBindings.findChildViewById(rootView, id);
      if (tvCallDesc == null) {
        break missingId;
      }

      id = R.id.tvCallType;
      AppCompatTextView tvCallType = ViewBindings.findChildViewById(rootView, id);
      if (tvCallType == null) {
        break missingId;
      }

      // No cast is needed here because the root field is typed as View.
      return new CallPreviewBinding(rootView, ivCallPreviewIcon, tvCallDate, tvCallDesc, tvCallType);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
