/*
 * Declares the binding for a search-result contact row that exposes one FrameLayout and one
 * nullable ContactResultModel variable. The concrete binding implements setContactResultModel, and
 * the public field holds the last model set, or null before that. Both inflate overloads reach
 * inflateInternal with v2_row_search_list_contact_item; the shorter form supplies
 * DataBindingUtil's default component.
 */
package org.velreno.securesms.databinding;

import android.view.View;

import androidx.databinding.ViewDataBinding;

import org.msb.vatan.R;

public abstract class V2RowSearchListContactItemBinding extends androidx.databinding.ViewDataBinding {

    // views
    @androidx.annotation.NonNull
    public final android.widget.FrameLayout v2RowSearchListContactItemMainLayout;
    // variables
    @androidx.annotation.Nullable
    public org.velreno.securesms.v2.scenes.search.ContactResultModel mContactResultModel;

    /**
     * The FrameLayout is stored as a final field, so it refers to the same view for the life of
     * this binding.
     */
    public V2RowSearchListContactItemBinding(Object _bindingComponent, View _root, int _localFieldCount
        , android.widget.FrameLayout v2RowSearchListContactItemMainLayout
        ) {
        super(_bindingComponent, _root, _localFieldCount);
        this.v2RowSearchListContactItemMainLayout = v2RowSearchListContactItemMainLayout;
    }

    public abstract void setContactResultModel(@androidx.annotation.Nullable org.velreno.securesms.v2.scenes.search.ContactResultModel contactResultModel);


    @androidx.annotation.NonNull
    public static V2RowSearchListContactItemBinding inflate(@androidx.annotation.NonNull android.view.LayoutInflater inflater, @androidx.annotation.Nullable android.view.ViewGroup root, boolean attachToRoot) {
        return inflate(inflater, root, attachToRoot, androidx.databinding.DataBindingUtil.getDefaultComponent());
    }
    @Deprecated
    @androidx.annotation.NonNull
    public static V2RowSearchListContactItemBinding inflate(@androidx.annotation.NonNull android.view.LayoutInflater inflater, @androidx.annotation.Nullable android.view.ViewGroup root, boolean attachToRoot, @androidx.annotation.Nullable Object component) {
        return (V2RowSearchListContactItemBinding) ViewDataBinding.inflateInternal(inflater, R.layout.v2_row_search_list_contact_item, root, attachToRoot, component);
    }
}
