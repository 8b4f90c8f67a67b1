/*
 * Declares the data-binding type for one poll option in a detail view, holding six views: option
 * and count text, a rank image, a divider, a nested RecyclerView and a show-more label. Both
 * inflate overloads end in ViewDataBinding.inflateInternal with the row_poll_detail_item layout.
 * Callers receive these fields already set by the constructor.
 */
package org.velreno.securesms.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

import org.msb.vatan.R;

public abstract class RowPollDetailItemBinding extends ViewDataBinding {
  @NonNull
  public final View divider;

  @NonNull
  public final TextView rowPollDetailCountTextView;

  @NonNull
  public final TextView rowPollDetailOptionTextView;

  @NonNull
  public final ImageView rowPollDetailRankImageView;

  /**
   * This binding sets no adapter or layout manager on the list; it only holds the reference.
   */
  @NonNull
  public final RecyclerView rowPollDetailRecyclerView;

  @NonNull
  public final TextView rowPollDetailShowMore;

  public RowPollDetailItemBinding(Object _bindingComponent, View _root, int _localFieldCount,
      View divider, TextView rowPollDetailCountTextView, TextView rowPollDetailOptionTextView,
      ImageView rowPollDetailRankImageView, RecyclerView rowPollDetailRecyclerView,
      TextView rowPollDetailShowMore) {
    super(_bindingComponent, _root, _localFieldCount);
    this.divider = divider;
    this.rowPollDetailCountTextView = rowPollDetailCountTextView;
    this.rowPollDetailOptionTextView = rowPollDetailOptionTextView;
    this.rowPollDetailRankImageView = rowPollDetailRankImageView;
    this.rowPollDetailRecyclerView = rowPollDetailRecyclerView;
    this.rowPollDetailShowMore = rowPollDetailShowMore;
  }

  @NonNull
  public static RowPollDetailItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    // Uses the global default component; the four-argument overload accepts an explicit one.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static RowPollDetailItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    // Passing root with attachToRoot false still lets the inflater derive layout parameters from
    // root.
    return ViewDataBinding.<RowPollDetailItemBinding>inflateInternal(inflater, R.layout.row_poll_detail_item, root, attachToRoot, component);
  }
}
