/*
 * Binds the item_ptt_settings_show_more layout, whose root must be a FrameLayout holding a
 * TextView with ID show_more_text. inflate always inflates without attaching, adds the view to the
 * parent only when asked, and then calls bind. bind looks up the child and either builds the
 * binding or throws a NullPointerException naming the absent ID.
 */
package org.velreno.securesms.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import org.msb.vatan.R;

public final class ItemPttSettingsShowMoreBinding implements ViewBinding {
  @NonNull
  public final FrameLayout rootView;

  @NonNull
  public final TextView showMoreText;

  public ItemPttSettingsShowMoreBinding(@NonNull FrameLayout rootView,
      @NonNull TextView showMoreText) {
    this.rootView = rootView;
    this.showMoreText = showMoreText;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemPttSettingsShowMoreBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating with attach false returns the layout's own root rather than the parent, so bind
    // receives the FrameLayout. With attachToParent true, parent must be non-null.
    View root = inflater.inflate(R.layout.item_ptt_settings_show_more, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemPttSettingsShowMoreBinding bind(@NonNull View rootView) {
    int id;
    // The labeled block lets a failed lookup skip the return and reach the shared error path, with
    // id still holding the ID that failed.
    missingId: {
      id = R.id.show_more_text;
      TextView showMoreText = ViewBindings.findChildViewById(rootView, id);
      if (showMoreText == null) {
        break missingId;
      }

      // The cast requires the root view to be a FrameLayout; any other root throws
      // ClassCastException.
      return new ItemPttSettingsShowMoreBinding((FrameLayout) rootView, showMoreText);
    }
    // Converts the numeric ID to its package:type/entry resource name so the exception message
    // identifies the view.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
