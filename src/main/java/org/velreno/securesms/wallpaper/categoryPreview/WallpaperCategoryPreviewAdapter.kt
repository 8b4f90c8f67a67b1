/*
 * Binds a list of drawable resource ids to preview pages in a RecyclerView, one image per item,
 * with no click handling. Position n shows categoryItemList[n], and the item count equals the list
 * size, so an empty list shows nothing.
 */
package org.velreno.securesms.wallpaper.categoryPreview

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView

import androidx.recyclerview.widget.RecyclerView

import org.msb.vatan.R

class WallpaperCategoryPreviewAdapter constructor(
    val categoryItemList: List<Int>,
) :
    RecyclerView.Adapter<WallpaperCategoryPreviewAdapter.ViewHolder>() {
    class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val wallpaperCategoryItemPreview: ImageView =
            view.findViewById(R.id.category_wallpaper_item_preview)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val viewItem: View = LayoutInflater.from(parent.context)
            .inflate(R.layout.item_category_wallpaper_preview, parent, false)
        return ViewHolder(viewItem)
    }

    /**
     * Holders are reused, so the image is set on every bind to replace the one shown before.
     */
    override fun onBindViewHolder(viewHolder: ViewHolder, position: Int) {
        val imageId = categoryItemList[position]
        viewHolder.wallpaperCategoryItemPreview.setImageResource(imageId)
    }

    override fun getItemCount(): Int = categoryItemList.size
}
