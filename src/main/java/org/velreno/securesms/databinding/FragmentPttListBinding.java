/*
 * Declares the views of the PTT channel list layout: a floating action button, a LinearLayout and
 * a RecyclerView, set once through the constructor. The inflate methods resolve
 * R.layout.fragment_ptt_list through ViewDataBinding.inflateInternal and cast the result to this
 * type.
 */
package org.velreno.securesms.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.floatingactionbutton.FloatingActionButton;

import org.msb.vatan.R;

public abstract class FragmentPttListBinding extends ViewDataBinding {
  public final FloatingActionButton fabNewPTTChannel;

  public final LinearLayout llEmptyChannels;

  public final RecyclerView rvPTTChannels;

  public FragmentPttListBinding(Object _bindingComponent, View _root, int _localFieldCount,
      FloatingActionButton fabNewPTTChannel, LinearLayout llEmptyChannels,
      RecyclerView rvPTTChannels) {
    super(_bindingComponent, _root, _localFieldCount);
    this.fabNewPTTChannel = fabNewPTTChannel;
    this.llEmptyChannels = llEmptyChannels;
    this.rvPTTChannels = rvPTTChannels;
  }

  public static FragmentPttListBinding inflate(LayoutInflater inflater,
      ViewGroup root, boolean attachToRoot) {
    // Uses the default DataBindingComponent set through DataBindingUtil.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static FragmentPttListBinding inflate(LayoutInflater inflater,
      ViewGroup root, boolean attachToRoot, Object component) {
    // The cast throws if the layout resource maps to a different binding class.
    return (FragmentPttListBinding) ViewDataBinding.inflateInternal(inflater, R.layout.fragment_ptt_list, root, attachToRoot, component);
  }
}
