/*
 * Declares the binding for one received-reactions pager page, holding a single RecyclerView and
 * one nullable ReceivedReactionModel variable. The concrete binding implements
 * setReceivedReactionModel, and the field keeps the last model set, or null before any set. Both
 * inflate overloads load v2_row_received_reactions_view_pager_item through inflateInternal; the
 * three-argument form uses DataBindingUtil's default component.
 */
package org.velreno.securesms.databinding;

import android.view.View;

import androidx.databinding.ViewDataBinding;

import org.msb.vatan.R;

public abstract class V2RowReceivedReactionsViewPagerItemBinding extends androidx.databinding.ViewDataBinding {

    // views
    @androidx.annotation.NonNull
    public final androidx.recyclerview.widget.RecyclerView rowReceivedReactionsRecyclerView;
    // variables
    @androidx.annotation.Nullable
    public org.velreno.securesms.v2.reactions.received_reactions.ReceivedReactionModel mReceivedReactionModel;

    /**
     * The RecyclerView comes from the concrete binding's view mapping and is kept final.
     */
    public V2RowReceivedReactionsViewPagerItemBinding(Object _bindingComponent, View _root, int _localFieldCount
        , androidx.recyclerview.widget.RecyclerView rowReceivedReactionsRecyclerView
        ) {
        super(_bindingComponent, _root, _localFieldCount);
        this.rowReceivedReactionsRecyclerView = rowReceivedReactionsRecyclerView;
    }

    public abstract void setReceivedReactionModel(@androidx.annotation.Nullable org.velreno.securesms.v2.reactions.received_reactions.ReceivedReactionModel receivedReactionModel);


    @androidx.annotation.NonNull
    public static V2RowReceivedReactionsViewPagerItemBinding inflate(@androidx.annotation.NonNull android.view.LayoutInflater inflater, @androidx.annotation.Nullable android.view.ViewGroup root, boolean attachToRoot) {
        return inflate(inflater, root, attachToRoot, androidx.databinding.DataBindingUtil.getDefaultComponent());
    }
    @Deprecated
    @androidx.annotation.NonNull
    public static V2RowReceivedReactionsViewPagerItemBinding inflate(@androidx.annotation.NonNull android.view.LayoutInflater inflater, @androidx.annotation.Nullable android.view.ViewGroup root, boolean attachToRoot, @androidx.annotation.Nullable Object component) {
        return (V2RowReceivedReactionsViewPagerItemBinding) ViewDataBinding.inflateInternal(inflater, R.layout.v2_row_received_reactions_view_pager_item, root, attachToRoot, component);
    }
}
