/*
 * Declares the main screen's binding. It exposes views from R.layout.v2_activity_main, including
 * the app bar, the toolbar and its icon layouts, the search bar, the join-call row, the view
 * pager, the bottom navigation, a PTTQuickActionView and a voice note player behind a view stub.
 * It has one bindable MainActivityViewModel. This class only stores the view references given to
 * its constructor and offers inflate methods; a concrete subclass supplies
 * setMainActivityViewModel and the binding logic.
 */
package org.velreno.securesms.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;
import androidx.databinding.ViewStubProxy;
import androidx.viewpager2.widget.ViewPager2;

import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.appbar.MaterialToolbar;
import com.google.android.material.bottomnavigation.BottomNavigationView;

import org.msb.vatan.R;
import org.velreno.securesms.components.AvatarImageView;
import org.velreno.securesms.ptt.presentation.widget.PTTQuickActionView;
import org.velreno.securesms.v2.base.SearchBar;
import org.velreno.securesms.v2.scenes.main.presentation.MainActivityViewModel;

public abstract class V2ActivityMainBinding extends ViewDataBinding {
  @NonNull
  public final AppBarLayout activityMainAppBarLayout;

  @NonNull
  public final AvatarImageView activityMainJoinCallImageView;

  @NonNull
  public final LinearLayout activityMainJoinCallLayout;

  @NonNull
  public final SearchBar activityMainSearchBar;

  @NonNull
  public final MaterialToolbar activityMainToolbar;

  @NonNull
  public final FrameLayout activityMainToolbarFrame;

  @NonNull
  public final ImageView activityMainToolbarMainIcon;

  @NonNull
  public final LinearLayout activityMainToolbarMainIconConnectingLayout;

  @NonNull
  public final LinearLayout activityMainToolbarMainIconLayout;

  @NonNull
  public final ViewPager2 activityMainViewPager;

  /**
   * A ViewStubProxy wraps a ViewStub. The voice note player's views exist only after the stub is
   * inflated, so callers reach them through this proxy.
   */
  @NonNull
  public final ViewStubProxy activityMainVoiceNotePlayer;

  @NonNull
  public final BottomNavigationView bottomNavigation;

  @NonNull
  public final PTTQuickActionView pttQuickActionView;

  /**
   * The concrete subclass reads this field during binding. Assigning it directly skips the setter,
   * and so it skips the rebind that the setter would request.
   */
  @Bindable
  public MainActivityViewModel mMainActivityViewModel;

  /**
   * Arguments bind by position, and three share the type LinearLayout. Swapping two of them would
   * still compile but would attach the wrong view to a field.
   */
  public V2ActivityMainBinding(Object _bindingComponent, View _root, int _localFieldCount,
      AppBarLayout activityMainAppBarLayout, AvatarImageView activityMainJoinCallImageView,
      LinearLayout activityMainJoinCallLayout, SearchBar activityMainSearchBar,
      MaterialToolbar activityMainToolbar, FrameLayout activityMainToolbarFrame,
      ImageView activityMainToolbarMainIcon,
      LinearLayout activityMainToolbarMainIconConnectingLayout,
      LinearLayout activityMainToolbarMainIconLayout, ViewPager2 activityMainViewPager,
      ViewStubProxy activityMainVoiceNotePlayer, BottomNavigationView bottomNavigation,
      PTTQuickActionView pttQuickActionView) {
    super(_bindingComponent, _root, _localFieldCount);
    this.activityMainAppBarLayout = activityMainAppBarLayout;
    this.activityMainJoinCallImageView = activityMainJoinCallImageView;
    this.activityMainJoinCallLayout = activityMainJoinCallLayout;
    this.activityMainSearchBar = activityMainSearchBar;
    this.activityMainToolbar = activityMainToolbar;
    this.activityMainToolbarFrame = activityMainToolbarFrame;
    this.activityMainToolbarMainIcon = activityMainToolbarMainIcon;
    this.activityMainToolbarMainIconConnectingLayout = activityMainToolbarMainIconConnectingLayout;
    this.activityMainToolbarMainIconLayout = activityMainToolbarMainIconLayout;
    this.activityMainViewPager = activityMainViewPager;
    this.activityMainVoiceNotePlayer = activityMainVoiceNotePlayer;
    this.bottomNavigation = bottomNavigation;
    this.pttQuickActionView = pttQuickActionView;
  }

  /**
   * Implemented by the concrete binding, which is expected to store the model and schedule a
   * rebind.
   */
  public abstract void setMainActivityViewModel(@Nullable MainActivityViewModel mainActivityViewModel);

  @Nullable
  public MainActivityViewModel getMainActivityViewModel() {
    // Returns the field as it stands, or null if nothing has assigned it yet.
    return mMainActivityViewModel;
  }

  @NonNull
  public static V2ActivityMainBinding inflate(@NonNull LayoutInflater inflater) {
    // Uses the default binding component from DataBindingUtil.
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @NonNull
  public static V2ActivityMainBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // Passes a null parent and false for attach, so the caller must place the returned binding's
    // root in a hierarchy.
    return ViewDataBinding.<V2ActivityMainBinding>inflateInternal(inflater, R.layout.v2_activity_main, null, false, component);
  }
}
