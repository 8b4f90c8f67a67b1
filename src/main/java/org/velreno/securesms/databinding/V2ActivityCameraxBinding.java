/*
 * Binding for the camera layout that holds only the ViewPager2 from R.layout.v2_activity_camerax,
 * with no bindable variables; inflate creates it through the data binding library with the default
 * component and no parent.
 */
package org.velreno.securesms.databinding;

import android.view.LayoutInflater;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;
import androidx.viewpager2.widget.ViewPager2;

import org.msb.vatan.R;

public abstract class V2ActivityCameraxBinding extends ViewDataBinding {
  @NonNull
  public final ViewPager2 activityCameraxViewPager;

  /**
   * The ViewPager2 reference is stored once and never changes.
   */
  public V2ActivityCameraxBinding(Object _bindingComponent, View _root, int _localFieldCount,
      ViewPager2 activityCameraxViewPager) {
    super(_bindingComponent, _root, _localFieldCount);
    this.activityCameraxViewPager = activityCameraxViewPager;
  }

  @NonNull
  public static V2ActivityCameraxBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @NonNull
  public static V2ActivityCameraxBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // A null parent and false for attach leave the root unattached, so the caller adds it to a
    // hierarchy.
    return ViewDataBinding.<V2ActivityCameraxBinding>inflateInternal(inflater, R.layout.v2_activity_camerax, null, false, component);
  }
}
