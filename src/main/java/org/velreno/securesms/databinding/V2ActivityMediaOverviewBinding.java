/*
 * Holds typed references to the media overview screen's app bar, tabs, toolbar, pager, search bar
 * and voice note stub, and creates them by inflating v2_activity_media_overview. A subclass
 * supplies the views through the constructor, and both inflate methods return a layout that is not
 * yet attached to any parent.
 */
package org.velreno.securesms.databinding;

import android.view.LayoutInflater;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.ViewDataBinding;
import androidx.databinding.ViewStubProxy;
import androidx.viewpager2.widget.ViewPager2;

import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.appbar.MaterialToolbar;
import com.google.android.material.tabs.TabLayout;

import org.msb.vatan.R;
import org.velreno.securesms.v2.base.SearchBar;

public abstract class V2ActivityMediaOverviewBinding extends ViewDataBinding {
  @NonNull
  public final AppBarLayout activityMediaOverviewAppbar;

  @NonNull
  public final TabLayout activityMediaOverviewTabLayout;

  @NonNull
  public final MaterialToolbar activityMediaOverviewToolbar;

  @NonNull
  public final ViewPager2 activityMediaOverviewViewPager;

  /**
   * The voice note player is a stub; its inner views and binding exist only after it has been
   * inflated through this proxy.
   */
  @NonNull
  public final ViewStubProxy activityMediaOverviewVoiceNotePlayer;

  @NonNull
  public final SearchBar mediaOverviewSearchBar;

  /**
   * _localFieldCount is the number of observable slots the concrete binding watches; each view
   * argument is stored as given.
   */
  public V2ActivityMediaOverviewBinding(Object _bindingComponent, View _root, int _localFieldCount,
      AppBarLayout activityMediaOverviewAppbar, TabLayout activityMediaOverviewTabLayout,
      MaterialToolbar activityMediaOverviewToolbar, ViewPager2 activityMediaOverviewViewPager,
      ViewStubProxy activityMediaOverviewVoiceNotePlayer, SearchBar mediaOverviewSearchBar) {
    super(_bindingComponent, _root, _localFieldCount);
    this.activityMediaOverviewAppbar = activityMediaOverviewAppbar;
    this.activityMediaOverviewTabLayout = activityMediaOverviewTabLayout;
    this.activityMediaOverviewToolbar = activityMediaOverviewToolbar;
    this.activityMediaOverviewViewPager = activityMediaOverviewViewPager;
    this.activityMediaOverviewVoiceNotePlayer = activityMediaOverviewVoiceNotePlayer;
    this.mediaOverviewSearchBar = mediaOverviewSearchBar;
  }

  @NonNull
  public static V2ActivityMediaOverviewBinding inflate(@NonNull LayoutInflater inflater) {
    // Delegates with the app-wide default DataBindingComponent.
    return inflate(inflater, androidx.databinding.DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static V2ActivityMediaOverviewBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // Inflates with no parent and attachToRoot false, so the root comes back detached and the
    // caller must add it to a view hierarchy, for example with setContentView.
    return ViewDataBinding.<V2ActivityMediaOverviewBinding>inflateInternal(inflater, R.layout.v2_activity_media_overview, null, false, component);
  }
}
