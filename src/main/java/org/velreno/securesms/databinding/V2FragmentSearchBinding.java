/*
 * Declares the view references and bindable variables for the search screen layout and inflates
 * that layout into a binding. A concrete subclass supplies the setters that store the click
 * listener and view model and schedule a rebind.
 */
package org.velreno.securesms.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

import org.msb.vatan.R;
import org.velreno.securesms.v2.scenes.search.SearchClickListener;
import org.velreno.securesms.v2.scenes.search.SearchViewModel;

public abstract class V2FragmentSearchBinding extends ViewDataBinding {
  @NonNull
  public final LinearLayout searchMainLayout;

  @NonNull
  public final RecyclerView searchRecyclerView;

  /**
   * Read by the concrete binding whenever it rebinds the result list.
   */
  @Bindable
  public SearchClickListener mSearchClickListener;

  /**
   * Its LiveData values drive message visibility, the no-results text and the list contents in the
   * concrete binding.
   */
  @Bindable
  public SearchViewModel mSearchViewModel;

  public V2FragmentSearchBinding(Object _bindingComponent, View _root, int _localFieldCount,
      LinearLayout searchMainLayout, RecyclerView searchRecyclerView) {
    super(_bindingComponent, _root, _localFieldCount);
    this.searchMainLayout = searchMainLayout;
    this.searchRecyclerView = searchRecyclerView;
  }

  public abstract void setSearchClickListener(@Nullable SearchClickListener searchClickListener);

  public abstract void setSearchViewModel(@Nullable SearchViewModel searchViewModel);

  @NonNull
  public static V2FragmentSearchBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static V2FragmentSearchBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // No parent is given and nothing is attached, so the caller must add the returned root view
    // itself.
    return ViewDataBinding.<V2FragmentSearchBinding>inflateInternal(inflater, R.layout.v2_fragment_search, null, false, component);
  }
}
