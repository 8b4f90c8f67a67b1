package org.velreno.securesms.v2.scenes.media_overview_gallery

import android.graphics.drawable.Drawable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.request.target.CustomViewTarget
import com.bumptech.glide.request.transition.Transition
import org.velreno.securesms.components.ThumbnailView
import org.velreno.securesms.databinding.V2RowMediaOverviewGalleryItemBinding
import org.velreno.securesms.databinding.V2RowMediaOverviewHeaderItemBinding
import org.velreno.securesms.mms.DecryptableStreamUriLoader
import org.velreno.securesms.mms.GlideApp
import org.velreno.securesms.v2.scenes.media_overview.MediaOverviewModel

/**
 * The gallery tab's cells: day headers (BucketedThreadMedia's sections) and a thumbnail per
 * picture or video, its selected indicator shown while it is selected.
 */
class MediaOverviewGalleryAdapter(
    private val onClick: (MediaOverviewModel) -> Unit,
    private val onLongClick: (MediaOverviewModel) -> Unit
) : ListAdapter<Any, RecyclerView.ViewHolder>(DIFF) {

    fun isHeader(position: Int): Boolean = getItem(position) is String

    override fun getItemViewType(position: Int): Int = if (isHeader(position)) HEADER else ITEM

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val inflater = LayoutInflater.from(parent.context)
        return if (viewType == HEADER) HeaderViewHolder(V2RowMediaOverviewHeaderItemBinding.inflate(inflater, parent, false))
        else GalleryViewHolder(V2RowMediaOverviewGalleryItemBinding.inflate(inflater, parent, false))
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val row = getItem(position)
        if (holder is HeaderViewHolder) {
            holder.item.setHeader(row as String)
            holder.item.executePendingBindings()
            return
        }
        val model = row as MediaOverviewModel
        val item = (holder as GalleryViewHolder).item
        item.setMediaOverviewModel(model)
        item.executePendingBindings()
        item.rowMediaOverviewGalleryItemSelectedIndicatorLayout.visibility = if (model.selected) View.VISIBLE else View.GONE
        val thumbnail = model.attachment?.thumbnailUri ?: model.attachment?.dataUri
        if (thumbnail != null) {
            GlideApp.with(item.root).load(DecryptableStreamUriLoader.DecryptableUri(thumbnail)).centerCrop()
                .into(object : CustomViewTarget<ThumbnailView, Drawable>(item.rowMediaOverviewGalleryItemImageView) {
                    override fun onResourceReady(resource: Drawable, transition: Transition<in Drawable>?) { view.background = resource }
                    override fun onLoadFailed(errorDrawable: Drawable?) { view.background = errorDrawable }
                    override fun onResourceCleared(placeholder: Drawable?) { view.background = placeholder }
                })
        }
        item.root.setOnClickListener { onClick(model) }
        item.root.setOnLongClickListener { onLongClick(model); true }
    }

    class HeaderViewHolder(val item: V2RowMediaOverviewHeaderItemBinding) : RecyclerView.ViewHolder(item.root)
    class GalleryViewHolder(val item: V2RowMediaOverviewGalleryItemBinding) : RecyclerView.ViewHolder(item.root)

    companion object {
        private const val HEADER = 0
        private const val ITEM = 1

        private val DIFF = object : DiffUtil.ItemCallback<Any>() {
            override fun areItemsTheSame(oldItem: Any, newItem: Any): Boolean =
                if (oldItem is MediaOverviewModel && newItem is MediaOverviewModel) oldItem.areItemsTheSame(newItem) else oldItem == newItem

            override fun areContentsTheSame(oldItem: Any, newItem: Any): Boolean =
                if (oldItem is MediaOverviewModel && newItem is MediaOverviewModel) oldItem.areContentsTheSame(newItem) else oldItem == newItem
        }
    }
}
