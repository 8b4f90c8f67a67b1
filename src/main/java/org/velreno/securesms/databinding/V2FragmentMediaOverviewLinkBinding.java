/*
 * Declares typed view fields and two variable slots, a click listener and a view model, for a link
 * overview screen, and inflates the link layout without attaching it to a parent. The setters are
 * abstract: the concrete binding stores each value, marks it dirty and schedules a rebind that
 * pushes the view model's link list to the recycler. Both variable fields stay null until set.
 */
package org.velreno.securesms.databinding;

import android.view.LayoutInflater;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import org.msb.vatan.R;

public abstract class V2FragmentMediaOverviewLinkBinding extends ViewDataBinding {
    @NonNull
    public final android.widget.TextView fragmentMediaOverviewLinkNoMediaText;
    @NonNull
    public final android.widget.ImageView fragmentMediaOverviewLinkNoMediaView;
    @NonNull
    public final androidx.recyclerview.widget.RecyclerView fragmentMediaOverviewLinkRecyclerView;
    // variables
    @Nullable
    public org.velreno.securesms.v2.scenes.media_overview_link.MediaOverviewLinkClickListener mMediaOverviewLinkClickListener;
    @Nullable
    public org.velreno.securesms.v2.scenes.media_overview_link.MediaOverviewLinkViewModel mMediaOverviewLinkViewModel;

    public V2FragmentMediaOverviewLinkBinding(Object _bindingComponent, View _root, int _localFieldCount
        , android.widget.TextView fragmentMediaOverviewLinkNoMediaText
        , android.widget.ImageView fragmentMediaOverviewLinkNoMediaView
        , androidx.recyclerview.widget.RecyclerView fragmentMediaOverviewLinkRecyclerView
    ) {
        // The local field count is passed on unchanged; the concrete link binding supplies 1 for
        // the single link list it observes.
        super(_bindingComponent, _root, _localFieldCount);
        this.fragmentMediaOverviewLinkNoMediaText = fragmentMediaOverviewLinkNoMediaText;
        this.fragmentMediaOverviewLinkNoMediaView = fragmentMediaOverviewLinkNoMediaView;
        this.fragmentMediaOverviewLinkRecyclerView = fragmentMediaOverviewLinkRecyclerView;
    }
    /**
     * The concrete setters write the field above and request a rebind, so assigning the field
     * directly skips the refresh.
     */
    public abstract void setMediaOverviewLinkClickListener(@Nullable org.velreno.securesms.v2.scenes.media_overview_link.MediaOverviewLinkClickListener MediaOverviewLinkClickListener);
    public abstract void setMediaOverviewLinkViewModel(@Nullable org.velreno.securesms.v2.scenes.media_overview_link.MediaOverviewLinkViewModel MediaOverviewLinkViewModel);

    @NonNull
    public static V2FragmentMediaOverviewLinkBinding inflate(@NonNull LayoutInflater inflater) {
        // Delegates to the two-argument form with the default binding component from
        // DataBindingUtil.
        return inflate(inflater, DataBindingUtil.getDefaultComponent());
    }
    @NonNull
    @Deprecated
    public static V2FragmentMediaOverviewLinkBinding inflate(@NonNull LayoutInflater inflater, @Nullable Object bindingComponent) {
        // A null parent together with false returns an unattached root that the caller must add to
        // a container.
        return ViewDataBinding.<V2FragmentMediaOverviewLinkBinding>inflateInternal(inflater, R.layout.v2_fragment_media_overview_link, null, false, bindingComponent);
    }
}
