/*
 * Binds wallpaper categories to rows, each showing the category's first drawable and its name. A
 * tap on a row is passed to the listener with that row's category. The list and listener are fixed
 * at construction and the adapter never changes the list, so the item count is always the list's
 * size.
 */
package org.velreno.securesms.wallpaper.category

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import org.msb.vatan.R
import org.velreno.securesms.wallpaper.category.WallpaperCategoryFragment.WallpaperCategoryItem
import org.velreno.securesms.wallpaper.category.WallpaperCategoryFragment.WallpaperCategorySelectedListener

class WallpaperCategoryAdapter(
    private val categoryItemList: List<WallpaperCategoryItem>,
    private val listener: WallpaperCategorySelectedListener,
) : RecyclerView.Adapter<WallpaperCategoryAdapter.ViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val currentRootView =
            LayoutInflater.from(parent.context).inflate(R.layout.wallpaper_category_item, parent, false)
        return ViewHolder(currentRootView)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val currentCategoryItem = categoryItemList.get(position)
        // first() throws NoSuchElementException on an empty list, so every category given to this
        // adapter needs at least one drawable. getWallpaperCategories adds the flavor-specific
        // category only when it is non-empty.
        holder.wallpaperCategoryPreview.setImageResource(currentCategoryItem.categoryItemList.first())
        holder.wallpaperCategoryDescription.text = currentCategoryItem.categoryName

        // The listener is replaced on every bind, so a recycled row always reports the category it
        // currently shows.
        holder.itemView.setOnClickListener {
            listener.onCategorySelected(currentCategoryItem)
        }

    }

    override fun getItemCount(): Int {
        return categoryItemList.size
    }

    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val wallpaperCategoryPreview: ImageView = itemView.findViewById(R.id.wallpaper_category_image)
        val wallpaperCategoryDescription: TextView =
            itemView.findViewById(R.id.wallpaper_category_description)
    }
}
