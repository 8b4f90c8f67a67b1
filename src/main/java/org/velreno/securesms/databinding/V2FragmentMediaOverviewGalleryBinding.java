/*
 * Holds typed references to a gallery screen's views (an empty-state group, its image and text,
 * and a recycler) and offers static inflate methods that build the binding from the gallery
 * layout. It declares no variables, so callers only read the view fields.
 */
package org.velreno.securesms.databinding;

import android.view.LayoutInflater;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import org.msb.vatan.R;

public abstract class V2FragmentMediaOverviewGalleryBinding extends ViewDataBinding {
    @NonNull
    public final androidx.constraintlayout.widget.Group fragmentMediaOverviewGalleryNoMediaGroup;
    @NonNull
    public final android.widget.TextView fragmentMediaOverviewGalleryNoMediaText;
    @NonNull
    public final android.widget.ImageView fragmentMediaOverviewGalleryNoMediaView;
    @NonNull
    public final androidx.recyclerview.widget.RecyclerView fragmentMediaOverviewGalleryRecyclerView;

    public V2FragmentMediaOverviewGalleryBinding(Object _bindingComponent, View _root, int _localFieldCount
        , androidx.constraintlayout.widget.Group fragmentMediaOverviewGalleryNoMediaGroup
        , android.widget.TextView fragmentMediaOverviewGalleryNoMediaText
        , android.widget.ImageView fragmentMediaOverviewGalleryNoMediaView
        , androidx.recyclerview.widget.RecyclerView fragmentMediaOverviewGalleryRecyclerView
    ) {
        // The local field count is passed on unchanged; the concrete gallery binding supplies 0
        // because it observes nothing.
        super(_bindingComponent, _root, _localFieldCount);
        this.fragmentMediaOverviewGalleryNoMediaGroup = fragmentMediaOverviewGalleryNoMediaGroup;
        this.fragmentMediaOverviewGalleryNoMediaText = fragmentMediaOverviewGalleryNoMediaText;
        this.fragmentMediaOverviewGalleryNoMediaView = fragmentMediaOverviewGalleryNoMediaView;
        this.fragmentMediaOverviewGalleryRecyclerView = fragmentMediaOverviewGalleryRecyclerView;
    }

    @NonNull
    public static V2FragmentMediaOverviewGalleryBinding inflate(@NonNull LayoutInflater inflater) {
        // Delegates to the two-argument form with the default binding component from
        // DataBindingUtil.
        return inflate(inflater, DataBindingUtil.getDefaultComponent());
    }
    @NonNull
    @Deprecated
    public static V2FragmentMediaOverviewGalleryBinding inflate(@NonNull LayoutInflater inflater, @Nullable Object bindingComponent) {
        // A null parent together with false means the returned root is not attached to any
        // container, so the caller must add it.
        return ViewDataBinding.<V2FragmentMediaOverviewGalleryBinding>inflateInternal(inflater, R.layout.v2_fragment_media_overview_gallery, null, false, bindingComponent);
    }
}
