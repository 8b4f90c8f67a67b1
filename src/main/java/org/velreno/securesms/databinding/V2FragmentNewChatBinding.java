/*
 * Declares typed references to a new chat screen's views (a text input field and its layout, a
 * recycler and a swipe-to-refresh container) plus fields for a click listener and a view model.
 * The setters are abstract, and the getters return the stored fields. Static inflate methods build
 * the binding from the new chat layout with no parent and no attachment, leaving the caller to add
 * the root view.
 */
package org.velreno.securesms.databinding;

import android.view.LayoutInflater;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import org.msb.vatan.R;

public abstract class V2FragmentNewChatBinding extends ViewDataBinding {
    @NonNull
    public final com.google.android.material.textfield.TextInputEditText fragmentNewChatCorporationEditText;
    @NonNull
    public final com.google.android.material.textfield.TextInputLayout fragmentNewChatCorporationTextInputLayout;
    @NonNull
    public final androidx.recyclerview.widget.RecyclerView fragmentNewChatRecyclerView;
    @NonNull
    public final androidx.swiperefreshlayout.widget.SwipeRefreshLayout fragmentNewChatSwipeRefreshLayout;
    // variables
    @Nullable
    public org.velreno.securesms.v2.scenes.new_chat.NewChatClickListener mNewChatClickListener;
    @Nullable
    public org.velreno.securesms.v2.scenes.new_chat.NewChatViewModel mNewChatViewModel;

    public V2FragmentNewChatBinding(Object _bindingComponent, View _root, int _localFieldCount
        , com.google.android.material.textfield.TextInputEditText fragmentNewChatCorporationEditText
        , com.google.android.material.textfield.TextInputLayout fragmentNewChatCorporationTextInputLayout
        , androidx.recyclerview.widget.RecyclerView fragmentNewChatRecyclerView
        , androidx.swiperefreshlayout.widget.SwipeRefreshLayout fragmentNewChatSwipeRefreshLayout
    ) {
        // The local field count is passed on unchanged to the parent binding.
        super(_bindingComponent, _root, _localFieldCount);
        this.fragmentNewChatCorporationEditText = fragmentNewChatCorporationEditText;
        this.fragmentNewChatCorporationTextInputLayout = fragmentNewChatCorporationTextInputLayout;
        this.fragmentNewChatRecyclerView = fragmentNewChatRecyclerView;
        this.fragmentNewChatSwipeRefreshLayout = fragmentNewChatSwipeRefreshLayout;
    }
    /**
     * A concrete subclass must store these values in the fields above; the getters read those
     * fields directly, so they return null until a setter has run.
     */
    public abstract void setNewChatClickListener(@Nullable org.velreno.securesms.v2.scenes.new_chat.NewChatClickListener NewChatClickListener);
    public abstract void setNewChatViewModel(@Nullable org.velreno.securesms.v2.scenes.new_chat.NewChatViewModel NewChatViewModel);

    @Nullable
    public org.velreno.securesms.v2.scenes.new_chat.NewChatClickListener getNewChatClickListener() {
        return mNewChatClickListener;
    }
    @Nullable
    public org.velreno.securesms.v2.scenes.new_chat.NewChatViewModel getNewChatViewModel() {
        return mNewChatViewModel;
    }

    @NonNull
    public static V2FragmentNewChatBinding inflate(@NonNull LayoutInflater inflater) {
        // Delegates to the two-argument form with the default binding component from
        // DataBindingUtil.
        return inflate(inflater, DataBindingUtil.getDefaultComponent());
    }
    @NonNull
    @Deprecated
    public static V2FragmentNewChatBinding inflate(@NonNull LayoutInflater inflater, @Nullable Object bindingComponent) {
        // A null parent together with false returns the inflated root detached, so it must be
        // placed into a container by the caller.
        return ViewDataBinding.<V2FragmentNewChatBinding>inflateInternal(inflater, R.layout.v2_fragment_new_chat, null, false, bindingComponent);
    }
}
