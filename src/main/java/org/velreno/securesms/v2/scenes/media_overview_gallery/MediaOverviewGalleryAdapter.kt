/*
 * Fills the gallery grid's cells. Headers come from the shared section adapter; each item cell
 * shows a thumbnail and a selection indicator. Image loading goes through Glide with a custom
 * target that sets the drawable as the image view's background. The tap and long-press lambdas
 * passed in by the fragment receive the cell's model.
 */
package org.velreno.securesms.v2.scenes.media_overview_gallery

import android.graphics.drawable.Drawable
import android.view.View
import com.bumptech.glide.request.target.CustomViewTarget
import com.bumptech.glide.request.transition.Transition
import org.velreno.securesms.components.ThumbnailView
import org.velreno.securesms.databinding.V2RowMediaOverviewGalleryItemBinding
import org.velreno.securesms.mms.DecryptableStreamUriLoader
import org.velreno.securesms.mms.GlideApp
import org.velreno.securesms.v2.scenes.media_overview.MediaOverviewModel
import org.velreno.securesms.v2.scenes.media_overview.MediaOverviewSectionAdapter

/**
 * The gallery tab's cells: day headers (BucketedThreadMedia's sections) and a thumbnail per
 * picture or video, its selected indicator shown while it is selected.
 */
class MediaOverviewGalleryAdapter(
    private val onClick: (MediaOverviewModel) -> Unit,
    private val onLongClick: (MediaOverviewModel) -> Unit
) : MediaOverviewSectionAdapter<V2RowMediaOverviewGalleryItemBinding>(V2RowMediaOverviewGalleryItemBinding::inflate) {

    override fun bindItem(item: V2RowMediaOverviewGalleryItemBinding, model: MediaOverviewModel) {
        item.setMediaOverviewModel(model)
        item.executePendingBindings()
        // The indicator's visibility is set on every bind, because a recycled cell would otherwise
        // keep the previous model's state.
        item.rowMediaOverviewGalleryItemSelectedIndicatorLayout.visibility = if (model.selected) View.VISIBLE else View.GONE
        // The thumbnail is preferred, with a fallback to the full data uri; with neither, the else
        // branch clears the cell.
        val thumbnail = model.attachment?.thumbnailUri ?: model.attachment?.dataUri
        if (thumbnail != null) {
            // The uri is wrapped in DecryptableUri so Glide loads it through that loader,
            // center-cropped. The result goes to the view's background through the target below.
            GlideApp.with(item.root).load(DecryptableStreamUriLoader.DecryptableUri(thumbnail)).centerCrop()
                .into(object : CustomViewTarget<ThumbnailView, Drawable>(item.rowMediaOverviewGalleryItemImageView) {
                    override fun onResourceReady(resource: Drawable, transition: Transition<in Drawable>?) { view.background = resource }
                    override fun onLoadFailed(errorDrawable: Drawable?) { view.background = errorDrawable }
                    // When Glide clears this target, such as when the view is reused, the
                    // placeholder replaces the old picture.
                    override fun onResourceCleared(placeholder: Drawable?) { view.background = placeholder }
                })
        } else {
            // Clearing the request keeps an earlier load for this recycled cell from landing after
            // it was bound to a model with no image.
            GlideApp.with(item.root).clear(item.rowMediaOverviewGalleryItemImageView)
            item.rowMediaOverviewGalleryItemImageView.background = null
        }
        item.root.setOnClickListener { onClick(model) }
        item.root.setOnLongClickListener { onLongClick(model); true }
    }
}
