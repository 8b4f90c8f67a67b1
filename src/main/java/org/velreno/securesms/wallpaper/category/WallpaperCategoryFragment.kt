/*
 * Lists the wallpaper categories and opens the next screen for whichever one is chosen. Categories
 * come in a fixed order: bright, then dark, then an app-specific category read from resources,
 * added only if it holds at least one drawable. Tapping a category sends it in a bundle to
 * WallpaperCategoryDetailFragment. The default button instead builds a one-image category for
 * WallpaperCategoryPreviewFragment. Both paths replace the wallpaper container's content and join
 * the back stack. onCreateView binds the views before creating the adapter and listeners, because
 * both use the lateinit fields.
 */
package org.velreno.securesms.wallpaper.category

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView

import java.io.Serializable

import org.msb.vatan.R
import org.velreno.securesms.util.ThemeUtil
import org.velreno.securesms.wallpaper.categoryDetail.WallpaperCategoryDetailFragment
import org.velreno.securesms.wallpaper.categoryPreview.WallpaperCategoryPreviewFragment

class WallpaperCategoryFragment : Fragment() {

    lateinit var wallpaperCategoryList: RecyclerView
    lateinit var wallpaperDefaultButton: ConstraintLayout

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View {
        val rootView = inflater.inflate(R.layout.fragment_wallpaper_category, container, false)
        initializeViews(rootView)
        initializeAdapter()
        initializeListeners()

        return rootView
    }

    private fun initializeListeners() {
        wallpaperDefaultButton.setOnClickListener {
            // The default wallpaper is wrapped as a one-element category so it travels as a
            // WallpaperCategoryItem. The selected index 0 points at its only drawable.
            val bundle = Bundle()
            val title =
                getString(R.string.wallpaper_selection_activity__wallpaper_category_fragment_default_category)
            val listLayoutId = mutableListOf(getDefaultImageWithTheme())
            val categoryItem = WallpaperCategoryItem(title, listLayoutId)

            bundle.putSerializable("wallpaper_id_list_key_preview", categoryItem)
            bundle.putInt("wallpaper_selected_index", 0)
            val wallpaperCategoryPreviewFragment = WallpaperCategoryPreviewFragment().apply {
                arguments = bundle
            }
            requireActivity().supportFragmentManager.beginTransaction()
                .addToBackStack(null)
                .replace(R.id.fragment_content_wallpaper, wallpaperCategoryPreviewFragment)
                .commit()
        }
    }

    /**
     * Returns background_black in dark theme and background otherwise. requireContext throws if
     * the fragment is not attached.
     */
    fun getDefaultImageWithTheme(): Int {
        val context = requireContext()
        return if (ThemeUtil.isDarkTheme(context)) {
            R.drawable.background_black
        } else {
            R.drawable.background
        }
    }

    private fun initializeViews(rootView: View) {
        wallpaperCategoryList = rootView.findViewById(R.id.wallpaper_category_list)
        wallpaperDefaultButton = rootView.findViewById(R.id.wallpaper_default_button)
    }

    fun initializeAdapter() {
        val adapter = WallpaperCategoryAdapter(
            getWallpaperCategories(),
            object : WallpaperCategorySelectedListener {
                override fun onCategorySelected(categoryItemList: WallpaperCategoryItem) {
                    val bundle = Bundle()
                    // Being Serializable is what lets the WallpaperCategoryItem go into the
                    // bundle; it is stored under a different key from the one the default button
                    // uses.
                    bundle.putSerializable("wallpaper_id_list_key", categoryItemList)

                    val categoryDetailFragment = WallpaperCategoryDetailFragment().apply {
                        arguments = bundle
                    }

                    requireActivity().supportFragmentManager.beginTransaction()
                        .addToBackStack(null)
                        .replace(
                            R.id.fragment_content_wallpaper,
                            categoryDetailFragment,
                        )
                        .commit()
                }
            },
        )
        wallpaperCategoryList.adapter = adapter
    }

    /**
     * Example: with two valid flavor drawables the result holds three categories at positions 0 to
     * 2; with none, it holds only bright and dark.
     */
    fun getWallpaperCategories(): List<WallpaperCategoryItem> {
        val finalList = mutableListOf(getBrightWallpaperCategory(), getDarkWallpaperCategory())
        val flavorSpecificWallpapers = getFlavorSpecificWallpaperCategory()
        if (flavorSpecificWallpapers.categoryItemList.isNotEmpty()) {
            finalList.add(flavorSpecificWallpapers)
        }
        return finalList
    }

    fun getBrightWallpaperCategory(): WallpaperCategoryItem {
        return WallpaperCategoryItem(
            getString(R.string.wallpaper_selection_activity__wallpaper_category_fragment_bright_category),
            getBrightWallpapers(),
        )
    }

    fun getBrightWallpapers(): List<Int> {
        return mutableListOf(
            R.drawable.background_1l,
            R.drawable.background_2l,
            R.drawable.background_3l,

            R.drawable.background_6l,
        )
    }

    fun getDarkWallpaperCategory(): WallpaperCategoryItem {

        return WallpaperCategoryItem(
            getString(R.string.wallpaper_selection_activity__wallpaper_category_fragment_dark_category),
            getDarkWallpapers(),
        )
    }

    fun getDarkWallpapers(): List<Int> {
        return mutableListOf(
            R.drawable.background_1d,
            R.drawable.background_2d,
            R.drawable.background_3d,
            R.drawable.background_6d,
        )
    }

    fun getFlavorSpecificWallpaperCategory(): WallpaperCategoryItem {

        return WallpaperCategoryItem(
            getString(R.string.app_name),
            getFlavorSpecificWallpapers(),
        )
    }

    /**
     * Collects resource IDs from the flavor_specific_backgrounds array. An entry that is not a
     * resource reference yields the default -1 and is skipped, so an array of three entries with
     * one plain value gives a list of two.
     */
    fun getFlavorSpecificWallpapers(): List<Int> {
        val flavorSpecificWallpapers = mutableListOf<Int>()
        val typedArray = resources.obtainTypedArray(R.array.flavor_specific_backgrounds)
        if (typedArray.length() > 0) {
            for (index in 0 until typedArray.length()) {
                val currentWallpaper = typedArray.getResourceId(index, -1)
                if (currentWallpaper != -1) {
                    flavorSpecificWallpapers.add(currentWallpaper)
                }
            }
        }
        // A TypedArray must be recycled once read, and it is not used after this line.
        typedArray.recycle()

        return flavorSpecificWallpapers
    }

    /**
     * Serializable so it can be put into a Bundle. The lists built here come from mutableListOf,
     * whose ArrayList is itself serializable.
     */
    data class WallpaperCategoryItem(
        val categoryName: String,
        val categoryItemList: List<Int>,
    ) : Serializable

    interface WallpaperCategorySelectedListener {
        fun onCategorySelected(categoryItemList: WallpaperCategoryItem)
    }
}
