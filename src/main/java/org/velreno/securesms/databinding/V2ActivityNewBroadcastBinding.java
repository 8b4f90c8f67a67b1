/*
 * Declares the new broadcast screen's binding: typed references to its divider, action button,
 * member list, name input and top-left image, plus two bindable variables for a click listener and
 * a view model. A concrete subclass implements the two setters, and inflate creates the
 * v2_activity_new_broadcast layout without attaching it to a parent.
 */
package org.velreno.securesms.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.Bindable;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;

import org.msb.vatan.R;
import org.velreno.securesms.v2.scenes.broadcast.NewBroadcastClickListener;
import org.velreno.securesms.v2.scenes.broadcast.NewBroadcastViewModel;

public abstract class V2ActivityNewBroadcastBinding extends ViewDataBinding {
  @NonNull
  public final View newBroadcastActivityDividerView;

  @NonNull
  public final FloatingActionButton newBroadcastActivityFab;

  @NonNull
  public final RecyclerView newBroadcastActivityMembersRecyclerview;

  @NonNull
  public final TextInputEditText newBroadcastActivityNameTextInputEdittext;

  @NonNull
  public final TextInputLayout newBroadcastActivityNameTextInputLayout;

  @NonNull
  public final ImageView newBroadcastActivityTopLeftImageView;

  /**
   * Holds the listener given to setNewBroadcastClickListener; it is null until set.
   */
  @Bindable
  public NewBroadcastClickListener mNewBroadcastClickListener;

  /**
   * Holds the view model given to setNewBroadcastViewModel; it is null until set.
   */
  @Bindable
  public NewBroadcastViewModel mNewBroadcastViewModel;

  /**
   * Stores each view exactly as passed; the subclass produces them from the inflated layout.
   */
  public V2ActivityNewBroadcastBinding(Object _bindingComponent, View _root, int _localFieldCount,
      View newBroadcastActivityDividerView, FloatingActionButton newBroadcastActivityFab,
      RecyclerView newBroadcastActivityMembersRecyclerview,
      TextInputEditText newBroadcastActivityNameTextInputEdittext,
      TextInputLayout newBroadcastActivityNameTextInputLayout,
      ImageView newBroadcastActivityTopLeftImageView) {
    super(_bindingComponent, _root, _localFieldCount);
    this.newBroadcastActivityDividerView = newBroadcastActivityDividerView;
    this.newBroadcastActivityFab = newBroadcastActivityFab;
    this.newBroadcastActivityMembersRecyclerview = newBroadcastActivityMembersRecyclerview;
    this.newBroadcastActivityNameTextInputEdittext = newBroadcastActivityNameTextInputEdittext;
    this.newBroadcastActivityNameTextInputLayout = newBroadcastActivityNameTextInputLayout;
    this.newBroadcastActivityTopLeftImageView = newBroadcastActivityTopLeftImageView;
  }

  /**
   * The concrete binding decides how the listener reaches the views; null is an accepted argument.
   */
  public abstract void setNewBroadcastClickListener(
      @Nullable NewBroadcastClickListener newBroadcastClickListener);

  /**
   * As with the listener setter, null is accepted and the subclass decides how the value is
   * applied.
   */
  public abstract void setNewBroadcastViewModel(@Nullable NewBroadcastViewModel newBroadcastViewModel);

  @NonNull
  public static V2ActivityNewBroadcastBinding inflate(@NonNull LayoutInflater inflater) {
    // Delegates with the app-wide default DataBindingComponent.
    return inflate(inflater, androidx.databinding.DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static V2ActivityNewBroadcastBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // Inflates with no parent and attachToRoot false, so the returned root must be added to a view
    // hierarchy by the caller.
    return ViewDataBinding.<V2ActivityNewBroadcastBinding>inflateInternal(inflater, R.layout.v2_activity_new_broadcast, null, false, component);
  }
}
