/*
 * Shows a list of drawable resource ids as image tiles in a RecyclerView and reports a tapped tile
 * to a listener. onCreateViewHolder inflates one item layout per holder, and onBindViewHolder
 * loads the image for a position and sets the click handler. getItemCount sets the valid positions
 * to 0 up to the list size.
 */
package org.velreno.securesms.wallpaper.categoryDetail

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView

import androidx.recyclerview.widget.RecyclerView

import org.msb.vatan.R

class WallpaperCategoryDetailAdapter constructor(
    val categoryItemList: List<Int>,
    val listener: WallpaperCategoryDetailFragment.WallpaperItemSelected,
) : RecyclerView.Adapter<WallpaperCategoryDetailAdapter.ViewHolder>() {

    class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val wallpaperCategoryDetailPreview: ImageView =
            view.findViewById(R.id.wallpaper_category_detail_preview)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val viewItem: View = LayoutInflater.from(parent.context)
            .inflate(R.layout.wallpaper_category_detail_item, parent, false)
        return ViewHolder(viewItem)
    }

    override fun onBindViewHolder(viewHolder: ViewHolder, position: Int) {
        val imageId = categoryItemList[position]
        viewHolder.wallpaperCategoryDetailPreview.setImageResource(imageId)
        viewHolder.itemView.setOnClickListener {
            // Passes the whole list plus the position captured at bind time, not a position looked
            // up again when the click happens.
            listener.onWallpaperItemSelected(categoryItemList, position)
        }
    }

    override fun getItemCount(): Int = categoryItemList.size
}
