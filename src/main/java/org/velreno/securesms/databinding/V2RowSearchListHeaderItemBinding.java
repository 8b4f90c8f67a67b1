/*
 * Declares the binding for a search-list header row that has no mapped child views and one
 * nullable String variable, the header text. The concrete binding implements setHeader, and
 * mHeader keeps the last value set, or null before any set. Both inflate overloads use
 * inflateInternal with v2_row_search_list_header_item.
 */
package org.velreno.securesms.databinding;

import android.view.View;

import androidx.databinding.ViewDataBinding;

import org.msb.vatan.R;

public abstract class V2RowSearchListHeaderItemBinding extends androidx.databinding.ViewDataBinding {

    // variables
    @androidx.annotation.Nullable
    public java.lang.String mHeader;

    /**
     * Takes no view parameters because no child view of this row is exposed as a field.
     */
    public V2RowSearchListHeaderItemBinding(Object _bindingComponent, View _root, int _localFieldCount
        ) {
        super(_bindingComponent, _root, _localFieldCount);
    }

    public abstract void setHeader(@androidx.annotation.Nullable java.lang.String header);


    @androidx.annotation.NonNull
    public static V2RowSearchListHeaderItemBinding inflate(@androidx.annotation.NonNull android.view.LayoutInflater inflater, @androidx.annotation.Nullable android.view.ViewGroup root, boolean attachToRoot) {
        return inflate(inflater, root, attachToRoot, androidx.databinding.DataBindingUtil.getDefaultComponent());
    }
    @Deprecated
    @androidx.annotation.NonNull
    public static V2RowSearchListHeaderItemBinding inflate(@androidx.annotation.NonNull android.view.LayoutInflater inflater, @androidx.annotation.Nullable android.view.ViewGroup root, boolean attachToRoot, @androidx.annotation.Nullable Object component) {
        return (V2RowSearchListHeaderItemBinding) ViewDataBinding.inflateInternal(inflater, R.layout.v2_row_search_list_header_item, root, attachToRoot, component);
    }
}
