/*
 * Holds the two views of a row that is topped by a divider and has a manage-favorites TextView.
 * The static inflate methods inflate the layout through the data-binding base class, which builds
 * the concrete subclass that supplies both views.
 */
package org.velreno.securesms.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import org.msb.vatan.R;

public abstract class V2RowConversationListFavoriteButtonBinding extends ViewDataBinding {
    public final TextView manageFavoritesButton;
    public final View topDivider;

    /**
     * The subclass supplies the views already found in the inflated layout; this constructor only
     * stores them.
     */
    public V2RowConversationListFavoriteButtonBinding(Object _bindingComponent, View _root,
        int _localFieldCount, TextView manageFavoritesButton, View topDivider) {
        super(_bindingComponent, _root, _localFieldCount);
        this.manageFavoritesButton = manageFavoritesButton;
        this.topDivider = topDivider;
    }

    public static V2RowConversationListFavoriteButtonBinding inflate(
        LayoutInflater inflater, ViewGroup root, boolean attachToRoot) {
        // Uses the process-wide default DataBindingComponent and goes through the overload below.
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }

    @Deprecated
    public static V2RowConversationListFavoriteButtonBinding inflate(
        LayoutInflater inflater, ViewGroup root, boolean attachToRoot,
        Object component) {
        // Inflates the favorite-button row's layout resource and returns its binding, typed to
        // this class.
        return ViewDataBinding.<V2RowConversationListFavoriteButtonBinding>inflateInternal(inflater, R.layout.v2_row_conversation_list_favorite_button, root, attachToRoot, component);
    }

}
